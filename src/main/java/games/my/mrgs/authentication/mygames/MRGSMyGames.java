package games.my.mrgs.authentication.mygames;

import androidx.annotation.NonNull;

import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;

/**
 * Sign-in with a MyGames account.
 */
public abstract class MRGSMyGames implements MRGSAuthentication {
    private static final MyGamesWrapper instance = new MyGamesWrapper();

    /**
     * The one instance the game uses; it forwards to the implementation that the SDK's start sets.
     */
    @NonNull
    public static MRGSMyGames getInstance() {
        return instance;
    }

    /**
     * True shows the login in a page without the MyGames brand.
     */
    public abstract void setHideBrandOccurrences(boolean needHide);

    public abstract boolean shouldHideBrandOccurrences();
}
