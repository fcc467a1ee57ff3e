/*
 * Signs the player in with Google sign-in configured for games, and keeps the current account, its
 * auth info and the per-account leaderboards and achievements in step through setAccount. The
 * constructor restores the last signed-in account. login tries a silent sign-in and falls back to
 * the sign-in screen; getAuthInfo renews near expiry with a silent sign-in; logout clears
 * everything. onSignedIn publishes the user to MRGSSocial and builds the Credentials for the login
 * callback.
 */
package games.my.mrgs.authentication.googlegames.internal;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSExternalSDKParams;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSSocial;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.googlegames.MRGSGoogleGames;
import games.my.mrgs.authentication.internal.AuthDiagnostic;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthInfoUtils;
import games.my.mrgs.authentication.internal.AuthUser;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.authentication.internal.MRGSAccessTokenImpl;
import games.my.mrgs.authentication.internal.UserUtils;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Google Play Games sign-in through Google sign-in. The signed-in account is the one Google
 * sign-in remembers; the leaderboards and achievements are made anew for each account, because
 * they keep the account they were made with.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class GoogleGamesImpl extends MRGSGoogleGames {
    /**
     * Used as the social id in the auth info, user, credentials, MRGSSocial calls and logout
     * notifications.
     */
    static final String SOCIAL_ID = "googlegames";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED: the user left the account chooser. */
    private static final int SIGN_IN_CANCELLED = 12501;
    /** Google tokens are valid for one hour. */
    private static final long TOKEN_LIFETIME = TimeUnit.HOURS.toSeconds(1);

    private final MRGSExternalSDKParams.GooglePlayGamesParams params;
    private final GoogleSignInClient client;
    /**
     * Empty when signed out; isLoggedIn and getCurrentUser read only this field.
     */
    @NonNull private Optional<GoogleSignInAccount> account = Optional.empty();
    /**
     * Null exactly when account is empty, because setAccount always sets both together.
     */
    @Nullable private MRGSAuthInfo authInfo;
    /**
     * Replaced on every setAccount, so a reference taken earlier keeps the old account.
     */
    private MRGSLeaderBoards leaderBoards;
    /**
     * Replaced together with leaderBoards for the same reason.
     */
    private MRGSAchievements achievements;
    /**
     * Called only when a renewal in getAuthInfo ends signed out, not on logout().
     */
    @Nullable private MRGSAuthentication.OnExternalLogoutListener logoutListener;

    GoogleGamesImpl(@NonNull MRGSExternalSDKParams.GooglePlayGamesParams params) {
        this.params = params;
        // SIGN_IN selects the plain Google sign-in options; any other setting uses the games
        // sign-in options.
        GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder(
                params.getSignInOptions() == MRGSExternalSDKParams.GooglePlayGamesParams.SignInOptions.SIGN_IN
                        ? GoogleSignInOptions.DEFAULT_SIGN_IN : GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        // TOKEN login asks for an id token and any other login type asks for a server auth code,
        // both for the configured client id. setAccount later reads whichever one was requested.
        if (isTokenLogin()) {
            options.requestIdToken(params.getClientId());
        } else {
            options.requestServerAuthCode(params.getClientId());
        }
        client = GoogleSignIn.getClient(MRGService.getAppContext(), options.build());
        // Restores the account Google sign-in remembers from an earlier run, so isLoggedIn can be
        // true right after construction.
        setAccount(GoogleSignIn.getLastSignedInAccount(MRGService.getAppContext()));
        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).googleGamesInitialized();
    }

    @NonNull
    public static GoogleGamesImpl newInstance(@NonNull MRGSExternalSDKParams.GooglePlayGamesParams params) {
        return new GoogleGamesImpl(params);
    }

    private boolean isTokenLogin() {
        return params.getLoginType() == MRGSExternalSDKParams.GooglePlayGamesParams.LoginType.TOKEN;
    }

    /**
     * The auth info carries the id token or, for a SERVER_AUTH_CODE login, the server auth code.
     */
    private void setAccount(@Nullable GoogleSignInAccount signedIn) {
        account = Optional.ofNullable(signedIn);
        // The expiry counts from when the account is set, not from the token itself: an account
        // set at time t expires at t + 3600.
        authInfo = signedIn == null ? null : new MRGSAuthInfo(SOCIAL_ID,
                isTokenLogin() ? signedIn.getIdToken() : signedIn.getServerAuthCode(), "", MRGS.timeUnix() + TOKEN_LIFETIME);
        // These are rebuilt even on sign-out, with an empty account, so the achievements then
        // report notLoggedIn.
        leaderBoards = new GoogleGamesLeaderBoards(this, account);
        achievements = new GoogleGamesAchievements(account);
    }

    @NonNull
    private MRGSUser currentUser(@NonNull GoogleSignInAccount signedIn) {
        // Only the Google id and display name go into the user.
        return AuthUser.builder(signedIn.getId(), SOCIAL_ID).withFullName(signedIn.getDisplayName()).build();
    }

    private void onSignedIn(@NonNull GoogleSignInAccount signedIn, @NonNull MRGSLoginCallback callback) {
        // setAccount must run first, because authInfo is read below and is set only there.
        setAccount(signedIn);
        MRGSSocial.onLogin(SOCIAL_ID);
        MRGSUser user = currentUser(signedIn);
        Bundle data = UserUtils.toBundle(user, SOCIAL_ID);
        // The bundle gets the user fields plus the auth info fields before it goes to MRGSSocial.
        data.putAll(authInfo.toBundle());
        MRGSSocial.setUserInfo(data);
        Credentials credentials = new Credentials(SOCIAL_ID);
        credentials.setAuthInfo(authInfo);
        credentials.setUserId(user.getUserId());
        credentials.setUser(user);
        callback.onSuccess(credentials);
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSLog.function();
        // Delegates to the renewing getAuthInfo, so the token may arrive only after a silent
        // sign-in.
        getAuthInfo((info, error) -> callback.accept(MRGSAccessTokenImpl.from(info), error));
    }

    @Override
    public MRGSAchievements getAchievements() {
        return achievements;
    }

    @Nullable
    @Override
    public MRGSAuthInfo getAuthInfo() {
        MRGSLog.function();
        // Returns the stored value with no renewal, so it may be close to or past its expiry.
        return authInfo;
    }

    /**
     * An almost expired token is renewed by signing the account in again without any screen. If
     * that fails, the user counts as signed out and the external-logout listener is told.
     */
    @Override
    public void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback) {
        MRGSLog.function();
        if (authInfo == null) {
            callback.accept(null, AuthErrors.notLoggedIn());
        } else if (!AuthInfoUtils.isAlmostExpired(authInfo)) {
            callback.accept(authInfo, null);
        } else {
            // A successful renewal replaces the account, info, leaderboards and achievements; a
            // failed task sets them all to signed out.
            client.silentSignIn().addOnCompleteListener(task -> {
                setAccount(task.isSuccessful() ? task.getResult() : null);
                // The listener runs before the callback, and only when renewal ends signed out.
                if (authInfo == null && logoutListener != null) {
                    logoutListener.onUserLogout(SOCIAL_ID);
                }
                callback.accept(authInfo, authInfo == null ? AuthErrors.notLoggedIn() : null);
            });
        }
    }

    @Override
    public void getCurrentUser(@NonNull MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();
        if (account.isPresent()) {
            callback.onSuccess(currentUser(account.get()));
        } else {
            callback.onError(AuthErrors.notLoggedIn());
        }
    }

    @Override
    public MRGSLeaderBoards getLeaderBoards() {
        return leaderBoards;
    }

    @NonNull
    @Override
    public String getSocialId() {
        return SOCIAL_ID;
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();
        callback.onError(AuthErrors.notSupported("Avatar not supported for Google Games login."));
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        // Both short overloads forward here with the size reordered or as 0 x 0; every path ends
        // in notSupported.
        getUserAvatar(user, 0, 0, callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback, int width, int height) {
        getUserAvatar(user, width, height, callback);
    }

    @Override
    public boolean isLoggedIn() {
        // Depends on the account alone; the auth info may already have expired.
        return account.isPresent();
    }

    /**
     * A remembered account signs in without any screen; otherwise the user picks an account in
     * the Google sign-in screen, started from the current activity.
     */
    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "MRGSLoginCallback cannot be null.");
        // Silent sign-in comes first, so a user who signed in before sees no screen.
        client.silentSignIn().addOnCompleteListener(silent -> {
            if (silent.isSuccessful()) {
                onSignedIn(silent.getResult(), callback);
                return;
            }
            // The activity is looked up only after the silent attempt fails.
            Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError(AuthErrors.activityNotAttached());
                return;
            }
            // The sign-in intent is started through GoogleGamesSignInActivity, with this lambda
            // handling the finished task.
            GoogleGamesSignInActivity.start(activity, client.getSignInIntent(), task -> {
                if (task.isSuccessful()) {
                    onSignedIn(task.getResult(), callback);
                } else if (task.getException() instanceof ApiException
                        && ((ApiException) task.getException()).getStatusCode() == SIGN_IN_CANCELLED) {
                    // Status 12501 maps to canceled; any other failure becomes an apiError
                    // carrying the exception's message.
                    callback.onError(AuthErrors.canceled());
                } else {
                    callback.onError(AuthErrors.apiError("Google sign-in failed: " + task.getException().getMessage()));
                }
            });
        });
    }

    /**
     * Google Games asks for no extra scopes, so the list is not used.
     */
    @Override
    public void login(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback) {
        login(callback);
    }

    @Override
    public void loginWithScopes(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback) {
        // Behaves exactly like login(callback).
        login(callback);
    }

    @Override
    public void logout() {
        MRGSLog.function();
        // The signOut task is not awaited; the local state is cleared at once.
        client.signOut();
        // The logout listener is not told about a logout made through this method.
        setAccount(null);
    }

    @Override
    public void setOnExternalLogoutCallback(@Nullable MRGSAuthentication.ExternalLogoutCallback logoutCallback) {
        // The callback is adapted through a method reference; null clears the listener.
        setOnExternalLogoutListener(logoutCallback != null ? logoutCallback::onUserLogout : null);
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }
}
