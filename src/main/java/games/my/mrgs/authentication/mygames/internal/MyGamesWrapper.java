/*
 * Forwards every MRGSMyGames call to a swappable base. The base starts as a MyGamesFake that only
 * logs, until setBase installs another implementation such as MyGamesImpl. Callers can therefore
 * hold one object whose behaviour changes once setup completes. getHost and setLocalisationEnabled
 * exist only on MyGamesImpl, so they reach the base only when it is one; otherwise getHost returns
 * an empty string and the setter does nothing.
 */
package games.my.mrgs.authentication.mygames.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MyGamesWrapper extends MRGSMyGames {

    /**
     * Replaced wholesale by setBase. State held by the previous base, such as the hide-brand flag
     * or an external-logout listener, is not carried over.
     */
    private MRGSMyGames base = new MyGamesFake();

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        base.getAccessToken(callback);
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

    public String getHost() {
        // Empty string whenever the base is not a MyGamesImpl, e.g. before setBase.
        return base instanceof MyGamesImpl ? ((MyGamesImpl) base).getHost() : "";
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

    @Override
    public boolean isLoggedIn() {
        return base.isLoggedIn();
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        base.login(callback);
    }

    @Override
    public void login(@Nullable List<String> permissions, @NonNull MRGSLoginCallback callback) {
        base.login(permissions, callback);
    }

    @Override
    public void loginWithScopes(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback) {
        base.loginWithScopes(scopes, callback);
    }

    @Override
    public void logout() {
        base.logout();
    }

    /**
     * Later calls go to impl. Earlier settings are not replayed onto it, so setters must be called
     * after this for them to take effect.
     */
    public void setBase(@NonNull MRGSMyGames impl) {
        base = impl;
    }

    @Override
    public void setHideBrandOccurrences(boolean needHide) {
        // Reaches only the current base; a value set on the initial base is lost when setBase
        // replaces it.
        base.setHideBrandOccurrences(needHide);
    }

    public void setLocalisationEnabled(boolean enabled) {
        // Ignored for any other base, so calling it before setBase has no lasting effect.
        if (base instanceof MyGamesImpl) {
            ((MyGamesImpl) base).setLocalisationEnabled(enabled);
        }
    }

    @Override
    public void setOnExternalLogoutCallback(@Nullable MRGSAuthentication.ExternalLogoutCallback externalLogoutCallback) {
        base.setOnExternalLogoutCallback(externalLogoutCallback);
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener externalLogoutListener) {
        // Like the other setters, binds only to the current base; a listener set before setBase
        // stays on the replaced object.
        base.setOnExternalLogoutListener(externalLogoutListener);
    }

    @Override
    public boolean shouldHideBrandOccurrences() {
        return base.shouldHideBrandOccurrences();
    }
}
