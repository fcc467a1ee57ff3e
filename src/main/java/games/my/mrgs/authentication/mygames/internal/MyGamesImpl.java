/*
 * Implements the MRGSMyGames login flow. Login opens Custom Tabs or a WebView through
 * MyGamesLoginController. OnLoginCallbackProxy then stores the returned token and fetches the
 * profile, and OnUserCallbackProxy stores the user, pushes it to MRGSSocial and completes the
 * caller's callback on the UI thread. Token and user live in Optional fields mirrored to
 * AuthInfoStorage and UserStorage; both are loaded at construction, and a stored session starts a
 * refresh at once. refreshToken merges concurrent callers into one network request through
 * authInfoCallbacks. On a failure other than lost connection it clears the session and raises an
 * external-logout notice, which waits in a flag until a listener is set.
 */
package games.my.mrgs.authentication.mygames.internal;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSExternalSDKParams;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSSocial;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAuthenticationError;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AuthDiagnostic;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthInfoStorage;
import games.my.mrgs.authentication.internal.AuthInfoUtils;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.authentication.internal.MRGSAccessTokenImpl;
import games.my.mrgs.authentication.internal.UserUtils;
import games.my.mrgs.authentication.internal.Utility;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.request.RefreshTokenRequest;
import games.my.mrgs.authentication.mygames.internal.request.UserRequest;
import games.my.mrgs.authentication.mygames.internal.ui.MyGamesLoginController;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.Consumers;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MyGamesImpl extends MRGSMyGames {

    private static final String DEFAULT_DOMAIN = "my.games";
    /**
     * The %s is filled by getHost with an optional dev- prefix followed by DEFAULT_DOMAIN or the
     * configured host.
     */
    private static final String DEFAULT_HOST = "https://account.%s/oauth2/";

    private final String appId;
    private final AuthInfoStorage authStorage;
    private final UserStorage userStorage;
    /**
     * Callbacks waiting on a refresh in flight; a non-empty list means a RefreshTokenRequest is
     * running. Every access synchronizes on the list itself.
     */
    private final List<BiConsumer<MRGSAuthInfo, MRGSError>> authInfoCallbacks = new ArrayList<>();
    private final MRGSExternalSDKParams.MyGamesAuthParams settings;

    @Nullable
    private MRGSAuthentication.OnExternalLogoutListener externalLogoutListener;
    private boolean isLocalizationEnabled;
    /**
     * Set when a logout notice arrives with no listener; setOnExternalLogoutListener delivers it
     * and clears it.
     */
    private boolean pendingExternalLogout;
    private boolean shouldHideBrandOccurrences;
    /**
     * In-memory copies of storage, kept in step by setUser/setToken and resetUser/resetToken.
     */
    private Optional<MRGSUser> userOptional;
    private Optional<MRGSAuthInfo> authInfoOptional;

    public MyGamesImpl(@NonNull String appId, @NonNull String storageKey, @NonNull MRGSExternalSDKParams.MyGamesAuthParams params) {
        isLocalizationEnabled = false;
        shouldHideBrandOccurrences = false;

        this.appId = appId;
        settings = params;
        userStorage = UserStorage.createMyGamesStorage(storageKey);
        authStorage = AuthInfoStorage.createMyGamesStorage(storageKey);
        // Both values are loaded before isLoggedIn is consulted, because isLoggedIn reads
        // authInfoOptional; the refresh result is discarded through an empty consumer.
        userOptional = userStorage.load();
        authInfoOptional = authStorage.load(getSocialId());
        if (isLoggedIn()) {
            refreshToken(Consumers.emptyBiConsumer());
        }

        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).myGamesInitialized();
    }

    private void fetchUser(String accessToken, MRGSAuthentication.UserCallback callback) {
        // The dev-environment flag is passed on so the profile request goes to the same
        // environment as login.
        new UserRequest(appId, accessToken, settings.isDevEnvironment()).getUser(callback);
    }

    @Nullable
    private String getLocale() {
        // Localization is off by default, so login passes a null locale unless
        // setLocalisationEnabled(true) was called.
        if (!isLocalizationEnabled) {
            return null;
        }

        String locale = MRGSDevice.getInstance().getLanguage();
        if (MRGSStringUtils.isEmpty(locale)){
            return null;
        }

        // English maps to en_US; any other code is repeated in upper case, e.g. "de" gives
        // "de_DE".
        if (locale.equals("en")) {
            return "en_US";
        }

        return locale + "_" + locale.toUpperCase();
    }

    private void notifyAboutLogout() {
        // With a listener the notice is posted to the UI thread; otherwise it is remembered until
        // a listener is registered.
        if (externalLogoutListener != null) {
            MRGSThreadUtil.invokeInUiThread(() -> externalLogoutListener.onUserLogout(getSocialId()));
        } else {
            pendingExternalLogout = true;
        }
    }

    private void notifyRefreshToken(@Nullable MRGSAuthInfo token, @Nullable MRGSError error) {
        List<BiConsumer<MRGSAuthInfo, MRGSError>> callbacks;
        // Clearing before dispatch means a callback that calls getAuthInfo again finds the list
        // empty and starts a fresh request instead of joining the finished one.
        synchronized (authInfoCallbacks) {
            //Copy and clear current callbacks
            callbacks = new ArrayList<>(authInfoCallbacks);
            authInfoCallbacks.clear();
        }

        // Each waiter is posted separately to the UI thread and receives the same token and error.
        for (BiConsumer<MRGSAuthInfo, MRGSError> callback : callbacks) {
            MRGSThreadUtil.invokeInUiThread(() -> callback.accept(token, error));
        }
    }

    /**
     * Early exits answer on the caller's thread: a not-logged-in error when no token is stored, or
     * the stored token when it is not almost expired. Otherwise the callback is queued and, if it
     * is first in the queue, a RefreshTokenRequest is sent with the token secret. Refreshed
     * results arrive later through notifyRefreshToken.
     */
    private void refreshToken(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback) {
        MRGSAuthInfo authInfo = authInfoOptional.orElse(null);
        if (authInfo == null) {
            MRGSLog.d("MRGSMyGames skip refresh token cause: the user is logout");
            callback.accept(null, AuthErrors.notLoggedIn());
            return;
        }

        if (!AuthInfoUtils.isAlmostExpired(authInfo)) {
            MRGSLog.d("MRGSMyGames skip refresh token, cause: Auth data is up-to-date.");
            callback.accept(authInfo, null);
            return;
        }

        boolean needRequest;
        synchronized (authInfoCallbacks) {
            //Check if request in progress
            needRequest = authInfoCallbacks.isEmpty();
            authInfoCallbacks.add(callback);
        }

        if (!needRequest) {
            //Request already running
            return;
        }

        new RefreshTokenRequest(appId, authInfo.tokenSecret()).getToken(new MRGSLoginCallback() {
            @Override
            public void onError(@NonNull MRGSError error) {
                MRGSLog.vp("MRGSMyGames refresh token error: "  + error.toString());
                // A lost connection keeps the session so a later call can retry. Any other error
                // clears token and user from memory and storage and raises the logout notice.
                if (error.getErrorCode() != MRGSAuthenticationError.NO_CONNECTION.code) {
                    resetToken();
                    resetUser();
                    notifyAboutLogout();
                }
                notifyRefreshToken(null, error);
            }

            @Override
            public void onSuccess(@NonNull MRGSCredentials credentials) {
                MRGSLog.vp("MRGSMyGames refresh token success");
                // The new token is stored before waiters are notified, so they and later
                // isLoggedIn calls see it. The user is replaced only when the response includes
                // one.
                setToken(credentials.getAuthInfo());
                if (credentials.getUser() != null) {
                    setUser(credentials.getUser());
                }

                MRGSAuthInfo info = authInfoOptional.orElse(null);
                // Waiters get an error only if no token ended up stored.
                MRGSError error = info == null ? AuthErrors.apiError("Unknown error") : null;
                notifyRefreshToken(info, error);
            }
        });
    }

    private void resetToken() {
        authInfoOptional = Optional.empty();
        // Clearing storage as well prevents the next construction from reloading the session.
        authStorage.clear();
    }

    private void resetUser() {
        userOptional = Optional.empty();
        userStorage.clear();
    }

    /**
     * Merges the profile bundle with the token bundle. The token must already be stored because
     * get() is called on it; OnLoginCallbackProxy sets it before fetching the user.
     */
    private void sendUserInfoToMRGS(MRGSUser user) {
        Bundle userInfo = UserUtils.toBundle(user, "mygames");
        userInfo.putAll(authInfoOptional.get().toBundle());

        MRGSSocial.setUserInfo(userInfo);
    }

    private void setToken(MRGSAuthInfo authInfo) {
        authInfoOptional = Optional.of(authInfo);
        authStorage.save(authInfo);
    }

    private void setUser(@NonNull MRGSUser user) {
        userOptional = Optional.of(user);
        userStorage.save(user);
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "callback cannot be null.");

        // Shares the refresh and merging logic of getAuthInfo(callback) and only converts the
        // result.
        getAuthInfo((token, error) -> callback.accept(MRGSAccessTokenImpl.from(token), error));
    }

    @NonNull
    @Override
    public MRGSAuthInfo getAuthInfo() {
        MRGSLog.function();
        // Returns the stored value as is, with no refresh or expiry check.
        return authInfoOptional.orElse(null);
    }

    @Override
    public void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "callback cannot be null.");

        refreshToken(callback);
    }

    @Override
    public void getCurrentUser(@NonNull MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();
        // Needs both a non-empty access token and a cached user. A token stored after a failed
        // profile fetch still yields not-logged-in here. The callback runs on the caller's thread.
        if (isLoggedIn() && userOptional.isPresent()) {
            callback.onSuccess(userOptional.get());
        } else {
            callback.onError(AuthErrors.notLoggedIn());
        }
    }

    @NonNull
    public String getHost() {
        String envPrefix = settings.isDevEnvironment() ? "dev-" : "";
        if (MRGSStringUtils.isEmpty(settings.getHost())) {
            return  String.format(DEFAULT_HOST, envPrefix + DEFAULT_DOMAIN);
        } else {
            String configHost = settings.getHost();
            if (configHost.startsWith("http://") || configHost.startsWith("https://")) {
                return configHost;
            } else {
                return String.format(DEFAULT_HOST, envPrefix + configHost);
            }
        }
    }

    @NonNull
    @Override
    public String getSocialId() {
        MRGSLog.function();
        return "mygames";
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();
        // Avatars are not supported, so every overload ends here with an error delivered
        // synchronously.
        callback.onError(AuthErrors.notSupported("Avatar not supported for MyGames login."));
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        getUserAvatar(user, 0, 0, callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback, int width, int height) {
        // Size arguments are not forwarded; the outcome is the same not-supported error either
        // way.
        getUserAvatar(user, 0, 0, callback);
    }

    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();
        // Logged in means stored auth info with a non-empty access token; expiry is not checked
        // here.
        return authInfoOptional.isPresent() && !MRGSStringUtils.isEmpty(authInfoOptional.get().accessToken());
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "MRGSLoginCallback cannot be null.");

        // The login UI needs a current activity; without one the caller gets an error at once, on
        // the calling thread.
        Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError(AuthErrors.apiError("No activity attached."));
            return;
        }

        String clientId = settings.getClientId();
        boolean isDevEnvironment = settings.isDevEnvironment();
        OnLoginCallbackProxy proxy = new OnLoginCallbackProxy(callback);
        // Custom Tabs are used only when branding may show and the device supports them. Hiding
        // the brand always forces the WebView, which also receives the flag.
        if (!shouldHideBrandOccurrences && Utility.isCustomTabSupported(activity)) {
            MyGamesLoginController.loginInChromeTabs(activity, appId, clientId, getLocale(), isDevEnvironment, proxy);
        } else {
            MyGamesLoginController.loginInWebView(activity, appId, clientId, getLocale(), shouldHideBrandOccurrences, isDevEnvironment, proxy);
        }
    }

    @Override
    public void login(@Nullable List<String> permissions, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        // Permissions are ignored; the flow is the same as the plain login.
        login(callback);
    }

    @Override
    public void loginWithScopes(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        // Scopes are ignored as well.
        login(callback);
    }

    @Override
    public void logout() {
        MRGSLog.function();
        authInfoOptional = Optional.empty();
        // Local logout only: token and user are cleared from memory and storage without firing the
        // external-logout listener, which is reserved for refresh failures.
        resetToken();
        resetUser();
    }

    @Override
    public void setHideBrandOccurrences(boolean needHide) {
        MRGSLog.function();
        shouldHideBrandOccurrences = needHide;
    }

    public void setLocalisationEnabled(boolean enabled) {
        MRGSLog.function();
        isLocalizationEnabled = enabled;
    }

    @Override
    public void setOnExternalLogoutCallback(@Nullable MRGSAuthentication.ExternalLogoutCallback externalLogoutCallback) {
        MRGSLog.function();
        // Adapts the callback to a listener, so both setters share pending-logout delivery; null
        // clears the listener.
        setOnExternalLogoutListener(externalLogoutCallback != null ? externalLogoutCallback::onUserLogout : null);
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener externalLogoutListener) {
        MRGSLog.function();
        this.externalLogoutListener = externalLogoutListener;
        // Delivers a logout queued by notifyAboutLogout, called directly on the caller's thread
        // rather than posted. Passing null keeps the pending flag set.
        if (pendingExternalLogout && externalLogoutListener != null) {
            externalLogoutListener.onUserLogout(getSocialId());
            pendingExternalLogout = false;
        }
    }

    @Override
    public boolean shouldHideBrandOccurrences() {
        MRGSLog.function();
        return shouldHideBrandOccurrences;
    }

    /**
     * Second stage of login: receives the profile fetched with the stage-one token and builds
     * MRGSCredentials for the caller.
     */
    private class OnUserCallbackProxy implements MRGSAuthentication.UserCallback {

        private final MRGSLoginCallback callback;
        private final MRGSAuthInfo authInfo;

        OnUserCallbackProxy(MRGSLoginCallback callback, MRGSAuthInfo authInfo) {
            this.callback = callback;
            this.authInfo = authInfo;
        }

        @Override
        public void onError(@NonNull MRGSError error) {
            MRGSLog.vp("MRGSMyGames fetch user info error: " + error.toString());
            MRGSThreadUtil.invokeInUiThread(() -> callback.onError(error));
        }

        @Override
        public void onSuccess(@NonNull MRGSUser user) {
            MRGSLog.vp("MRGSMyGames fetch user info success");

            // The credentials bundle the token from stage one with the fetched user and its id.
            Credentials credentials = new Credentials(getSocialId());
            credentials.setAuthInfo(authInfo);
            credentials.setUserId(user.getUserId());
            credentials.setUser(user);
            // Runs on the callback thread and reads the token stored by OnLoginCallbackProxy.
            sendUserInfoToMRGS(user);
            MRGSThreadUtil.invokeInUiThread(() -> {
                // The user is cached on the UI thread right before the caller's onSuccess, so
                // getCurrentUser succeeds from inside that callback.
                setUser(credentials.getUser());
                callback.onSuccess(credentials);
            });
        }
    }

    /**
     * First stage of login: receives credentials from the login controller; errors go straight to
     * the caller on the UI thread.
     */
    private class OnLoginCallbackProxy implements MRGSLoginCallback {

        private final MRGSLoginCallback callback;

        OnLoginCallbackProxy(MRGSLoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(@NonNull MRGSError error) {
            MRGSLog.vp("MRGSMyGames login error: " + error.toString());
            MRGSThreadUtil.invokeInUiThread(() -> callback.onError(error));
        }

        @Override
        public void onSuccess(@NonNull MRGSCredentials credentials) {
            MRGSLog.vp("MRGSMyGames login success");
            // Reported before the profile fetch, so it happens even if that fetch later fails.
            MRGSSocial.onLogin("mygames");

            OnUserCallbackProxy proxy = new OnUserCallbackProxy(callback, credentials.getAuthInfo());
            // Stored before fetchUser because sendUserInfoToMRGS reads it; if the fetch fails the
            // token stays stored while the caller gets the error.
            setToken(credentials.getAuthInfo());
            fetchUser(credentials.getAuthInfo().accessToken(), proxy);
        }
    }
}
