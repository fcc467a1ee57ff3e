package games.my.mrgs.authentication.googlegames;

import androidx.annotation.NonNull;

import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.googlegames.internal.GoogleGamesWrapper;

/**
 * Sign-in with Google Play Games, with the game's achievements and leaderboards.
 */
public abstract class MRGSGoogleGames implements MRGSAuthentication {
    private static final GoogleGamesWrapper instance = new GoogleGamesWrapper();

    /**
     * The one instance the game uses; it forwards to the implementation that the SDK's start sets.
     */
    @NonNull
    public static MRGSGoogleGames getInstance() {
        return instance;
    }

    public abstract MRGSAchievements getAchievements();

    public abstract MRGSLeaderBoards getLeaderBoards();
}
