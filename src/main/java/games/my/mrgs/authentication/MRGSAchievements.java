/*
 * Declares the achievement calls; none returns a value, so every result arrives later through one
 * of the nested callback interfaces.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

import java.util.List;

/**
 * The game's achievements for the signed-in player.
 */
public interface MRGSAchievements {
    void unlock(@NonNull String achievementId, @NonNull MRGSAchievementCallback callback);

    void reveal(@NonNull String achievementId, @NonNull MRGSAchievementCallback callback);

    void increment(@NonNull String achievementId, int steps, @NonNull MRGSAchievementCallback callback);

    void setSteps(@NonNull String achievementId, int steps, @NonNull MRGSAchievementCallback callback);

    void getList(boolean forceReload, @NonNull MRGSAchievementListCallback callback);

    void showAll(@NonNull MRGSShowAchievementsCallback callback);

    /**
     * One achievement and the player's progress in it.
     */
    interface MRGSAchievement {
    }

    /**
     * Both outcomes carry the achievement id, so one callback object can tell apart the answers to
     * several unlock, reveal, increment or setSteps calls that are pending at once.
     */
    interface MRGSAchievementCallback {
        void onSuccess(@NonNull String achievementId);

        void onError(@NonNull String achievementId, @NonNull MRGSError error);
    }

    interface MRGSAchievementListCallback {
        void onSuccess(@NonNull List<MRGSAchievement> achievements);

        void onError(@NonNull MRGSError error);
    }

    interface MRGSShowAchievementsCallback {
        void onSuccess();

        void onError(@NonNull MRGSError error);
    }
}
