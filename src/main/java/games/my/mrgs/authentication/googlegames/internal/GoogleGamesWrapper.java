/*
 * Forwards every MRGSGoogleGames call to a replaceable delegate, so callers can keep one object
 * while the implementation behind it changes. The wrapper starts out delegating to a
 * GoogleGamesFake and switches to whatever setBase supplies. Each method passes its arguments and
 * callback through unchanged and returns the delegate's result, so all behaviour and state belong
 * to the delegate.
 */
package games.my.mrgs.authentication.googlegames.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.googlegames.MRGSGoogleGames;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class GoogleGamesWrapper extends MRGSGoogleGames {

    /**
     * Read anew by every method, so a replacement takes effect on the next call. Calls made before
     * setBase reach the initial GoogleGamesFake.
     */
    private MRGSGoogleGames base;

    public GoogleGamesWrapper() {
        base = new GoogleGamesFake();
    }

    /**
     * Replaces the delegate for all later calls. Objects obtained earlier, such as those from
     * getLeaderBoards or getAchievements, still belong to the previous delegate.
     */
    public void setBase(@NonNull MRGSGoogleGames base) {
        this.base = base;
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        base.getAccessToken(callback);
    }

    @Override
    public MRGSAchievements getAchievements() {
        // Returns the current delegate's object, so the caller gets a different instance after
        // setBase.
        return base.getAchievements();
    }

    @Nullable
    @Override
    public MRGSAuthInfo getAuthInfo() {
        return base.getAuthInfo();
    }

    @Override
    public void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback) {
        base.getAuthInfo(callback);
    }

    @Override
    public void getCurrentUser(@NonNull MRGSAuthentication.UserCallback callback) {
        base.getCurrentUser(callback);
    }

    @Override
    public MRGSLeaderBoards getLeaderBoards() {
        return base.getLeaderBoards();
    }

    @NonNull
    @Override
    public String getSocialId() {
        return base.getSocialId();
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        base.getUserAvatar(user, width, height, callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        base.getUserAvatar(user, callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback, int width, int height) {
        base.getUserAvatar(user, callback, width, height);
    }

    /**
     * Login state lives in the delegate, so the answer can change as soon as setBase installs a
     * different one.
     */
    @Override
    public boolean isLoggedIn() {
        return base.isLoggedIn();
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        base.login(callback);
    }

    @Override
    public void login(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback) {
        base.login(scopes, callback);
    }

    @Override
    public void loginWithScopes(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback) {
        base.loginWithScopes(scopes, callback);
    }

    /**
     * Only the current delegate is logged out; a delegate replaced earlier is not affected.
     */
    @Override
    public void logout() {
        base.logout();
    }

    /**
     * The callback is registered with the current delegate only. The wrapper does not keep it, so
     * a delegate installed later by setBase does not receive it.
     */
    @Override
    public void setOnExternalLogoutCallback(@Nullable MRGSAuthentication.ExternalLogoutCallback logoutCallback) {
        base.setOnExternalLogoutCallback(logoutCallback);
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener logoutListener) {
        base.setOnExternalLogoutListener(logoutListener);
    }

}
