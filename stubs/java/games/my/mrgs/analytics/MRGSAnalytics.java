/*
 * Stand-in for the MRGS analytics module: gives its AppsFlyer part.
 */
package games.my.mrgs.analytics;

public class MRGSAnalytics {
    private static final MRGSAnalytics instance = new MRGSAnalytics();
    private final MRGSAppsFlyer appsFlyer = new MRGSAppsFlyer();

    private MRGSAnalytics() {}

    public static MRGSAnalytics getInstance() {
        return instance;
    }

    public MRGSAppsFlyer getAppsFlyer() {
        return appsFlyer;
    }
}
