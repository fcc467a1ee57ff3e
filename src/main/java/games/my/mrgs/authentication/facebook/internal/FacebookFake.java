/*
 * Implements every MRGSFacebook operation as a no-op that writes the calling function and a fixed
 * not-initialized message to the debug log. No callback passed in is ever called, and methods with
 * a result return fixed values: null for getAuthInfo, false for isLoggedIn and "facebook" for
 * getSocialId. FacebookWrapper holds an instance of this class as its delegate until setBase
 * replaces it, so calls made before then land here. The class keeps no state, so one instance
 * serves any number of calls.
 */
package games.my.mrgs.authentication.facebook.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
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
final class FacebookFake extends MRGSFacebook {

    /**
     * Logged at debug level by every method below, after MRGSLog.function has recorded which
     * method was called.
     */
    private static final String ERROR_MESSAGE = "MRGSFacebook wasn't initialized.";

    private void printInitializationProblem() {
        MRGSLog.d(ERROR_MESSAGE);
    }

    @Override
    public void deleteGameRequest(@NonNull String requestId, @NonNull MRGSSocial.GameRequestDeleteCallback gameRequestDeleteCallback) {
        // Each override follows the same two steps: record the method, then log the message.
        // requestId and the callback are ignored, so no deletion result is ever reported.
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSLog.function();
        // The callback receives neither a token nor an MRGSError, so code waiting on it gets no
        // answer from this object.
        printInitializationProblem();
    }

    @Nullable
    @Override
    public MRGSAuthInfo getAuthInfo() {
        MRGSLog.function();
        printInitializationProblem();
        // Null is the only result here, which fits the @Nullable contract of the synchronous
        // getAuthInfo.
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

    @Override
    public void getFriends(@NonNull MRGSSocial.FriendsCallback friendsCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getGameRequests(@NonNull MRGSSocial.GameRequestCallback gameRequestCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @NonNull
    @Override
    public String getSocialId() {
        MRGSLog.function();
        printInitializationProblem();
        // Returns the same "facebook" id that FacebookUtils.parseUser passes to AuthUser.builder,
        // so the social id stays constant whether or not setup has run.
        return "facebook";
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback avatarCallback) {
        MRGSLog.function();
        // None of the three getUserAvatar overloads builds a URL or calls avatarCallback, and
        // width and height are ignored.
        printInitializationProblem();
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback avatarCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback avatarCallback, int width, int height) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getUserWithId(@NonNull String id, @NonNull MRGSAuthentication.UserCallback userCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getUsersWithId(@NonNull List<String> ids, @NonNull MRGSSocial.FriendsCallback friendsCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();
        printInitializationProblem();
        // False lets callers treat the uninitialized state as logged out.
        return false;
    }

    @Override
    public void login(@NonNull MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        // loginCallback is never invoked, here or in the two scoped login variants below.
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
        // There is nothing to clear, since the class holds no session; only the log lines are
        // written.
        printInitializationProblem();
    }

    @Override
    public void sendGameRequest(@Nullable String title, @Nullable String message, boolean candOnce, @NonNull MRGSSocial.GameRequestResultCallback resultCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void sendGameRequest(@Nullable String title, @Nullable String message, boolean candOnce, List<String> ids, @NonNull MRGSSocial.GameRequestResultCallback resultCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void setOnExternalLogoutCallback(@Nullable MRGSAuthentication.ExternalLogoutCallback callback) {
        MRGSLog.function();
        // The callback is dropped, not stored anywhere.
        printInitializationProblem();
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        MRGSLog.function();
        printInitializationProblem();
    }
}
