/*
 * Forwards every MRGSFacebook call, with its arguments and return value unchanged, to a
 * replaceable delegate held in base. The delegate starts as a FacebookFake, so before setBase is
 * called each call only writes the not-initialized log lines and returns the fake's fixed values.
 * After setBase, the same calls reach the given implementation, so callers can keep one
 * FacebookWrapper reference while the implementation behind it changes. base is a plain field read
 * once per call with no locking, so a call made on another thread while setBase runs may use
 * either delegate.
 */
package games.my.mrgs.authentication.facebook.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSSocial;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.facebook.MRGSFacebook;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FacebookWrapper extends MRGSFacebook {

    /**
     * Starts as a FacebookFake so that no method needs a null check before setBase has run.
     */
    private MRGSFacebook base = new FacebookFake();

    @Override
    public void deleteGameRequest(@NonNull String requestId, @NonNull MRGSSocial.GameRequestDeleteCallback callback) {
        // Each override reads base at call time, so a delegate swapped by setBase takes effect on
        // the next call, not on calls already running.
        base.deleteGameRequest(requestId, callback);
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        base.getAccessToken(callback);
    }

    @Nullable
    @Override
    public MRGSAuthInfo getAuthInfo() {
        // Returns whatever the delegate gives, which is null while the FacebookFake is in place.
        return base.getAuthInfo();
    }

    @Override
    public void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback) {
        base.getAuthInfo(callback);
    }

    @Override
    public void getCurrentUser(@NonNull MRGSAuthentication.UserCallback userCallback) {
        base.getCurrentUser(userCallback);
    }

    @Override
    public void getFriends(@NonNull MRGSSocial.FriendsCallback friendsCallback) {
        base.getFriends(friendsCallback);
    }

    @Override
    public void getGameRequests(@NonNull MRGSSocial.GameRequestCallback gameRequestCallback) {
        base.getGameRequests(gameRequestCallback);
    }

    @NonNull
    @Override
    public String getSocialId() {
        // Reports "facebook" from the fake before setup, and the delegate's own id afterwards.
        return base.getSocialId();
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback avatarCallback) {
        base.getUserAvatar(user, width, height, avatarCallback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback avatarCallback) {
        base.getUserAvatar(user, avatarCallback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback avatarCallback, int width, int height) {
        base.getUserAvatar(user, avatarCallback, width, height);
    }

    @Override
    public void getUserWithId(@NonNull String id, @NonNull MRGSAuthentication.UserCallback userCallback) {
        base.getUserWithId(id, userCallback);
    }

    @Override
    public void getUsersWithId(@NonNull List<String> ids, @NonNull MRGSSocial.FriendsCallback friendsCallback) {
        base.getUsersWithId(ids, friendsCallback);
    }

    @Override
    public boolean isLoggedIn() {
        // Stays false until a delegate that reports a session is set.
        return base.isLoggedIn();
    }

    @Override
    public void login(@NonNull MRGSLoginCallback loginCallback) {
        base.login(loginCallback);
    }

    @Override
    public void login(@Nullable List<String> scopes, @NonNull MRGSLoginCallback loginCallback) {
        base.login(scopes, loginCallback);
    }

    @Override
    public void loginWithScopes(@Nullable List<String> scopes, @NonNull MRGSLoginCallback loginCallback) {
        base.loginWithScopes(scopes, loginCallback);
    }

    @Override
    public void logout() {
        base.logout();
    }

    @Override
    public void sendGameRequest(@Nullable String title, @Nullable String message, boolean candOnce, @NonNull MRGSSocial.GameRequestResultCallback resultCallback) {
        base.sendGameRequest(title, message, candOnce, resultCallback);
    }

    @Override
    public void sendGameRequest(@Nullable String title, @Nullable String message, boolean candOnce, @Nullable List<String> ids, @NonNull MRGSSocial.GameRequestResultCallback resultCallback) {
        // The ids list is passed through as is, null included; the wrapper adds no checks of its
        // own.
        base.sendGameRequest(title, message, candOnce, ids, resultCallback);
    }

    @Override
    public void setOnExternalLogoutCallback(@Nullable MRGSAuthentication.ExternalLogoutCallback callback) {
        base.setOnExternalLogoutCallback(callback);
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        base.setOnExternalLogoutListener(listener);
    }

    /**
     * Replaces the delegate for all later calls; the previous one, with any state or callbacks it
     * holds, is no longer reached through this wrapper.
     */
    public void setBase(@NonNull MRGSFacebook base) {
        this.base = base;
    }
}
