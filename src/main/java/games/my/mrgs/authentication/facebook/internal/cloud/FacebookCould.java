/*
 * Implements the MRGSFacebook provider for cloud-gaming sessions on top of the Facebook SDK's
 * current AccessToken. login first initialises CloudGameLoginHandler with retries, then loads the
 * current user through getCurrentUser and hands the result to a UserInfoInterceptor. Most
 * operations check isLoggedIn, build a Token from the current access token, run a request object
 * and pass its outcome to the caller, usually re-posted to the UI thread. The fetched user is
 * cached in currentUser and reported to MRGSSocial together with the auth info. logout and the
 * external-logout setters only log that they are unsupported.
 */
package games.my.mrgs.authentication.facebook.internal.cloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.UiThread;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler;
import com.facebook.share.model.GameRequestContent;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSSocial;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.facebook.MRGSFacebook;
import games.my.mrgs.authentication.facebook.internal.Token;
import games.my.mrgs.authentication.facebook.internal.api.AvatarRequest;
import games.my.mrgs.authentication.facebook.internal.api.DeleteGameRequest;
import games.my.mrgs.authentication.facebook.internal.api.FriendsRequest;
import games.my.mrgs.authentication.facebook.internal.api.GameRequests;
import games.my.mrgs.authentication.facebook.internal.api.UserRequest;
import games.my.mrgs.authentication.internal.AuthDiagnostic;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.MRGSAccessTokenImpl;
import games.my.mrgs.authentication.internal.UserUtils;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FacebookCould extends MRGSFacebook
{
    private static final String TAG = "FacebookCould";

    /**
     * Base delay handed to CloudGameLoginHandler.init; each failed attempt adds it again, giving
     * 60, 120 and 180 for attempts one to three.
     */
    private static final int DEFAULT_TIMEOUT_IN_SEC = 60;
    /**
     * Number of failed init attempts after which login gives up and reports an error.
     */
    private static final int MAX_TRY = 3;

    /**
     * Failed cloud-init attempts so far; it is only ever incremented and lives as long as this
     * instance, so failures from earlier login calls count toward MAX_TRY.
     */
    private int currentTry = 0;

    /**
     * User fetched by the first successful getCurrentUser; later calls return it without a
     * request, and nothing in this class clears it.
     */
    @Nullable
    private MRGSUser currentUser = null;

    public FacebookCould() {

        // Records in the integration diagnostics that the Facebook provider was created.
        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).facebookInitialized();
    }

    /**
     * Runs an avatar request and re-posts both outcomes to the UI thread, so every public
     * getUserAvatar overload delivers its callback there.
     */
    private void getUserAvatar(@NonNull AvatarRequest request, @NonNull MRGSAvatarCallback callback) {
        request.execute(new MRGSAvatarCallback() {
            @Override
            public void onError(@NonNull MRGSError error) {
                MRGSThreadUtil.invokeInUiThread(() -> callback.onError(error));
            }

            @Override
            public void onSuccess(@NonNull Bitmap result) {
                MRGSThreadUtil.invokeInUiThread(() -> callback.onSuccess(result));
            }
        });
    }

    /**
     * Reports the user to MRGSSocial under the facebook social id, merged with the auth info; does
     * nothing when there is no access token, because getAuthInfo then returns null.
     */
    private void sendUserInfoToMRGS(@NonNull MRGSUser user) {
        MRGSLog.function();

        MRGSAuthInfo authInfo = getAuthInfo();
        if (authInfo != null) {
            Bundle userInfo = UserUtils.toBundle(user, "facebook");
            // Bundle.putAll overwrites on key clash, so auth info values win over user values
            // stored under the same key.
            userInfo.putAll(authInfo.toBundle());
            MRGSSocial.setUserInfo(userInfo);
            MRGSLog.d(TAG + "sendUserInfoToMRGS completed");
        }
    }

    @Override
    public void deleteGameRequest(@NonNull String requestId, @NonNull games.my.mrgs.authentication.MRGSSocial.GameRequestDeleteCallback callback) {
        MRGSLog.function();

        // Argument checks run before the login check, so bad arguments are caught even when logged
        // out.
        Preconditions.checkStringNotEmpty(requestId, "requestId cannot be null or empty.");
        Preconditions.checkNotNull(callback, "GameRequestDeleteCallback cannot be null.");

        // An expired or absent token ends here with notLoggedIn, delivered on the calling thread
        // rather than the UI thread.
        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        new DeleteGameRequest(TokenUtils.from(accessToken), requestId)
                .execute(new games.my.mrgs.authentication.MRGSSocial.GameRequestDeleteCallback() {
                    @Override
                    public void onError(@NonNull MRGSError e) {
                        MRGSThreadUtil.invokeInUiThread(() -> callback.onError(e));
                    }

                    @Override
                    public void onSuccess() {
                        MRGSThreadUtil.invokeInUiThread(() -> callback.onSuccess());
                    }
                });
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(callback, "callback cannot be null.");

        // Builds the token from the callback form of getAuthInfo; when logged out,
        // MRGSAccessTokenImpl.from receives a null auth info together with the notLoggedIn error.
        getAuthInfo((authInfo, mrgsError) -> callback.accept(MRGSAccessTokenImpl.from(authInfo), mrgsError));
    }

    @Nullable
    @Override
    public MRGSAuthInfo getAuthInfo() {
        MRGSLog.function();

        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if (currentAccessToken == null) {
            return null;
        }

        String token = currentAccessToken.getToken();
        // Expiry date in milliseconds divided down to whole seconds, e.g. 90_500 ms becomes 90.
        long expirationTime = currentAccessToken.getExpires().getTime() / 1000L;
        String socialId = getSocialId();
        MRGSAuthInfo authInfo = new MRGSAuthInfo(socialId, token, "", expirationTime);
        // Granted scopes are copied into a new list from the token's permission set.
        authInfo.setGrantedScopes(new ArrayList<>(currentAccessToken.getPermissions()));
        return authInfo;
    }

    @Override
    public void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback) {
        MRGSLog.function();

        MRGSAuthInfo authInfo = getAuthInfo();
        if (authInfo != null) {
            callback.accept(authInfo, null);
        } else {
            MRGSLog.d(TAG + " getCurrentUser failed: User not logged in");
            callback.accept(null, AuthErrors.notLoggedIn());
        }
    }

    @Override
    public void getCurrentUser(@NonNull MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(callback, "UserCallback cannot be null");

        // Login is checked before the cache, so a cached user is not returned once the token is
        // gone or expired.
        if (!isLoggedIn()) {
            MRGSLog.d(TAG + " getCurrentUser failed: User not logged in");
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        if (currentUser != null) {
            callback.onSuccess(currentUser);
            return;
        }

        final AccessToken token = AccessToken.getCurrentAccessToken();
        // isLoggedIn just confirmed the token is non-null, so its user id can be read directly.
        new UserRequest(TokenUtils.from(token), token.getUserId())
                .execute(new UserRequest.UserRequestCallback() {
                    // These callbacks are marked @UiThread and call the caller directly, with no
                    // re-posting as done elsewhere in this class.
                    @UiThread
                    @Override
                    public void onError(@NonNull MRGSError error) {
                        MRGSLog.d(TAG + " getCurrentUser failed: " + error);
                        callback.onError(error);
                    }

                    @UiThread
                    @Override
                    public void onSuccess(@NonNull MRGSUser userInfo) {
                        MRGSLog.d(TAG + " getCurrentUser success: " + userInfo);
                        // Caches the user before reporting it, so the next call skips the request;
                        // the user is also sent to MRGSSocial each time a fetch succeeds.
                        currentUser = userInfo;
                        sendUserInfoToMRGS(userInfo);
                        callback.onSuccess(userInfo);
                    }
                });
    }

    @Override
    public void getFriends(@NonNull games.my.mrgs.authentication.MRGSSocial.FriendsCallback callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(callback, "UserCallback cannot be null.");

        // Without a valid token the error is returned on the calling thread; only request outcomes
        // are re-posted to the UI thread.
        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        new FriendsRequest(TokenUtils.from(accessToken)).execute(new FriendsRequest.FriendsRequestCallback() {
            @Override
            public void onError(MRGSError error) {
                MRGSThreadUtil.invokeInUiThread(() -> callback.onError(error));
            }

            @Override
            public void onSuccess(List<MRGSUser> friends) {
                MRGSThreadUtil.invokeInUiThread(() -> callback.onSuccess(friends));
            }
        });
    }

    @Override
    public void getGameRequests(@NonNull games.my.mrgs.authentication.MRGSSocial.GameRequestCallback callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(callback, "GameRequestCallback cannot be null.");

        // Same guard as getFriends; the fetched request list is handed over unchanged on the UI
        // thread.
        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        new GameRequests(TokenUtils.from(accessToken))
                .execute(new games.my.mrgs.authentication.MRGSSocial.GameRequestCallback() {
                    @Override
                    public void onError(@NonNull MRGSError e) {
                        MRGSThreadUtil.invokeInUiThread(() -> callback.onError(e));
                    }

                    @Override
                    public void onSuccess(@NonNull MRGSList requests) {
                        MRGSThreadUtil.invokeInUiThread(() -> callback.onSuccess(requests));
                    }
                });
    }

    @NonNull
    @Override
    public String getSocialId() {
        // Constant social id, also used as the key when user info is sent to MRGSSocial.
        return "facebook";
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(callback, "MRGSAvatarCallback cannot be null.");

        if (!isLoggedIn()) {
            MRGSLog.d(TAG + " getCurrentUser failed: User not logged in");
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        Token token = TokenUtils.from(AccessToken.getCurrentAccessToken());
        // Whether the token came from a game login is passed to the request along with the user id
        // and requested size.
        AvatarRequest request = new AvatarRequest(user.getUserId(), width, height, token.isGameLogin());
        getUserAvatar(request, callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(callback, "MRGSAvatarCallback cannot be null.");

        if (!isLoggedIn()) {
            MRGSLog.d(TAG + " getCurrentUser failed: User not logged in");
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        Token token = TokenUtils.from(AccessToken.getCurrentAccessToken());
        // Same flow as the sized overload, but no width or height is given to the request.
        AvatarRequest request = new AvatarRequest(user.getUserId(), token.isGameLogin());
        getUserAvatar(request, callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback, int width, int height) {
        // Variant with a different argument order that delegates to the sized overload.
        getUserAvatar(user, width, height, callback);
    }

    @Override
    public void getUserWithId(@NonNull String userId, @NonNull MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();

        Preconditions.checkStringNotEmpty(userId, "userId cannot be null or empty.");
        Preconditions.checkNotNull(callback, "UserCallback cannot be null.");

        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        final AccessToken token = AccessToken.getCurrentAccessToken();
        new UserRequest(TokenUtils.from(token), userId)
                .execute(new UserRequest.UserRequestCallback() {
                    @UiThread
                    @Override
                    public void onError(@NonNull MRGSError error) {
                        callback.onError(error);
                    }

                    @UiThread
                    @Override
                    public void onSuccess(@NonNull MRGSUser userInfo) {
                        callback.onSuccess(userInfo);
                    }
                });
    }

    @Override
    public void getUsersWithId(@NonNull List<String> userIds, @NonNull games.my.mrgs.authentication.MRGSSocial.FriendsCallback callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(callback, "userIds cannot be null.");
        Preconditions.checkNotNull(callback, "UserCallback cannot be null.");

        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        // Resolves ids only among the current friends: fetches the whole friend list and keeps
        // those whose id is in userIds, so the outcome already arrives on the UI thread via
        // getFriends.
        getFriends(new games.my.mrgs.authentication.MRGSSocial.FriendsCallback() {
            @Override
            public void onSuccess(@NonNull List<MRGSUser> friends) {
                // Result order follows the friend list, ids not among friends are dropped, and a
                // repeated id still yields one user; e.g. ids [a, x] with friends [a, b] give [a].
                List<MRGSUser> users = new ArrayList<>(userIds.size());
                for (MRGSUser user : friends) {
                    if (userIds.contains(user.getUserId())) {
                        users.add(user);
                    }
                }

                callback.onSuccess(users);
            }

            @Override
            public void onError(@NonNull MRGSError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null) && !accessToken.isExpired();
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        MRGSLog.function();

        // Plain login goes through loginWithScopes with an empty list, which in turn forwards to
        // login(scopes, callback).
        loginWithScopes(Collections.emptyList(), callback);
    }

    @Override
    public void login(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();

        // Retries cloud login init with a growing timeout, up to MAX_TRY attempts
        while (!CloudGameLoginHandler.isRunningInCloud() && (currentTry < MAX_TRY)) {
            try {
                // Delay grows linearly with failed attempts: currentTry 0, 1 and 2 give 60, 120
                // and 180.
                int delay = DEFAULT_TIMEOUT_IN_SEC + (currentTry * DEFAULT_TIMEOUT_IN_SEC);
                CloudGameLoginHandler.init(MRGService.getAppContext(), delay);
            } catch (FacebookException e) {
                // Only a thrown FacebookException counts as an attempt; on the third failure the
                // exception message, or "Unknown error" when empty, is reported and login stops.
                currentTry += 1;
                if (currentTry >= MAX_TRY) {
                    MRGSLog.d(TAG + " login failed: " + e);
                    String msg = e.getMessage();
                    callback.onError(AuthErrors.apiError(MRGSStringUtils.isEmpty(msg) ? "Unknown error" : msg));
                    return;
                } else {
                    MRGSLog.d(TAG + " login failed, step: " + currentTry);
                    MRGSLog.d(TAG + " login failed: " + e);
                }
            }
        }

        // Auth info is captured now, before the user request, and paired with the fetched user;
        // when not logged in, getCurrentUser reports notLoggedIn through the interceptor.
        getCurrentUser(new UserInfoInterceptor(getAuthInfo(), callback));
    }

    @Override
    public void loginWithScopes(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();

        // Forwards to login(scopes, callback), which holds the whole login flow.
        login(scopes, callback);
    }

    @Override
    public void logout() {
        MRGSLog.function();
        // Only logs; the Facebook token and currentUser stay as they are.
        MRGSLog.d(TAG + " logout not supported.");
    }

    @Override
    public void sendGameRequest(@Nullable String title, @Nullable String message, boolean nonUsersOnly, @NonNull games.my.mrgs.authentication.MRGSSocial.GameRequestResultCallback callback) {
        // Sends with no preset recipients by passing an empty list.
        sendGameRequest(title, message, nonUsersOnly, Collections.emptyList(), callback);
    }

    @Override
    public void sendGameRequest(@Nullable String title, @Nullable String message, boolean nonUsersOnly, @Nullable List<String> userIds, @NonNull games.my.mrgs.authentication.MRGSSocial.GameRequestResultCallback callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(callback, "GameRequestResultCallback cannot be null.");

        // The dialog needs a foreground activity; without one the call fails at once with an
        // apiError.
        Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError(AuthErrors.apiError("No activity attached"));
            return;
        }

        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        // A new CallbackManager is created for each call; success yields the recipient ids, cancel
        // maps to canceled, and SDK errors to apiError with their message or "Unknown error".
        gameRequestDialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                callback.onSuccess(result.getRequestRecipients());
            }

            @Override
            public void onCancel() {
                callback.onError(AuthErrors.canceled());
            }

            @Override
            public void onError(FacebookException error) {
                MRGSLog.d("FriendFinderDialog error: " + error);
                String msg = error.getMessage();
                msg = MRGSStringUtils.isEmpty(msg) ? "Unknown error" : msg;
                callback.onError(AuthErrors.apiError(msg));
            }
        });

        // nonUsersOnly true limits the picker to people not yet using the app, false to existing
        // app users.
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .setActionType(GameRequestContent.ActionType.INVITE)
                .setRecipients(userIds)
                .setFilters(nonUsersOnly ? GameRequestContent.Filters.APP_NON_USERS : GameRequestContent.Filters.APP_USERS)
                .build();
        // Results arrive only through the callback registered above, not from this call.
        gameRequestDialog.show(content);
    }

    @Override
    public void setOnExternalLogoutCallback(MRGSAuthentication.ExternalLogoutCallback callback) {
        // Accepted but ignored; the callback is neither stored nor invoked.
        MRGSLog.function();
        MRGSLog.d(TAG + " setOnExternalLogoutCallback not supported.");
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        // Accepted but ignored; the listener is neither stored nor invoked.
        MRGSLog.function();
        MRGSLog.d(TAG + " setOnExternalLogoutListener not supported.");
    }
}
