/*
 * Wraps the Play Games AchievementsClient for the one account given at construction. Every call
 * first runs unavailable(); if that returns an error, the callback gets it and no client is made.
 * Otherwise client() builds a fresh AchievementsClient from the current activity, and the task's
 * outcome is mapped to onSuccess or to an apiError. The four per-id actions share act, while
 * getList and showAll do the same check themselves.
 */
package games.my.mrgs.authentication.googlegames.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play Games implementation of the achievements API, for the account it was made with.
 * Without that account or a current activity a call reports notLoggedIn or activityNotAttached
 * through its callback.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GoogleGamesAchievements implements MRGSAchievements {
    /** Request code of the achievements screen. */
    static final int ACHIEVEMENTS_REQUEST_CODE = 3;

    /**
     * Fixed at construction; GoogleGamesImpl builds a new instance whenever its account changes.
     */
    @NonNull
    private final Optional<GoogleSignInAccount> signInAccount;

    GoogleGamesAchievements(@NonNull Optional<GoogleSignInAccount> signInAccount) {
        this.signInAccount = signInAccount;
    }

    /**
     * Null means both the account and a current activity are present. The account is checked
     * first, so when both are missing the error is notLoggedIn.
     */
    @Nullable
    private MRGSError unavailable() {
        if (!signInAccount.isPresent()) {
            return AuthErrors.notLoggedIn();
        }
        return MRGService.getInstance().getCurrentActivity() == null ? AuthErrors.activityNotAttached() : null;
    }

    /**
     * Call this only after unavailable() returned null: it uses both the current activity and the
     * account's value.
     */
    @NonNull
    private AchievementsClient client() {
        return Games.getAchievementsClient(MRGService.getInstance().getCurrentActivity(), signInAccount.get());
    }

    /** Runs the action once the checks pass, and reports its outcome for the achievement id. */
    private <T> void act(@NonNull String achievementId, @NonNull MRGSAchievementCallback callback, @NonNull ClientCall<T> action) {
        MRGSError error = unavailable();
        if (error != null) {
            callback.onError(achievementId, error);
            return;
        }
        // Only whether the task succeeded matters; its result value is ignored. The callback is
        // always given the same achievement id the caller passed.
        action.call(client()).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                callback.onSuccess(achievementId);
            } else {
                // String.valueOf turns a null exception message into the text null instead of
                // throwing.
                callback.onError(achievementId, AuthErrors.apiError(String.valueOf(task.getException().getMessage())));
            }
        });
    }

    /**
     * Lets act run any client call, whatever the result type of the Task it returns.
     */
    private interface ClientCall<T> {
        Task<T> call(AchievementsClient client);
    }

    @Override
    public void unlock(@NonNull String achievementId, @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();
        act(achievementId, callback, client -> client.unlockImmediate(achievementId));
    }

    @Override
    public void reveal(@NonNull String achievementId, @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();
        act(achievementId, callback, client -> client.revealImmediate(achievementId));
    }

    @Override
    public void increment(@NonNull String achievementId, int steps, @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();
        // steps is passed to the client as given.
        act(achievementId, callback, client -> client.incrementImmediate(achievementId, steps));
    }

    @Override
    public void setSteps(@NonNull String achievementId, int steps, @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();
        act(achievementId, callback, client -> client.setStepsImmediate(achievementId, steps));
    }

    @Override
    public void getList(boolean forceReload, @NonNull MRGSAchievementListCallback callback) {
        MRGSLog.function();
        MRGSError error = unavailable();
        if (error != null) {
            callback.onError(error);
            return;
        }
        // forceReload true asks the client to load from the server instead of its cached data.
        client().load(forceReload).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                // The task's exception is not passed on, so every load failure gives this same
                // message.
                callback.onError(AuthErrors.apiError("Couldn't load achievements."));
                return;
            }
            // Each buffer entry is copied into a GoogleGamesAchievement; for example, a buffer of
            // 3 gives a list of 3 in buffer order.
            AchievementBuffer buffer = task.getResult().get();
            List<MRGSAchievement> list = new ArrayList<>(buffer.getCount());
            for (int i = 0; i < buffer.getCount(); i++) {
                list.add(new GoogleGamesAchievement(buffer.get(i)));
            }
            callback.onSuccess(list);
        });
    }

    /** onSuccess means the achievements screen was launched. */
    @Override
    public void showAll(@NonNull MRGSShowAchievementsCallback callback) {
        MRGSLog.function();
        MRGSError error = unavailable();
        if (error != null) {
            callback.onError(error);
            return;
        }
        // The activity is captured before the async call, so the screen starts from the activity
        // that was current when showAll was called.
        Activity activity = MRGService.getInstance().getCurrentActivity();
        client().getAchievementsIntent()
                .addOnSuccessListener(intent -> {
                    // The screen's result comes back to that activity's onActivityResult under
                    // ACHIEVEMENTS_REQUEST_CODE.
                    activity.startActivityForResult(intent, ACHIEVEMENTS_REQUEST_CODE);
                    callback.onSuccess();
                })
                .addOnFailureListener(e -> callback.onError(AuthErrors.apiError("GoogleGamesAchievements showAll error: " + e.getMessage())));
    }
}
