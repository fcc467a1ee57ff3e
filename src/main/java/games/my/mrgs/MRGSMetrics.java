/*
 * Both addMetric forms start from a body holding the app id and the current user id, add their own
 * fields, and post to /metrics without a callback, so the caller never learns of a failure.
 */
package games.my.mrgs;

import games.my.mrgs.internal.MRGSTransport;

/**
 * Analytics metrics, sent to the SDK server.
 */
public final class MRGSMetrics {
    private MRGSMetrics() {}

    public static void addMetric(int metricType, int colorArgb, int value, int paramId) {
        MRGSMap body = metric();
        body.put("type", metricType);
        body.put("color", colorArgb);
        body.put("value", value);
        body.put("param", paramId);
        MRGSTransport.post("/metrics", body, null);
    }

    public static void addMetric(String name) {
        MRGSMap body = metric();
        body.put("name", name);
        MRGSTransport.post("/metrics", body, null);
    }

    /**
     * Shared by both overloads. The user id is read at call time, so it reflects whoever is signed
     * in then.
     */
    private static MRGSMap metric() {
        MRGSMap body = new MRGSMap();
        body.put("appId", MRGSApplication.getInstance().getAppId());
        body.put("userId", MRGSUsers.getInstance().getCurrentUserId());
        return body;
    }
}
