/*
 * Forwards every MRGSAmazon call unchanged to a replaceable base, which starts as an AmazonFake
 * and can be replaced through setBase, for example with an AmazonImpl. Callers can keep a single
 * wrapper reference while the implementation behind it changes, and calls made before setBase
 * reach the initial base.
 */
package games.my.mrgs.authentication.amazon.internal;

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
import games.my.mrgs.authentication.amazon.MRGSAmazon;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

@SuppressWarnings("WeakerAccess")
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AmazonWrapper extends MRGSAmazon {

    /**
     * Current target of all calls; it is read again on each call, so a swap takes effect on the
     * next call.
     */
    private MRGSAmazon base = new AmazonFake();

    /**
     * Only the target changes. Listeners, callbacks or login state registered on the previous base
     * are not moved, so an external-logout listener set before the swap is not registered on the
     * new base.
     */
    public void setBase(@NonNull MRGSAmazon base) {
        this.base = base;
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        base.getAccessToken(callback);
    }

    @Override
    @Nullable
    public MRGSAuthInfo getAuthInfo() {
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
    @NonNull
    public String getSocialId() {
        return base.getSocialId();
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height,
                              @NonNull MRGSAvatarCallback callback) {
        base.getUserAvatar(user, width, height, callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        // Forwarded as is, so the base's own overload handling and default sizes apply.
        base.getUserAvatar(user, callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback,
                              int width, int height) {
        // The argument order of this overload is kept when forwarding, and it is not redirected to
        // the width-first overload.
        base.getUserAvatar(user, callback, width, height);
    }

    @Override
    public boolean isLoggedIn() {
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
    public void loginWithScopes(@Nullable List<String> scopes,
                                @NonNull MRGSLoginCallback loginCallback) {
        base.loginWithScopes(scopes, loginCallback);
    }

    @Override
    public void logout() {
        base.logout();
    }

    @Override
    public void setOnExternalLogoutCallback(
            @Nullable MRGSAuthentication.ExternalLogoutCallback callback) {
        base.setOnExternalLogoutCallback(callback);
    }

    @Override
    public void setOnExternalLogoutListener(
            @Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        base.setOnExternalLogoutListener(listener);
    }
}
