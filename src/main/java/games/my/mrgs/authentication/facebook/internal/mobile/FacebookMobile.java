/*
 * Signs a user in to Facebook on the mobile platform and serves that user's Graph data: profile,
 * friends, avatars and game requests. One token is kept in memory and in encrypted storage; it is
 * loaded at construction and refreshed when it is near expiry. A login opens a browser custom tab,
 * then fetches granted permissions, stores the token and loads the current user before credentials
 * reach the caller. Concurrent refresh callers share one request through the authInfoCallbacks
 * queue, and most network results are posted back to the UI thread. A refresh that fails for any
 * reason other than a lost connection logs the user out and notifies the external-logout listener.
 */
package games.my.mrgs.authentication.facebook.internal.mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.UiThread;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSSocial;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAuthenticationError;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.facebook.MRGSFacebook;
import games.my.mrgs.authentication.facebook.internal.AppSettings;
import games.my.mrgs.authentication.facebook.internal.Token;
import games.my.mrgs.authentication.facebook.internal.api.AvatarRequest;
import games.my.mrgs.authentication.facebook.internal.api.DeleteGameRequest;
import games.my.mrgs.authentication.facebook.internal.api.FriendsRequest;
import games.my.mrgs.authentication.facebook.internal.api.GameRequests;
import games.my.mrgs.authentication.facebook.internal.api.TokenRequest;
import games.my.mrgs.authentication.facebook.internal.api.UpdatePermissions;
import games.my.mrgs.authentication.facebook.internal.api.UserRequest;
import games.my.mrgs.authentication.facebook.internal.mobile.data.FacebookLogin;
import games.my.mrgs.authentication.facebook.internal.mobile.ui.GameRequestController;
import games.my.mrgs.authentication.facebook.internal.mobile.ui.LoginController;
import games.my.mrgs.authentication.internal.AuthDiagnostic;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthInfoUtils;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.authentication.internal.MRGSAccessTokenImpl;
import games.my.mrgs.authentication.internal.UserUtils;
import games.my.mrgs.authentication.internal.Utility;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.Consumers;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Most public methods that call token.get() check isLoggedIn first, so the Optional is present at
 * that point; sendGameRequest needs no token at all.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FacebookMobile extends MRGSFacebook {

    /**
     * Created with the encrypt string from the settings; it is written by setToken whenever a
     * valid token is set, by updatePermissions after new scopes arrive, and cleared by resetToken.
     */
    private final TokenStorage storage;
    /**
     * Holds the Facebook app id and the permission list that every login request sends;
     * addPermissions merges new scopes into it before a login starts.
     */
    private final AppSettings appSettings;

    /**
     * Empty while logged out; a present token may still be expired, which is why isLoggedIn also
     * calls isValid.
     */
    private Optional<Token> token;
    /**
     * Holds the profile of the logged-in user; logout clears it, and so does every login result,
     * success or failure, so the next getCurrentUser call fetches the profile again.
     */
    private Optional<MRGSUser> currentUser = Optional.empty();

    @Nullable
    private MRGSAuthentication.OnExternalLogoutListener externalLogoutListener;
    /**
     * Set when a refresh failure logs the user out while no listener is registered; the next
     * non-null listener receives that logout once.
     */
    private boolean pendingExternalLogout;

    /**
     * Keyed by user id; filled by getUserWithId and by the friends list loaded in getUsersWithId.
     */
    private final HashMap<String, MRGSUser> cachedUsers = new HashMap<>();
    /**
     * Callers waiting for a token refresh; a non-empty list means a TokenRequest is already
     * running, and all access is synchronized on the list itself.
     */
    private final List<BiConsumer<MRGSAuthInfo, MRGSError>> authInfoCallbacks = new ArrayList<>();

    public FacebookMobile(@NonNull AppSettings appSettings) {
        this.appSettings = appSettings;

        storage = new TokenStorage(appSettings.getEncryptString());
        // A token saved by an earlier session is restored, so the user can stay logged in across
        // app restarts.
        token = storage.load();

        if (isLoggedIn()) {
            // Starts an early refresh with a callback that ignores the result; refreshToken
            // returns at once when the token is not close to expiry.
            refreshToken(Consumers.emptyBiConsumer());
        }

        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).facebookInitialized();
    }

    /**
     * @param listener listener notified when the user is logged out externally
     */
    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        MRGSLog.function();
        externalLogoutListener = listener;

        // A logout that happened before any listener existed is delivered now and the flag is
        // cleared; passing null only removes the listener and leaves the flag set.
        if (listener != null && pendingExternalLogout) {
            externalLogoutListener.onUserLogout(getSocialId());
            pendingExternalLogout = false;
        }
    }

    @Override
    public void setOnExternalLogoutCallback(@Nullable final MRGSAuthentication.ExternalLogoutCallback callback) {
        MRGSLog.function();
        // Adapts the callback to a listener through a method reference, so null here also removes
        // the listener.
        setOnExternalLogoutListener(callback != null ? callback::onUserLogout : null);
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        // An empty scope list adds nothing, but the login still requests every permission already
        // held in appSettings.
        loginWithScopes(Collections.emptyList(), callback);
    }

    @Override
    public void loginWithScopes(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        login(scopes, callback);
    }

    @Override
    public void login(@Nullable List<String> permissions, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "MRGSLoginCallback cannot be null.");

        // The custom tab needs a live activity; without one the error is reported at once on the
        // caller's thread.
        final Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError(AuthErrors.apiError("No activity attached"));
            return;
        }
        MRGSLog.vp("Facebook, permissions requested: " + permissions);
        // The requested scopes are merged into appSettings, and the login below sends a copy of
        // appSettings.getPermissions() rather than the argument list.
        appSettings.addPermissions(permissions);

        if (Utility.isCustomTabSupported(activity)) {
            // OnLoginCallbackProxy fetches granted permissions, stores the token and loads the
            // user before the caller's callback runs.
            LoginController.loginInChromeTabs(activity, appSettings.getFacebookId(), new ArrayList<>(appSettings.getPermissions()), new OnLoginCallbackProxy(this, callback));
        } else {
            MRGSThreadUtil.invokeInUiThread(() -> callback.onError(AuthErrors.browserNotFound()));
        }
    }

    @Override
    public void logout() {
        MRGSLog.function();
        // Clears the token both in memory and in storage; the external-logout listener is not
        // called here, only when a refresh fails.
        resetToken();
        currentUser = Optional.empty();
    }

    @Nullable
    @Override
    public MRGSAuthInfo getAuthInfo() {
        MRGSLog.function();
        // Builds the info from the stored token without checking isValid and without refreshing
        // it.
        return token.isPresent() ? getAuthInfoFromToken(token.get()) : null;
    }

    @Override
    public void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "callback cannot be null.");
        // Answers at once when the token is missing or still fresh; otherwise the answer comes
        // after the refresh and permission update finish.
        refreshToken(callback);
    }

    @Override
    public void getAccessToken(@NonNull final BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "callback cannot be null.");
        // Converts the refreshed auth info into an access token and passes any error through
        // unchanged.
        getAuthInfo((authInfo, error) -> callback.accept(MRGSAccessTokenImpl.from(authInfo), error));
    }

    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();
        return token.isPresent() && token.get().isValid();
    }

    @NonNull
    @Override
    public String getSocialId() {
        MRGSLog.function();
        // Used as the social id in auth info, credentials and logout notifications.
        return "facebook";
    }

    @Override
    public void getCurrentUser(@NonNull final MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "UserCallback cannot be null.");

        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        // The cached profile is returned without a request; it was filled by an earlier successful
        // fetch in this method.
        if (currentUser.isPresent()) {
            callback.onSuccess(currentUser.get());
            return;
        }

        // A UserRequest without an id asks for the token owner's own profile.
        new UserRequest(token.get()).execute(new UserRequest.UserRequestCallback() {
            @UiThread
            @Override
            public void onError(@NonNull MRGSError mrgsError) {
                callback.onError(mrgsError);
            }

            @UiThread
            @Override
            public void onSuccess(@NonNull MRGSUser mrgsUser) {
                // The profile is cached before sendUserInfoToMRGS, which also reads the current
                // token to attach the auth info.
                currentUser = Optional.of(mrgsUser);
                sendUserInfoToMRGS(mrgsUser);
                callback.onSuccess(mrgsUser);
            }
        });
    }

    @Override
    public void getUserWithId(@NonNull final String userId, @NonNull final MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();

        Preconditions.checkStringNotEmpty(userId, "userId cannot be null or empty.");
        Preconditions.checkNotNull(callback, "UserCallback cannot be null.");

        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        // Profiles fetched earlier by id, or loaded as friends, are served from memory.
        final MRGSUser mrgsUser = cachedUsers.get(userId);
        if (mrgsUser != null) {
            MRGSLog.d("MRGSFacebook#getUserWithId return cached result.");
            callback.onSuccess(mrgsUser);
            return;
        }

        new UserRequest(token.get(), userId).execute(new UserRequest.UserRequestCallback() {
            @UiThread
            @Override
            public void onError(@NonNull MRGSError mrgsError) {
                callback.onError(mrgsError);
            }

            @UiThread
            @Override
            public void onSuccess(@NonNull MRGSUser mrgsUser) {
                // Cached under the id from the response, the same key getCachedFriends uses.
                cachedUsers.put(mrgsUser.getUserId(), mrgsUser);
                callback.onSuccess(mrgsUser);
            }
        });
    }

    @Override
    public void getUsersWithId(@NonNull List<String> userIds, @NonNull final games.my.mrgs.authentication.MRGSSocial.FriendsCallback callback) {
        Preconditions.checkNotNull(userIds, "userIds cannot be null.");
        Preconditions.checkNotNull(callback, "UserCallback cannot be null.");

        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        // An empty id list is reported as an error rather than as an empty success.
        if (userIds.isEmpty()) {
            callback.onError(AuthErrors.apiError("User ids is empty"));
            return;
        }

        // The friends are fetched unless every asked id is cached already.
        if (cachedUsers.keySet().containsAll(userIds)) {
            callback.onSuccess(getCachedFriends(userIds));
            return;
        }
        // On a cache miss the whole friends list is loaded, cached, and the answer is built from
        // the cache, so ids that are neither friends nor cached are dropped. For example, ids [a,
        // b] with friends [a] give [a].
        getFriends(new games.my.mrgs.authentication.MRGSSocial.FriendsCallback() {
            @Override
            public void onError(@NonNull MRGSError mrgsError) {
                callback.onError(mrgsError);
            }

            @Override
            public void onSuccess(@NonNull List<MRGSUser> users) {
                addUsersToCache(users);
                callback.onSuccess(getCachedFriends(userIds));
            }
        });
    }

    @Override
    public void getGameRequests(@NonNull final games.my.mrgs.authentication.MRGSSocial.GameRequestCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }
        // The request's results are forwarded to the UI thread.
        new GameRequests(token.get()).execute(new games.my.mrgs.authentication.MRGSSocial.GameRequestCallback() {
            @Override
            public void onSuccess(@NonNull final MRGSList gameRequests) {
                MRGSThreadUtil.invokeInUiThread(() -> callback.onSuccess(gameRequests));
            }

            @Override
            public void onError(@NonNull final MRGSError mrgsError) {
                MRGSThreadUtil.invokeInUiThread(() -> callback.onError(mrgsError));
            }
        });
    }

    @Override
    public void deleteGameRequest(@NonNull String requestId, @NonNull final games.my.mrgs.authentication.MRGSSocial.GameRequestDeleteCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }
        // Deletes the request by its id with the current token; both outcomes are posted to the UI
        // thread.
        new DeleteGameRequest(
                this.token.get(),
                requestId
        ).execute(new games.my.mrgs.authentication.MRGSSocial.GameRequestDeleteCallback() {
            @Override
            public void onSuccess() {
                MRGSThreadUtil.invokeInUiThread(callback::onSuccess);
            }

            @Override
            public void onError(@NonNull final MRGSError mrgsError) {
                MRGSThreadUtil.invokeInUiThread(() -> callback.onError(mrgsError));
            }
        });
    }

    /**
     * Loads the user's avatar in the given size; the result is delivered on the UI thread.
     *
     * @param width  avatar image width
     * @param height avatar image height
     */
    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();
        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }
        // The token's game-login flag is passed along with the size; both public overloads share
        // the private helper below.
        getUserAvatar(
                new AvatarRequest(user.getUserId(), width, height, token.get().isGameLogin()),
                callback
        );
    }

    /**
     * Loads the user's avatar; the result is delivered on the UI thread.
     */
    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();
        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }
        // Same as the sized overload, but no width or height is given to the request.
        getUserAvatar(
                new AvatarRequest(user.getUserId(), token.get().isGameLogin()),
                callback
        );
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback, int width, int height) {
        // Only reorders the arguments for the sized overload.
        getUserAvatar(user, width, height, callback);
    }

    /**
     * Loads the user's friends, first asking for the user_friends permission if it has not been granted.
     */
    @Override
    public void getFriends(@NonNull final games.my.mrgs.authentication.MRGSSocial.FriendsCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        // Shared by both paths below; it reports the friend count to MRGSSocial before posting the
        // list to the UI thread.
        final FriendsRequest.FriendsRequestCallback handler = new FriendsRequest.FriendsRequestCallback() {
            @Override
            public void onSuccess(List<MRGSUser> result) {
                MRGSSocial.setFriends("facebook", result.size(), new Bundle());
                MRGSThreadUtil.invokeInUiThread(() -> callback.onSuccess(result));
            }

            @Override
            public void onError(final MRGSError mrgsError) {
                MRGSThreadUtil.invokeInUiThread(() -> callback.onError(mrgsError));
            }
        };

        // With the scope already granted, the friends are loaded straight away.
        if (token.get().hasScope("user_friends")) {
            new FriendsRequest(token.get())
                    .execute(handler);
        } else {
            // Adds the scope to the settings, so this login and every later one request it.
            appSettings.addPermissions(Collections.singletonList("user_friends"));
            final Activity activity = MRGService.getInstance().getCurrentActivity();

            if (activity == null) {
                callback.onError(AuthErrors.apiError("No activity attached"));
                return;
            }

            // The friends request uses the new token directly; this path skips
            // OnLoginCallbackProxy, so neither the granted scopes nor currentUser are refreshed
            // here.
            FacebookLogin loginCallback = new FacebookLogin() {
                @Override
                public void onSuccess(Token result) {
                    // An invalid result logs the user out, but the friends request below still
                    // runs with it.
                    setToken(result);
                    new FriendsRequest(result).execute(handler);
                }

                @Override
                public void onError(final MRGSError mrgsError) {
                    MRGSThreadUtil.invokeInUiThread(() -> callback.onError(mrgsError));
                }
            };

            if (Utility.isCustomTabSupported(activity)) {
                LoginController.loginInChromeTabs(activity, appSettings.getFacebookId(), new ArrayList<>(appSettings.getPermissions()), loginCallback);
            } else {
                callback.onError(AuthErrors.browserNotFound());
            }
        }
    }

    @Override
    public void sendGameRequest(@Nullable final String title, @Nullable final String message, boolean showInfoModeOnly, @NonNull final games.my.mrgs.authentication.MRGSSocial.GameRequestResultCallback callback) {
        // With no recipients, an empty list is passed to the full overload.
        sendGameRequest(title, message, showInfoModeOnly, Collections.emptyList(), callback);
    }

    @Override
    public void sendGameRequest(@Nullable String title, @Nullable String message, boolean showInfoModeOnly, @Nullable List<String> recipients, @NonNull final games.my.mrgs.authentication.MRGSSocial.GameRequestResultCallback callback) {
        MRGSLog.function();
        // Game requests use only the app id, so no login check or token is needed, only an
        // activity and a custom-tab browser.
        final Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError(AuthErrors.apiError("No activity attached"));
            return;
        }

        if (!Utility.isCustomTabSupported(activity)) {
            callback.onError(AuthErrors.browserNotFound());
            return;
        }

        // Reports the number of invited recipients to MRGSSocial before posting the ids to the UI
        // thread.
        games.my.mrgs.authentication.MRGSSocial.GameRequestResultCallback resultCallback = new games.my.mrgs.authentication.MRGSSocial.GameRequestResultCallback() {
            @Override
            public void onSuccess(@NonNull List<String> recipientIds) {
                MRGSSocial.onInvite("facebook", recipientIds.size());
                MRGSThreadUtil.invokeInUiThread(() -> callback.onSuccess(recipientIds));
            }

            @Override
            public void onError(@NonNull final MRGSError mrgsError) {
                MRGSThreadUtil.invokeInUiThread(() -> callback.onError(mrgsError));
            }
        };
        GameRequestController.requestWithChromeTabs(activity, appSettings.getFacebookId(), title, message, showInfoModeOnly, recipients, resultCallback);
    }

    /**
     * Both public avatar overloads end here; the request's results are posted to the UI thread.
     */
    private void getUserAvatar(@NonNull AvatarRequest request, @NonNull final MRGSAvatarCallback callback) {
        request.execute(new MRGSAvatarCallback() {
            @Override
            public void onError(@NonNull final MRGSError e) {
                MRGSThreadUtil.invokeInUiThread(() -> callback.onError(e));
            }

            @Override
            public void onSuccess(@NonNull final Bitmap bitmap) {
                MRGSThreadUtil.invokeInUiThread(() -> callback.onSuccess(bitmap));
            }
        });
    }

    /**
     * An entry with an existing id replaces the older one.
     */
    private void addUsersToCache(@NonNull List<MRGSUser> users) {
        for (MRGSUser user : users) {
            cachedUsers.put(user.getUserId(), user);
        }
    }

    /**
     * Keeps the order of userIds and skips ids with no cached user, so the list can be shorter
     * than the input.
     */
    @NonNull
    private List<MRGSUser> getCachedFriends(@NonNull List<String> userIds) {
        final List<MRGSUser> mrgsUsers = new ArrayList<>(userIds.size());
        for (String userId : userIds) {
            final MRGSUser mrgsUser = cachedUsers.get(userId);
            if (mrgsUser != null) {
                mrgsUsers.add(mrgsUser);
            }
        }
        return mrgsUsers;
    }

    @NonNull
    private MRGSAuthInfo getAuthInfoFromToken(@NonNull Token t) {
        // The third field is always an empty string; the token supplies the access token and
        // expiry, and its granted scopes are set below.
        final MRGSAuthInfo authInfo = new MRGSAuthInfo(
                getSocialId(),
                t.getAccessToken(),
                "",
                t.getExpireDate()
        );
        authInfo.setGrantedScopes(t.getGrantedScope());
        return authInfo;
    }

    private void notifyExternalLogout() {
        // Reads the field once, so the null check and the call use the same listener.
        final MRGSAuthentication.OnExternalLogoutListener listener = externalLogoutListener;
        if (listener != null) {
            listener.onUserLogout(getSocialId());
        } else {
            pendingExternalLogout = true;
        }
    }

    /**
     * The bundle combines the user's fields with the auth info of the current token, so a token
     * must be present.
     */
    private void sendUserInfoToMRGS(@NonNull MRGSUser user) {
        Bundle bundle = UserUtils.toBundle(user, "facebook");
        bundle.putAll(getAuthInfoFromToken(token.get()).toBundle());
        MRGSSocial.setUserInfo(bundle);
    }

    private void resetToken() {
        token = Optional.empty();
        // Clearing storage keeps a restart from restoring the old token.
        storage.clear();
    }

    private void setToken(Token result) {
        // A null or invalid token logs the user out instead of being stored.
        if (result!= null && result.isValid()) {
            token = Optional.of(result);
            storage.save(token.get());
        } else {
            resetToken();
        }
    }

    /**
     * Has three outcomes: not logged in, still fresh, or queued for the shared refresh; every path
     * calls the callback exactly once.
     */
    private void refreshToken(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback) {
        final MRGSAuthInfo authInfo = getAuthInfo();
        if (authInfo == null) {
            MRGSLog.d("MRGSFacebook skip refresh token, cause: user is logout.");
            callback.accept(null, AuthErrors.notLoggedIn());
            return;
        }

        // Fresh info is answered at once on the caller's thread without any network call.
        if (!AuthInfoUtils.isAlmostExpired(authInfo)) {
            MRGSLog.d("MRGSFacebook skip refresh token, cause: Auth data is up-to-date.");
            callback.accept(authInfo, null);
            return;
        }

        // Only the first waiting caller starts a request; the rest are notified with its result.
        boolean needRefresh;
        synchronized (authInfoCallbacks) {
            needRefresh = authInfoCallbacks.isEmpty();
            authInfoCallbacks.add(callback);
        }

        // Later callers only wait in the list; notifyRefreshToken answers them with the first
        // request's outcome.
        if (!needRefresh) {
            return;
        }

        // Renews the current token with the app id; its callbacks do not switch threads.
        new TokenRequest(appSettings.getFacebookId(), token.get()).execute(new FacebookLogin() {
            @Override
            public void onSuccess(Token t) {
                MRGSLog.vp("MRGSFacebook refresh toke success");
                // The refreshed token is stored here, and the waiting callbacks are answered only
                // after updatePermissions has filled in and stored its granted scopes.
                setToken(t);
                updatePermissions();
            }

            @Override
            public void onError(final MRGSError mrgsError) {
                MRGSLog.d("MRGSFacebook refresh toke error: " + mrgsError);
                // A lost connection keeps the old token for a later retry; any other error logs
                // the user out and notifies the listener, or marks the logout as pending.
                if (mrgsError.getErrorCode() != MRGSAuthenticationError.NO_CONNECTION.code) {
                    logout();
                    notifyExternalLogout();
                }
                // Every queued caller gets the error, including after a logout.
                notifyRefreshToken(null, mrgsError);
            }
        });
    }

    private void updatePermissions() {
        // The token can be gone here when the refresh returned an invalid token and setToken reset
        // it.
        if (!token.isPresent()) {
            MRGSLog.d("MRGSFacebook skip update permissions, cause: user is logout.");
            notifyRefreshToken(null, AuthErrors.notLoggedIn());
            return;
        }

        new UpdatePermissions(token.get()).execute(new UpdatePermissions.PermissionsCallback() {
            @Override
            public void onSuccess(List<String> permissions) {
                MRGSLog.vp("MRGSFacebook update permissions success");
                // The token may have been cleared while the request ran, so presence is checked
                // again before writing scopes.
                if (token.isPresent()) {
                    token.get().updateGrantedPermissions(permissions);
                    storage.save(token.get());
                }
                final MRGSAuthInfo authInfo = token.isPresent() ? getAuthInfoFromToken(token.get()) : null;
                // An error is produced only when no token is left to report.
                final MRGSError mrgsError = authInfo == null ? AuthErrors.apiError("Unknown error") : null;
                notifyRefreshToken(authInfo, mrgsError);
            }

            @Override
            public void onError(MRGSError mrgsError) {
                MRGSLog.d("MRGSFacebook update permissions error: " + mrgsError);
                // On error the refreshed token stays stored with its old scopes, and the waiting
                // callers get the error.
                notifyRefreshToken(null, mrgsError);
            }
        });
    }

    /**
     * The list is copied and cleared before the callbacks run, so a callback that starts a new
     * refresh begins a fresh queue; callbacks run under the lock on the thread that finished the
     * request.
     */
    private void notifyRefreshToken(@Nullable MRGSAuthInfo authInfo, @Nullable MRGSError mrgsError) {
        synchronized (authInfoCallbacks) {
            final List<BiConsumer<MRGSAuthInfo, MRGSError>> callbacks = new ArrayList<>(authInfoCallbacks);
            authInfoCallbacks.clear();
            for (BiConsumer<MRGSAuthInfo, MRGSError> callback : callbacks) {
                callback.accept(authInfo, mrgsError);
            }
        }
    }

    /**
     * Receives the custom-tab login result and continues the login by fetching the granted
     * permissions.
     */
    private class OnLoginCallbackProxy implements FacebookLogin {

        private final FacebookMobile facebook;
        private final MRGSLoginCallback callback;

        OnLoginCallbackProxy(@NonNull FacebookMobile facebook, MRGSLoginCallback callback) {
            this.facebook = facebook;
            this.callback = callback;
        }

        @Override
        public void onError(final MRGSError mrgsError) {
            // A failed login drops the cached profile but keeps any stored token.
            currentUser = Optional.empty();
            MRGSThreadUtil.invokeInUiThread(() -> callback.onError(mrgsError));
        }

        @Override
        public void onSuccess(Token result) {
            currentUser = Optional.empty();
            MRGSSocial.onLogin("facebook");
            // The token is not stored yet; MRGSLoginPermissions stores it once its scopes are
            // known.
            new UpdatePermissions(result).execute(new MRGSLoginPermissions(facebook, result, callback));
        }
    }

    /**
     * Finishes a login: writes the granted scopes into the token, stores it, then loads the
     * current user.
     */
    private class MRGSLoginPermissions implements UpdatePermissions.PermissionsCallback {

        private final FacebookMobile facebook;
        private final Token token;
        private final MRGSLoginCallback callback;

        MRGSLoginPermissions(FacebookMobile facebook, @NonNull Token token, MRGSLoginCallback callback) {
            this.facebook = facebook;
            this.token = token;
            this.callback = callback;
        }

        @Override
        public void onSuccess(List<String> permissions) {
            // The scopes are written before setToken, so the stored token and the auth info both
            // carry them.
            token.updateGrantedPermissions(permissions);
            setToken(token);
            final MRGSAuthInfo authInfo = getAuthInfoFromToken(token);
            // currentUser was cleared by the proxy, so this triggers a fresh profile request; if
            // setToken rejected the token, getCurrentUser answers not logged in.
            facebook.getCurrentUser(new MRGSUserInfoCallbackInterceptor(callback, authInfo));
        }

        @Override
        public void onError(final MRGSError mrgsError) {
            // The token is not stored when the permission fetch fails, so the login leaves no
            // stored session.
            MRGSThreadUtil.invokeInUiThread(() -> callback.onError(mrgsError));
        }
    }

    /**
     * Turns the loaded profile into login credentials that combine the auth info with the user.
     */
    private class MRGSUserInfoCallbackInterceptor implements MRGSAuthentication.UserCallback {
        private final MRGSLoginCallback callback;
        private final MRGSAuthInfo authInfo;

        MRGSUserInfoCallbackInterceptor(MRGSLoginCallback callback, MRGSAuthInfo authInfo) {
            this.callback = callback;
            this.authInfo = authInfo;
        }
        @Override
        public void onSuccess(@NonNull final MRGSUser mrgsUser) {
            // The credentials carry the social id, the auth info built at login, and the profile
            // with its id.
            final Credentials credentials = new Credentials(getSocialId());
            credentials.setAuthInfo(authInfo);
            credentials.setUserId(mrgsUser.getUserId());
            credentials.setUser(mrgsUser);
            MRGSThreadUtil.invokeInUiThread(() -> callback.onSuccess(credentials));
        }

        @Override
        public void onError(@NonNull final MRGSError mrgsError) {
            // A profile error fails the login even though the token was already stored.
            MRGSThreadUtil.invokeInUiThread(() -> callback.onError(mrgsError));
        }
    }
}
