/*
 * Stands in for MRGSGoogleGames before the real implementation is in place, so that calls made too
 * early log instead of crashing. Each method logs the call and the not-initialized message, then
 * either returns a fixed value (false, null, the googlegames id or account-less leaderboards) or
 * returns nothing.
 */
package games.my.mrgs.authentication.googlegames.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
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
import games.my.mrgs.utils.optional.Optional;

import java.util.List;

/**
 * Null object used until a real implementation is set. Every call only logs that the module was
 * not initialized. No callback is ever invoked, so callers waiting on one get no answer; it has no
 * achievements (null), and the leaderboards it gives answer every call with the notLoggedIn error.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GoogleGamesFake extends MRGSGoogleGames {

    /**
     * This is logged at debug level on every call, so it appears once for each early use of the
     * module.
     */
    private static final String ERROR_MESSAGE = "MRGSGoogleGames wasn't initialized.";

    private void printInitializationProblem() {
        MRGSLog.d(ERROR_MESSAGE);
    }

    @Nullable
    @Override
    public MRGSAchievements getAchievements() {
        // Callers must check for null before using the result.
        MRGSLog.function();
        printInitializationProblem();
        return null;
    }

    @Override
    public MRGSLeaderBoards getLeaderBoards() {
        MRGSLog.function();
        printInitializationProblem();
        // A new GoogleGamesLeaderBoards is made on every call, holding this fake and an empty
        // account.
        return new GoogleGamesLeaderBoards(this, Optional.empty());
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Nullable
    @Override
    public MRGSAuthInfo getAuthInfo() {
        // Returns null, the same value the real implementation gives when nobody is signed in.
        MRGSLog.function();
        printInitializationProblem();
        return null;
    }

    @Override
    public void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getCurrentUser(@NonNull MRGSAuthentication.UserCallback userCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @NonNull
    @Override
    public String getSocialId() {
        MRGSLog.function();
        printInitializationProblem();
        // Matches GoogleGamesImpl.SOCIAL_ID, so code keyed on the social id sees the same value
        // before and after initialization.
        return "googlegames";
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback, int width, int height) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();
        printInitializationProblem();
        // false keeps callers on their signed-out path.
        return false;
    }

    @Override
    public void login(@NonNull MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        // No sign-in attempt is made and no screen is shown.
        printInitializationProblem();
    }

    @Override
    public void login(@Nullable List<String> scopes, @NonNull MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void loginWithScopes(@Nullable List<String> scopes, @NonNull MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void logout() {
        MRGSLog.function();
        // There is no account, so there is nothing to sign out.
        printInitializationProblem();
    }

    @Override
    public void setOnExternalLogoutCallback(@Nullable MRGSAuthentication.ExternalLogoutCallback callback) {
        MRGSLog.function();
        // The callback is not stored here, so it has to be set again on the real implementation.
        printInitializationProblem();
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        MRGSLog.function();
        // The listener is not stored either, so it has to be set again on the real implementation.
        printInitializationProblem();
    }
}
