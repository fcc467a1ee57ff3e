package games.my.mrgs.authentication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

/**
 * Sign-in with one network: login, logout, the signed-in user and the user's token.
 */
public interface MRGSAuthentication {
    void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback);

    /**
     * The token as last known, or null when nobody is signed in; it may be stale.
     */
    @Nullable
    MRGSAuthInfo getAuthInfo();

    /**
     * The token, refreshed first when it is almost expired.
     */
    void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback);

    void getCurrentUser(@NonNull UserCallback callback);

    @NonNull
    String getSocialId();

    void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback);

    void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback);

    void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback, int width, int height);

    boolean isLoggedIn();

    void login(@NonNull MRGSLoginCallback callback);

    void login(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback);

    void loginWithScopes(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback);

    void logout();

    void setOnExternalLogoutCallback(@Nullable ExternalLogoutCallback callback);

    void setOnExternalLogoutListener(@Nullable OnExternalLogoutListener listener);

    interface UserCallback {
        void onSuccess(@NonNull MRGSUser user);

        void onError(@NonNull MRGSError error);
    }

    interface ExternalLogoutCallback {
        void onUserLogout(@NonNull String socialId);
    }

    /**
     * Told when the user is signed out by the SDK, for example when the token could not be
     * refreshed.
     */
    interface OnExternalLogoutListener {
        void onUserLogout(@NonNull String socialId);
    }
}
