package games.my.mrgs.authentication.googlegames.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.gms.games.achievement.Achievement;

import games.my.mrgs.authentication.MRGSAchievements;

/**
 * One Play Games achievement with the player's progress. Its values are copied, since the buffer
 * it comes from may be released. State is 0 unlocked, 1 revealed or 2 hidden; an achievement
 * without steps has 0 total steps.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GoogleGamesAchievement implements MRGSAchievements.MRGSAchievement {
    private final String achievementId;
    private final String name;
    private final int state;
    private final int currentSteps;
    private final int totalSteps;

    GoogleGamesAchievement(@NonNull Achievement achievement) {
        achievementId = achievement.getAchievementId();
        name = achievement.getName();
        state = achievement.getState();
        currentSteps = achievement.getCurrentSteps();
        totalSteps = achievement.getTotalSteps();
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSAchievement{achievementId='" + achievementId + "', name='" + name + "', state=" + state
                + ", steps=" + currentSteps + "/" + totalSteps + "}";
    }
}
