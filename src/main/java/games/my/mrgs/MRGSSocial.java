/*
 * Each call builds a body, then send adds the app id and posts it to the path for that event.
 * Failures are only logged, and no result reaches the caller.
 */
package games.my.mrgs;

import android.os.Bundle;

import games.my.mrgs.internal.MRGSTransport;

/**
 * Reports the game's social events (logins, the signed-in user's profile, invites, friend counts)
 * to the SDK server.
 */
public final class MRGSSocial {
    private MRGSSocial() {}

    public static void onLogin(String socialId) {
        MRGSMap body = new MRGSMap();
        body.put("socialId", socialId);
        send("/social/login", body);
    }

    public static void setUserInfo(Bundle userInfo) {
        MRGSMap body = new MRGSMap();
        for (String key : userInfo.keySet()) {
            // Each Bundle key becomes a body key that holds the Bundle's value as is.
            body.put(key, userInfo.get(key));
        }
        send("/social/userInfo", body);
    }

    public static void onInvite(String socialId, int count) {
        MRGSMap body = new MRGSMap();
        body.put("socialId", socialId);
        body.put("count", count);
        send("/social/invite", body);
    }

    public static void setFriends(String socialId, int count, Bundle extra) {
        MRGSMap body = new MRGSMap();
        for (String key : extra.keySet()) {
            body.put(key, extra.get(key));
        }
        // These are put after the extra keys, so an extra entry named socialId or count is
        // overwritten.
        body.put("socialId", socialId);
        body.put("count", count);
        send("/social/friends", body);
    }

    private static void send(String path, MRGSMap body) {
        // Put last, so it also replaces any appId key copied from a Bundle.
        body.put("appId", MRGSApplication.getInstance().getAppId());
        MRGSTransport.post(path, body, (answer, error) -> {
            if (error != null) {
                MRGSLog.error("MRGSSocial " + path + " failed: " + error);
            }
        });
    }
}
