package games.my.mrgs;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.internal.MRGSTransport;

/**
 * The game's current user as the SDK knows it: the id is kept across restarts, and cheater marks
 * for it are sent to the SDK server.
 */
public class MRGSUsers {
    private static final String PREFERENCES = "mrgs_users";
    private static final String CURRENT_USER_ID = "currentUserId";
    private static final MRGSUsers instance = new MRGSUsers();

    private MRGSUsers() {}

    public static MRGSUsers getInstance() {
        return instance;
    }

    private static SharedPreferences preferences() {
        return MRGService.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setUserId(String userId) {
        preferences().edit().putString(CURRENT_USER_ID, userId).apply();
    }

    public void logoutCurrentUser() {
        preferences().edit().remove(CURRENT_USER_ID).apply();
    }

    /** The current user's id, or null when no user is set. */
    public String getCurrentUserId() {
        return preferences().getString(CURRENT_USER_ID, null);
    }

    public void markUserAsCheater(int id, int isCheater) {
        markUserAsCheater(id, isCheater, null);
    }

    public void markUserAsCheater(int id, int isCheater, String comment) {
        MRGSMap body = new MRGSMap();
        body.put("appId", MRGSApplication.getInstance().getAppId());
        body.put("userId", getCurrentUserId());
        body.put("id", id);
        body.put("isCheater", isCheater);
        if (comment != null) {
            body.put("comment", comment);
        }
        MRGSTransport.post("/cheaters", body, null);
    }
}
