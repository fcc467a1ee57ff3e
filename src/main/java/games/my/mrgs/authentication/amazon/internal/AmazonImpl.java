/*
 * Implements Amazon sign-in on top of the Login with Amazon SDK, keeping the current auth info
 * both in memory and in an AuthInfoStorage created from the given key. Interactive login runs
 * through requestContext: its registered authorizeListener saves the new token, reports the login
 * to MRGSSocial, then fetches the profile and hands it with the token to the login callback as
 * Credentials. Silent refresh runs through refreshToken, which queues callers in authInfoCallbacks
 * so that only the first one issues a getToken request and every queued caller gets its result. A
 * failed refresh clears the token and raises an external logout, which is held back until a
 * listener is set if none is registered yet.
 */
package games.my.mrgs.authentication.amazon.internal;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSSocial;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.amazon.MRGSAmazon;
import games.my.mrgs.authentication.internal.AuthDiagnostic;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthInfoStorage;
import games.my.mrgs.authentication.internal.AuthInfoUtils;
import games.my.mrgs.authentication.internal.AuthUser;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.authentication.internal.MRGSAccessTokenImpl;
import games.my.mrgs.authentication.internal.UserUtils;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.Consumers;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AmazonImpl extends MRGSAmazon {

    @NonNull private final AuthInfoStorage storage;
    /**
     * An empty value means logged out; it changes only through setToken and resetToken, which also
     * save or clear storage so memory and storage stay in step.
     */
    @NonNull private Optional<MRGSAuthInfo> authInfoOptional;

    @Nullable private MRGSAuthentication.OnExternalLogoutListener logoutListener;

    /**
     * Only the latest login call's callback is kept, so results of an earlier authorize still in
     * progress reach the newer callback.
     */
    private MRGSLoginCallback loginCallback;
    /**
     * Set when a logout must be reported but no listener is registered;
     * setOnExternalLogoutListener delivers it once and clears it.
     */
    private boolean pendingExternalLogout;
    private final RequestContext requestContext;
    /**
     * Callers waiting for a refresh; a non-empty list means a getToken request is in flight.
     * Access is guarded by synchronizing on the list itself.
     */
    private final List<BiConsumer<MRGSAuthInfo, MRGSError>> authInfoCallbacks = new ArrayList<>();

    /**
     * Receives the outcome of the authorize request started by login, delivered through
     * requestContext.
     */
    private final AuthorizeListener authorizeListener = new AuthorizeListener() {
        @Override
        public void onSuccess(final AuthorizeResult result) {
            // The token is stored before the profile is fetched, so getCurrentUser finds it
            // present and forwards the user info together with the token.
            final MRGSAuthInfo authInfo = authInfoFromAuthorizeResult(result);
            setToken(authInfo);
            MRGSSocial.onLogin("amazon");
            if (loginCallback != null) {
                // Without a login callback the token is still saved and the login reported, but no
                // profile is fetched.
                getCurrentUser(new OnUserResultCallbackProxy(loginCallback, authInfo));
            }
        }

        @Override
        public void onCancel(final AuthCancellation cause) {
            if (loginCallback != null) {
                MRGSThreadUtil.invokeInUiThread(() -> loginCallback.onError(AuthErrors.canceled()));
            }
        }

        @Override
        public void onError(final AuthError ae) {
            if (loginCallback != null) {
                final MRGSError error = new MRGSError(ae.getType().value(), ae.getMessage());
                MRGSThreadUtil.invokeInUiThread(() -> loginCallback.onError(error));
            }
        }
    };

    /**
     * Default scopes; login adds the caller's scopes to this set permanently, so they also apply
     * to later logins and refreshes.
     */
    private final Set<String> scopes = new HashSet<>(Arrays.asList(
            "profile",
            "postal_code"
    ));

    /**
     * Storage is created before loadToken reads it, and the listener is registered before any
     * request can start. A token that is loaded and not yet expired is passed to a refresh whose
     * result is discarded, so only its side effects on the token and storage remain.
     */
    @VisibleForTesting
    AmazonImpl(@NonNull String storageKey) {
        storage = AuthInfoStorage.createAmazonStorage(storageKey);
        requestContext = RequestContext.create(MRGService.getAppContext());
        requestContext.registerListener(authorizeListener);
        authInfoOptional = loadToken();
        if (isLoggedIn()) {
            refreshToken(Consumers.emptyBiConsumer());
        }
        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).amazonInitialized();
    }

    private MRGSAuthInfo authInfoFromAuthorizeResult(final AuthorizeResult result) {
        // The authorize result carries no expiry here, so one hour from now is assumed: a current
        // time of 1000 gives an expiration of 4600 seconds.
        final long expirationTime = MRGS.timeUnix() + TimeUnit.HOURS.toSeconds(1);
        return new MRGSAuthInfo(getSocialId(), result.getAccessToken(), "", expirationTime);
    }

    /**
     * Converts scope names to SDK Scope objects in the set's iteration order; an empty collection
     * yields an empty array.
     */
    private Scope[] getScopes(final Collection<String> scopes) {
        Scope[] new_scopes = new Scope[scopes.size()];
        int i = 0;
        for (String scope : scopes) {
            new_scopes[i] = new Scope(scope);
            i++;
        }
        return new_scopes;
    }

    @NonNull
    private Optional<MRGSAuthInfo> loadToken() {
        return storage.load(getSocialId());
    }

    @NonNull
    public static AmazonImpl newInstance(@NonNull String storageKey) {
        return new AmazonImpl(storageKey);
    }

    private void notifyAboutLogout() {
        if (logoutListener != null) {
            logoutListener.onUserLogout(getSocialId());
        } else {
            pendingExternalLogout = true;
        }
    }

    /**
     * The list is copied and cleared before the callbacks run, so a refresh requested from inside
     * a callback starts a new getToken request. Callbacks run while the lock is held.
     */
    private void notifyRefreshToken(@Nullable final MRGSAuthInfo authInfo, @Nullable final MRGSError error) {
        List<BiConsumer<MRGSAuthInfo, MRGSError>> callbacks;
        synchronized (authInfoCallbacks) {
            callbacks = new ArrayList<>(authInfoCallbacks);
            authInfoCallbacks.clear();
            for (BiConsumer<MRGSAuthInfo, MRGSError> callback : callbacks) {
                callback.accept(authInfo, error);
            }
        }
    }

    /**
     * Answers at once when logged out (null plus a not-logged-in error) or when the token is not
     * close to expiry (the current token, no error). Otherwise the callback is queued and answered
     * by notifyRefreshToken.
     */
    private void refreshToken(@NonNull final BiConsumer<MRGSAuthInfo, MRGSError> callback) {
        MRGSAuthInfo authInfo = authInfoOptional.orElse(null);
        if (authInfo == null) {
            MRGSLog.d("MRGSAmazon skip refresh token, cause: user is logout.");
            callback.accept(null, AuthErrors.notLoggedIn());
            return;
        }

        if (!AuthInfoUtils.isAlmostExpired(authInfo)) {
            MRGSLog.d("MRGSAmazon skip refresh token, cause: Auth data is up-to-date.");
            callback.accept(authInfo, null);
            return;
        }

        boolean pending;
        synchronized (authInfoCallbacks) {
            // Checking and adding under one lock ensures that exactly one of several concurrent
            // callers goes on to call getToken.
            pending = !authInfoCallbacks.isEmpty();
            authInfoCallbacks.add(callback);
        }
        if (pending) {
            // Wait for the previous refresh request.
            return;
        }

        final Scope[] newScopes = getScopes(scopes);
        AuthorizationManager.getToken(MRGService.getAppContext(), newScopes,
                new Listener<AuthorizeResult, AuthError>() {

                    @Override
                    public void onSuccess(AuthorizeResult result) {
                        // A success without an access token is handled like an error: the user is
                        // treated as logged out.
                        if (null != result.getAccessToken()) {
                            final MRGSAuthInfo authInfo = authInfoFromAuthorizeResult(result);
                            setToken(authInfo);
                            notifyRefreshToken(authInfo, null);
                        } else {
                            resetToken();
                            notifyAboutLogout();
                            notifyRefreshToken(null, AuthErrors.notLoggedIn());
                        }
                    }

                    @Override
                    public void onError(AuthError authError) {
                        MRGSLog.d("MRGSAmazon#getToken error: " + authError);
                        resetToken();
                        notifyAboutLogout();
                        notifyRefreshToken(null, AuthErrors.notLoggedIn());
                    }
                });
    }

    /**
     * Clears memory and storage only; callers decide whether to report a logout.
     */
    private void resetToken() {
        authInfoOptional = Optional.empty();
        storage.clear();
    }

    /**
     * This relies on a token being present: getCurrentUser calls it only while one is held, as on
     * the login path after setToken.
     */
    private void sendUserInfoToMRGS(@NonNull MRGSUser user) {
        final Bundle data = UserUtils.toBundle(user, "amazon");
        data.putAll(authInfoOptional.get().toBundle());
        MRGSSocial.setUserInfo(data);
    }

    private void setToken(MRGSAuthInfo authInfo) {
        authInfoOptional = Optional.of(authInfo);
        storage.save(authInfo);
    }

    @Override
    public void getAccessToken(@NonNull final BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSLog.function();
        // Goes through the refresh path, so the token may be renewed first; on failure the
        // converter receives a null auth info together with the error.
        getAuthInfo((authInfo, error) -> callback.accept(MRGSAccessTokenImpl.from(authInfo), error));
    }

    @Override
    @Nullable
    public MRGSAuthInfo getAuthInfo() {
        MRGSLog.function();
        return authInfoOptional.isPresent() ? authInfoOptional.get() : null;
    }

    @Override
    public void getAuthInfo(@NonNull final BiConsumer<MRGSAuthInfo, MRGSError> callback) {
        MRGSLog.function();
        refreshToken(callback);
    }

    @Override
    public void getCurrentUser(@NonNull final MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();
        // The profile maps the SDK user id, name and postal code into an MRGSUser. The user info
        // is sent to MRGS only while a token is held, and both outcomes are delivered on the UI
        // thread.
        User.fetch(MRGService.getAppContext(), new Listener<User, AuthError>() {
            @Override
            public void onSuccess(User returnedUser) {
                final MRGSUser user = AuthUser.builder(returnedUser.getUserId(), getSocialId())
                        .withFullName(returnedUser.getUserName())
                        .withLocation(returnedUser.getUserPostalCode())
                        .build();
                if (authInfoOptional.isPresent()) {
                    sendUserInfoToMRGS(user);
                }
                MRGSThreadUtil.invokeInUiThread(() -> callback.onSuccess(user));
            }

            @Override
            public void onError(AuthError ae) {
                final MRGSError error = new MRGSError(ae.getType().value(), ae.getMessage());
                MRGSThreadUtil.invokeInUiThread(() -> callback.onError(error));
            }
        });
    }

    @Override
    @NonNull
    public String getSocialId() {
        MRGSLog.function();
        return "amazon";
    }

    @Override
    public void getUserAvatar(@NonNull final MRGSUser user, final int width, final int height,
                              @NonNull final MRGSAvatarCallback callback) {
        MRGSLog.function();
        // Always fails, whatever the size; both shorter overloads end here.
        callback.onError(AuthErrors.notSupported("Avatar not supported for Amazon login."));
    }
    
    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        getUserAvatar(user, 0, 0, callback);  
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback,
                              int width, int height) {
        getUserAvatar(user, width, height, callback);
    }

    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();
        final MRGSAuthInfo authInfo = authInfoOptional.orElse(null);
        // A stored but expired token counts as logged out even though it is kept in memory and
        // storage.
        return authInfo != null && !AuthInfoUtils.isExpired(authInfo);
    }

    @Override
    public void login(@NonNull MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        // An empty list adds nothing, so the default scopes plus any added by earlier logins are
        // requested.
        loginWithScopes(Collections.emptyList(), loginCallback);
    }

    @Override
    public void login(@Nullable List<String> scopes, @NonNull MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        Preconditions.checkNotNull(loginCallback, "MRGSLoginCallback cannot be null.");

        if (null != scopes) {
            this.scopes.addAll(scopes);
        }

        this.loginCallback = loginCallback;

        Scope[] new_scopes = getScopes(this.scopes);
        // No result is returned here; the SDK reports to authorizeListener via requestContext.
        AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
                .addScopes(new_scopes)
                .build());
    }

    @Override
    public void loginWithScopes(@Nullable List<String> scopes, @NonNull MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        login(scopes, loginCallback);
    }

    @Override
    public void logout() {
        MRGSLog.function();
        // The token is cleared only after the SDK confirms sign-out; on error it stays, and
        // isLoggedIn keeps its previous answer. No external-logout notification is sent here.
        AuthorizationManager.signOut(MRGService.getAppContext(), new Listener<Void, AuthError>() {
            @Override
            public void onSuccess(Void noResult) {
                resetToken();
            }

            @Override
            public void onError(AuthError ae) {
                MRGSLog.error("MRGSAmazon error logout" + ae);
            }
        });
    }

    @Override
    public void setOnExternalLogoutCallback(@Nullable final MRGSAuthentication.ExternalLogoutCallback callback) {
        MRGSLog.function();
        // Adapts the callback to the listener form; passing null removes the current listener.
        setOnExternalLogoutListener(callback != null ? callback::onUserLogout : null);
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        MRGSLog.function();
        this.logoutListener = listener;

        // A logout that happened while no listener was set is delivered once, to the first
        // listener registered afterwards.
        if (pendingExternalLogout && logoutListener != null) {
            logoutListener.onUserLogout(getSocialId());
            pendingExternalLogout = false;
        }
    }

    /**
     * Bridges the profile fetch to the login callback: on success it combines the token from the
     * authorization with the fetched user into Credentials, and it passes errors through
     * unchanged, both on the UI thread.
     */
    private class OnUserResultCallbackProxy implements MRGSAuthentication.UserCallback {
        private final MRGSLoginCallback callback;
        private final MRGSAuthInfo authInfo;

        OnUserResultCallbackProxy(MRGSLoginCallback callback, MRGSAuthInfo authInfo) {
            this.callback = callback;
            this.authInfo = authInfo;
        }

        @Override
        public void onError(@NonNull MRGSError error) {
            MRGSThreadUtil.invokeInUiThread(() -> callback.onError(error));
        }

        @Override
        public void onSuccess(@NonNull MRGSUser user) {
            final Credentials credentials = new Credentials(getSocialId());
            credentials.setAuthInfo(authInfo);
            credentials.setUserId(user.getUserId());
            credentials.setUser(user);
            MRGSThreadUtil.invokeInUiThread(() -> callback.onSuccess(credentials));
        }
    }
}
