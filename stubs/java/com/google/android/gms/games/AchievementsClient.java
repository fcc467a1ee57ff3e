/*
 * Stand-in for Google Play Games services' AchievementsClient (see Games): each player's state
 * and steps of the game's achievements; an achievement with "steps" in its setup is unlocked when
 * its steps are done, a "hidden" one starts hidden.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AchievementsClient {
    static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
    static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;
    /** Player id to achievement id to {state, steps done}. */
    private static final Map<String, Map<String, int[]>> progress = new HashMap<>();

    private final String playerId;

    AchievementsClient(String playerId) {
        this.playerId = playerId;
    }

    public Task<Void> unlockImmediate(String achievementId) {
        int[] state = state(achievementId);
        if (state == null) {
            return unknown(achievementId);
        }
        state[0] = Achievement.STATE_UNLOCKED;
        state[1] = Games.find("achievements", achievementId).optInt("steps");
        return Tasks.forResult(null);
    }

    public Task<Void> revealImmediate(String achievementId) {
        int[] state = state(achievementId);
        if (state == null) {
            return unknown(achievementId);
        }
        state[0] = Math.min(state[0], Achievement.STATE_REVEALED);
        return Tasks.forResult(null);
    }

    /** The result tells whether these steps unlocked it. */
    public Task<Boolean> incrementImmediate(String achievementId, int numSteps) {
        int[] state = state(achievementId);
        return state == null ? unknown(achievementId) : setSteps(achievementId, state, state[1] + numSteps);
    }

    /** Steps never go back: fewer steps than done so far change nothing. */
    public Task<Boolean> setStepsImmediate(String achievementId, int numSteps) {
        int[] state = state(achievementId);
        return state == null ? unknown(achievementId) : setSteps(achievementId, state, Math.max(state[1], numSteps));
    }

    /**
     * forceReload is ignored here: the list is always built fresh from the in-memory progress,
     * with no cached copy to reuse.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        JSONArray entries = Games.catalog("achievements");
        List<Achievement> list = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            final JSONObject setup = entries.optJSONObject(i);
            final int[] state = state(setup.optString("id")).clone();
            list.add(new Achievement() {
                @Override
                public String getAchievementId() {
                    return setup.optString("id");
                }

                @Override
                public String getName() {
                    return setup.optString("name");
                }

                @Override
                public int getState() {
                    return state[0];
                }

                @Override
                public int getCurrentSteps() {
                    return state[1];
                }

                @Override
                public int getTotalSteps() {
                    return setup.optInt("steps");
                }
            });
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(list)));
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    private static Task<Boolean> setSteps(String achievementId, int[] state, int steps) {
        int total = Games.find("achievements", achievementId).optInt("steps");
        if (total == 0) {
            return Tasks.forException(new ApiException(STATUS_ACHIEVEMENT_NOT_INCREMENTAL, "Achievement " + achievementId + " has no steps"));
        }
        boolean unlocks = state[0] != Achievement.STATE_UNLOCKED && steps >= total;
        state[1] = Math.min(steps, total);
        state[0] = state[1] == total ? Achievement.STATE_UNLOCKED : Math.min(state[0], Achievement.STATE_REVEALED);
        return Tasks.forResult(unlocks);
    }

    private static <T> Task<T> unknown(String achievementId) {
        return Tasks.forException(new ApiException(STATUS_ACHIEVEMENT_UNKNOWN, "Unknown achievement " + achievementId));
    }

    /** The player's {state, steps} of an achievement, null for an unknown one. */
    private synchronized int[] state(String achievementId) {
        JSONObject setup = Games.find("achievements", achievementId);
        if (setup == null) {
            return null;
        }
        Map<String, int[]> own = progress.computeIfAbsent(playerId, id -> new HashMap<>());
        return own.computeIfAbsent(achievementId, id -> new int[] {
                setup.optBoolean("hidden") ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED, 0});
    }
}
