/*
 * Holds one process-wide instance. init replaces it with a new object rather than changing the old
 * one, so getAppId returns null until init runs.
 */
package games.my.mrgs;

/**
 * The MRGS application: the app id given to MRGService.service.
 */
public class MRGSApplication {
    private static volatile MRGSApplication instance = new MRGSApplication(null);

    private final String appId;

    private MRGSApplication(String appId) {
        this.appId = appId;
    }

    static void init(String appId) {
        instance = new MRGSApplication(appId);
    }

    public static MRGSApplication getInstance() {
        return instance;
    }

    public String getAppId() {
        return appId;
    }
}
