/*
 * Stand-in for the MRGS AppsFlyer integration: each event is recorded in the log under the tag
 * "MRGSAnalytics" as "AppsFlyer name params".
 */
package games.my.mrgs.analytics;

import android.util.Log;

import games.my.mrgs.MRGSMap;

public class MRGSAppsFlyer {
    MRGSAppsFlyer() {}

    public void sendEvent(String eventName, MRGSMap params) {
        Log.i("MRGSAnalytics", "AppsFlyer " + eventName + " " + params);
    }
}
