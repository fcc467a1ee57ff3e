/*
 * Builds a body with the app id, the current user id and the exception name, adds details only
 * when they are non-null, and posts it to /crashReports with no callback, so the outcome is never
 * observed.
 */
package games.my.mrgs;

import games.my.mrgs.internal.MRGSTransport;

/**
 * Handled exceptions that the game reports, sent to the SDK server.
 */
public final class MRGSCrashReports {
    private MRGSCrashReports() {}

    public static void sendHandleException(String name) {
        sendHandleException(name, null);
    }

    public static void sendHandleException(String name, String details) {
        MRGSMap body = new MRGSMap();
        body.put("appId", MRGSApplication.getInstance().getAppId());
        body.put("userId", MRGSUsers.getInstance().getCurrentUserId());
        body.put("name", name);
        if (details != null) {
            body.put("details", details);
        }
        MRGSTransport.post("/crashReports", body, null);
    }
}
