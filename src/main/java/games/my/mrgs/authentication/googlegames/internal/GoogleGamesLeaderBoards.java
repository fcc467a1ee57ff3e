/*
 * Implements the leaderboard operations for Google Play Games by building a LeaderboardsClient
 * from the current activity and the signed-in Google account for each request, then reporting the
 * outcome through the caller's callback. Each public method that reaches the service first checks
 * that an account is present and that an activity is attached, and reports notLoggedIn or
 * activityNotAttached otherwise. Score queries also resolve the current user through the
 * authentication object, so that every returned GoogleGamesScore carries that user. Score buffers
 * returned by queries are remembered per leaderboard ID, and getMoreScores pages from that
 * remembered buffer, so it only returns data after an earlier query has stored one.
 */
package games.my.mrgs.authentication.googlegames.internal;

import android.app.Activity;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSScore;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GoogleGamesLeaderBoards implements MRGSLeaderBoards {

    /**
     * Request code given to startActivityForResult for both the single-leaderboard screen and the
     * all-leaderboards screen, so both screens come back to the activity with the same code.
     */
    static final int LEADERBOARD_REQUEST_CODE = 2;

    /**
     * Source of the current user. Score queries ask it for the user before loading scores and
     * attach that user to every score they return.
     */
    @NonNull
    private final MRGSAuthentication authentication;
    /**
     * Last non-empty score buffer for each leaderboard ID. getMRGSScores writes it and
     * getMoreScores reads it as the paging cursor; an empty result removes the entry.
     */
    @NonNull
    private final HashMap<String, LeaderboardScoreBuffer> prevResult;
    /**
     * Signed-in Google account, fixed at construction. When absent, every method that reaches the
     * service reports notLoggedIn; when present, it is used to build each LeaderboardsClient.
     */
    @NonNull
    private final Optional<GoogleSignInAccount> signInAccount;

    /**
     * signInAccount is final, so this instance keeps the sign-in state it was created with, and it
     * starts with no remembered score buffers.
     */
    GoogleGamesLeaderBoards(@NonNull MRGSAuthentication authentication, @NonNull Optional<GoogleSignInAccount> signInAccount) {
        this.authentication = authentication;
        this.signInAccount = signInAccount;
        this.prevResult = new HashMap<>();
    }

    /**
     * Wraps each entry of the buffer in a GoogleGamesScore tagged with the leaderboard ID and
     * user, and updates prevResult as a side effect. For example, a buffer of 10 entries yields 10
     * scores and replaces the stored cursor for that ID. A buffer of 0 entries yields an empty
     * list and deletes the cursor, so a later getMoreScores for that ID returns an empty list.
     */
    @NonNull
    private List<MRGSScore> getMRGSScores(@NonNull String leaderboardId, @NonNull LeaderboardScoreBuffer data, @NonNull MRGSUser user) {
        ArrayList<MRGSScore> list = new ArrayList<>(data.getCount());
        if (data.getCount() == 0) {
            prevResult.remove(leaderboardId);
        } else {
            for (int i = 0; i < data.getCount(); i++) {
                list.add(new GoogleGamesScore(leaderboardId, data.get(i), user));
            }
            prevResult.put(leaderboardId, data);
        }
        return list;
    }

    /**
     * Logged-in state is judged only by whether an account was supplied at construction; the
     * service is not asked.
     */
    private boolean isNotLoggedIn() {
        return !signInAccount.isPresent();
    }

    @Override
    public void getCurrentPlayerScore(@NonNull final MRGSLeaderboard leaderboard, final int timeSpan, final int collection, @NonNull MRGSGetScoreCallback callback) {
        MRGSLog.function();
        // Delegates to the string overload with the leaderboard's ID, so the checks and the
        // loading happen only there.
        getCurrentPlayerScore(leaderboard.getLeaderboardId(), timeSpan, collection, callback);
    }

    @Override
    public void getCurrentPlayerScore(@NonNull final String leaderboardId, final int timeSpan, final int collection, @NonNull final MRGSGetScoreCallback callback) {
        // Login is checked first, then the activity. Each failure is reported synchronously and
        // stops before any service call. The score load starts only inside the user callback,
        // because each GoogleGamesScore needs the user.
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "leaderboardId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSGetScoreCallback cannot be null.");

        if (isNotLoggedIn()) {
            callback.onError(leaderboardId, AuthErrors.notLoggedIn());
            return;
        }
        final Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError(leaderboardId, AuthErrors.activityNotAttached());
            return;
        }

        // A failure to resolve the user is passed on unchanged, tagged with the requested
        // leaderboard ID.
        authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
            @Override
            public void onSuccess(@NonNull final MRGSUser user) {
                Games.getLeaderboardsClient(activity, signInAccount.get())
                        .loadCurrentPlayerLeaderboardScore(leaderboardId, timeSpan, collection)
                        .addOnCompleteListener(task -> {
                            if (!task.isSuccessful()) {
                                // Default message, kept when the task has no exception or the
                                // exception has no message. Otherwise the exception's message
                                // replaces it and the exception is logged.
                                String errorMessage = "getLeaderboardsClient, failed: Couldn't retrieve LeaderboardScore";
                                // Anything thrown while reading the exception is only logged, so
                                // the callback is still reached with the default message.
                                try {
                                    Exception exp = task.getException();
                                    if (exp != null && exp.getMessage() != null) {
                                        errorMessage = exp.getMessage();
                                        MRGSLog.error("MRGSGoogleGames getCurrentPlayerScore: " + exp);
                                    }
                                } catch (Throwable t) {
                                    MRGSLog.error("MRGSGoogleGames getCurrentPlayerScore: " + t);
                                }
                                callback.onError(leaderboardId, AuthErrors.apiError(errorMessage));
                            } else {
                                // A successful task can still carry no score object; that case is
                                // reported as an API error, not as success.
                                LeaderboardScore data = task.getResult().get();
                                if (data != null) {
                                    callback.onSuccess(new GoogleGamesScore(leaderboardId, data, user));
                                } else {
                                    callback.onError(leaderboardId, AuthErrors.apiError("MRGSGoogleGames getCurrentPlayerScore, failed: LeaderboardScore is null"));
                                }
                            }
                        });
            }

            @Override
            public void onError(@NonNull MRGSError error) {
                callback.onError(leaderboardId, error);
            }
        });
    }

    @Override
    public void getList(final boolean forceReload, @NonNull final MRGSLeaderboardListCallback callback) {
        // Loads metadata for every leaderboard and passes forceReload to the service. Unlike the
        // score queries, it does not resolve a user and does not touch prevResult.
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "MRGSLeaderboardListCallback cannot be null.");

        if (isNotLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }
        Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError(AuthErrors.activityNotAttached());
            return;
        }

        Games.getLeaderboardsClient(activity, signInAccount.get())
                .loadLeaderboardMetadata(forceReload)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        callback.onError(AuthErrors.apiError("Couldn't get leaderboards list."));
                        return;
                    }
                    // The task result wraps the buffer, and that buffer can be null; a null buffer
                    // is reported as an error.
                    LeaderboardBuffer bufferResult = task.getResult().get();
                    if (bufferResult == null) {
                        callback.onError(AuthErrors.apiError("LeaderboardBuffer is null."));
                    } else {
                        // Each entry must be converted before the buffer is released below. An
                        // empty buffer produces an empty list, which is still reported as success.
                        List<MRGSLeaderboard> data = new ArrayList<>(bufferResult.getCount());
                        for (int i = 0; i < bufferResult.getCount(); i++) {
                            Leaderboard entry = bufferResult.get(i);
                            data.add(new GoogleGamesLeaderBoard(entry));
                        }
                        // Each leaderboard has copied its values, so the buffer is not needed.
                        bufferResult.release();
                        callback.onSuccess(data);
                    }
                });
    }

    @Override
    public void getMoreScores(@NonNull final String leaderboardId, @IntRange(from = 1, to = 25) final int maxResults, final int pageDirection, @NonNull final MRGSGetScoreListCallback callback) {
        // Pages onward from the buffer remembered for this leaderboard. maxResults is annotated to
        // the range 1 to 25, and pageDirection is passed to the service unchanged.
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "leaderboardId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSGetScoreListCallback cannot be null.");

        if (isNotLoggedIn()) {
            callback.onError(leaderboardId, AuthErrors.notLoggedIn());
            return;
        }
        final Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError(leaderboardId, AuthErrors.activityNotAttached());
            return;
        }

        authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
            @Override
            public void onSuccess(@NonNull final MRGSUser user) {
                // No stored buffer means that no earlier query stored entries for this ID, or that
                // the last page was empty. That case returns an empty list as success without
                // contacting the service.
                LeaderboardScoreBuffer leaderboardScoreBuffer = prevResult.get(leaderboardId);
                if (leaderboardScoreBuffer == null) {
                    callback.onSuccess(Collections.emptyList());
                    return;
                }
                Games.getLeaderboardsClient(activity, signInAccount.get())
                        .loadMoreScores(leaderboardScoreBuffer, maxResults, pageDirection)
                        .addOnCompleteListener(task -> {
                            if (!task.isSuccessful()) {
                                callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
                                return;
                            }
                            // The new page goes through getMRGSScores, which replaces the stored
                            // buffer, so the next call continues from this page.
                            LeaderboardsClient.LeaderboardScores results = task.getResult().get();
                            if (results != null) {
                                callback.onSuccess(getMRGSScores(leaderboardId, results.getScores(), user));
                            } else {
                                callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
                            }
                        });
            }

            @Override
            public void onError(@NonNull MRGSError error) {
                callback.onError(leaderboardId, error);
            }
        });
    }

    @Override
    public void getPlayerCenteredScores(@NonNull final MRGSLeaderboard leaderboard, final int timeSpan, final int collection, final int maxResults, final boolean forceReload, @NonNull final MRGSGetScoreListCallback callback) {
        MRGSLog.function();
        getPlayerCenteredScores(leaderboard.getLeaderboardId(), timeSpan, collection, maxResults, forceReload, callback);
    }

    @Override
    public void getPlayerCenteredScores(@NonNull final String leaderboardId, final int timeSpan, final int collection, final int maxResults, final boolean forceReload, @NonNull final MRGSGetScoreListCallback callback) {
        // Loads the scores around the current player's position. It follows the same login,
        // activity and user steps as getCurrentPlayerScore. The returned buffer becomes the paging
        // cursor for getMoreScores on this leaderboard.
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "leaderboardId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSGetScoreListCallback cannot be null.");

        if (isNotLoggedIn()) {
            callback.onError(leaderboardId, AuthErrors.notLoggedIn());
            return;
        }
        final Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError(leaderboardId, AuthErrors.activityNotAttached());
            return;
        }

        authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
            @Override
            public void onSuccess(@NonNull final MRGSUser user) {
                Games.getLeaderboardsClient(activity, signInAccount.get())
                        .loadPlayerCenteredScores(leaderboardId, timeSpan, collection, maxResults, forceReload)
                        .addOnCompleteListener(task -> {
                            if (!task.isSuccessful()) {
                                callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
                                return;
                            }
                            // A null result on a successful task is reported with the same message
                            // as a failed task, so callers cannot tell the two apart.
                            LeaderboardsClient.LeaderboardScores results = task.getResult().get();
                            if (results != null) {
                                callback.onSuccess(getMRGSScores(leaderboardId, results.getScores(), user));
                            } else {
                                callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
                            }
                        });
            }

            @Override
            public void onError(@NonNull MRGSError error) {
                callback.onError(leaderboardId, error);
            }
        });
    }

    @Override
    public void getTopScores(@NonNull final MRGSLeaderboard leaderboard, final int timeSpan, final int collection, @IntRange(from = 1, to = 25) final int maxResults, final boolean forceReload, @NonNull final MRGSGetScoreListCallback callback) {
        MRGSLog.function();
        getTopScores(leaderboard.getLeaderboardId(), timeSpan, collection, maxResults, forceReload, callback);
    }

    @Override
    public void getTopScores(@NonNull final String leaderboardId, final int timeSpan, final int collection, @IntRange(from = 1, to = 25) final int maxResults, final boolean forceReload, @NonNull final MRGSGetScoreListCallback callback) {
        // Loads up to maxResults scores from the top of the leaderboard for the given time span
        // and collection. The buffer is stored through getMRGSScores, so getMoreScores can
        // continue from it.
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "leaderboardId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSGetScoreListCallback cannot be null.");

        if (isNotLoggedIn()) {
            callback.onError(leaderboardId, AuthErrors.notLoggedIn());
            return;
        }
        final Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError(leaderboardId, AuthErrors.activityNotAttached());
            return;
        }
        authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
            @Override
            public void onSuccess(@NonNull final MRGSUser user) {
                Games.getLeaderboardsClient(activity, signInAccount.get())
                        .loadTopScores(leaderboardId, timeSpan, collection, maxResults, forceReload)
                        .addOnCompleteListener(task -> {
                            if (!task.isSuccessful()) {
                                callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
                                return;
                            }
                            // An empty top list clears any cursor left by an earlier query for
                            // this ID.
                            LeaderboardsClient.LeaderboardScores results = task.getResult().get();
                            if (results != null) {
                                callback.onSuccess(getMRGSScores(leaderboardId, results.getScores(), user));
                            } else {
                                callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
                            }
                        });
            }

            @Override
            public void onError(@NonNull MRGSError error) {
                callback.onError(leaderboardId, error);
            }
        });
    }

    @Override
    public void show(@NonNull MRGSLeaderboard leaderboard, @NonNull MRGSShowLeaderboardCallback callback) {
        MRGSLog.function();
        show(leaderboard.getLeaderboardId(), callback);
    }

    @Override
    public void show(@NonNull final String leaderboardId, @NonNull final MRGSShowLeaderboardCallback callback) {
        // Fetches the intent for this leaderboard's screen and launches it from the current
        // activity. Success is reported as soon as the activity is started, not when the user
        // leaves the screen. Service failures are reported with an empty leaderboard ID.
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "leaderboardId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSShowLeaderboardCallback cannot be null.");

        if (isNotLoggedIn()) {
            callback.onError(leaderboardId, AuthErrors.notLoggedIn());
            return;
        }
        final Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError(leaderboardId, AuthErrors.activityNotAttached());
            return;
        }
        Games.getLeaderboardsClient(activity, signInAccount.get())
                .getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(intent -> {
                    // The activity that was current when the call started launches the screen, and
                    // the screen's result reaches that activity with LEADERBOARD_REQUEST_CODE.
                    activity.startActivityForResult(intent, LEADERBOARD_REQUEST_CODE);
                    callback.onSuccess();
                })
                .addOnFailureListener(e -> callback.onError("", AuthErrors.apiError("GoogleGamesLeaderBoards showAll error: " + e.getMessage())));
    }

    @Override
    public void showAll(@NonNull final MRGSShowLeaderboardCallback callback) {
        // Follows the same flow as show, but for the screen that lists all leaderboards. No single
        // leaderboard is involved, so every error carries an empty ID.
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "MRGSShowLeaderboardCallback cannot be null.");

        if (isNotLoggedIn()) {
            callback.onError("", AuthErrors.notLoggedIn());
            return;
        }
        final Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError("", AuthErrors.activityNotAttached());
            return;
        }

        Games.getLeaderboardsClient(activity, signInAccount.get())
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(intent -> {
                    activity.startActivityForResult(intent, LEADERBOARD_REQUEST_CODE);
                    callback.onSuccess();
                })
                .addOnFailureListener(e -> callback.onError("", AuthErrors.apiError("GoogleGamesLeaderBoards showAll error: " + e.getMessage())));
    }

    @Override
    public void submitScore(@NonNull MRGSLeaderboard leaderboard, long score, @NonNull MRGSSubmitScoreCallback callback) {
        MRGSLog.function();
        submitScore(leaderboard.getLeaderboardId(), score, callback);
    }

    @Override
    public void submitScore(@NonNull String leaderboardId, long score, @NonNull MRGSSubmitScoreCallback callback) {
        // LeaderboardsClient.submitScore returns nothing. Success is therefore reported right
        // after the request is handed to the client, echoing the same ID and score, and not after
        // the service confirms it.
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "leaderboardId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSSubmitScoreCallback cannot be null.");

        if (isNotLoggedIn()) {
            callback.onError(leaderboardId, AuthErrors.notLoggedIn());
            return;
        }
        final Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError(leaderboardId, AuthErrors.activityNotAttached());
            return;
        }

        Games.getLeaderboardsClient(activity, signInAccount.get()).submitScore(leaderboardId, score);
        callback.onSuccess(leaderboardId, score);
    }
}
