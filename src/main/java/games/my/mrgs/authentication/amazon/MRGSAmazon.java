package games.my.mrgs.authentication.amazon;

import androidx.annotation.NonNull;

import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.amazon.internal.AmazonWrapper;

/**
 * Sign-in with Login with Amazon.
 */
public abstract class MRGSAmazon implements MRGSAuthentication {
    private static final AmazonWrapper instance = new AmazonWrapper();

    /**
     * The one instance the game uses; it forwards to the implementation that the SDK's start sets.
     */
    @NonNull
    public static MRGSAmazon getInstance() {
        return instance;
    }
}
