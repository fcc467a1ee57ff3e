/*
 * Extends the shared sign-in contract with Facebook social calls whose results come through
 * MRGSSocial callbacks. getInstance hands out one FacebookWrapper, created when the class
 * initializes.
 */
package games.my.mrgs.authentication.facebook;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSSocial;
import games.my.mrgs.authentication.facebook.internal.FacebookWrapper;

import java.util.List;

/**
 * Sign-in with Facebook, with the player's friends and game requests.
 */
public abstract class MRGSFacebook implements MRGSAuthentication {
    /**
     * Created once at class initialization, so getInstance always returns this same non-null
     * object.
     */
    private static final FacebookWrapper instance = new FacebookWrapper();

    /**
     * The one instance the game uses; it forwards to the implementation that the SDK's start sets.
     */
    @NonNull
    public static MRGSFacebook getInstance() {
        return instance;
    }

    public abstract void deleteGameRequest(@NonNull String requestId, @NonNull MRGSSocial.GameRequestDeleteCallback callback);

    public abstract void getFriends(@NonNull MRGSSocial.FriendsCallback callback);

    public abstract void getGameRequests(@NonNull MRGSSocial.GameRequestCallback callback);

    public abstract void getUserWithId(@NonNull String userId, @NonNull UserCallback callback);

    /**
     * Reuses FriendsCallback, so looking up users by id answers with a list of users, the same as
     * getFriends.
     */
    public abstract void getUsersWithId(@NonNull List<String> userIds, @NonNull MRGSSocial.FriendsCallback callback);

    public abstract void sendGameRequest(@Nullable String title, @Nullable String message, boolean flag, @NonNull MRGSSocial.GameRequestResultCallback callback);

    /**
     * Unlike the shorter overload, it takes recipient ids, which may be null; the result lists the
     * recipients' ids.
     */
    public abstract void sendGameRequest(@Nullable String title, @Nullable String message, boolean flag, @Nullable List<String> userIds, @NonNull MRGSSocial.GameRequestResultCallback callback);
}
