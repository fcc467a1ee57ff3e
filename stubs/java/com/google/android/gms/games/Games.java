/*
 * Stand-in for Google Play Games services (the games service is not rebuilt): the game's
 * leaderboards and achievements, as set up in the Play Console, come from
 * stubs/server/google/playgames.json (with other players' scores); the scores and achievement
 * progress of each signed-in player are kept in memory.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Games {
    private static final String CATALOG = "stubs/server/google/playgames.json";
    private static JSONObject catalog;

    private Games() {}

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account.getId());
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account.getId());
    }

    /** The game's leaderboards or achievements (key "leaderboards" or "achievements"). */
    static synchronized JSONArray catalog(String key) {
        if (catalog == null) {
            try {
                catalog = new JSONObject(new String(Files.readAllBytes(Paths.get(CATALOG)), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Play Games setup not readable: " + CATALOG, e);
            }
        }
        return catalog.optJSONArray(key);
    }

    /** The catalog entry with this id, or null. */
    static JSONObject find(String key, String id) {
        JSONArray entries = catalog(key);
        for (int i = 0; i < entries.length(); i++) {
            if (entries.optJSONObject(i).optString("id").equals(id)) {
                return entries.optJSONObject(i);
            }
        }
        return null;
    }
}
