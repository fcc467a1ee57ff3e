/*
 * Stand-in for the MRGS Firebase Analytics integration: each event is recorded in the log under
 * the tag "MRGSAnalytics" as "Firebase name params".
 */
package games.my.mrgs.firebase;

import android.util.Log;

import java.util.Map;

public class MRGSFirebaseAnalytics {
    private static final MRGSFirebaseAnalytics instance = new MRGSFirebaseAnalytics();

    private MRGSFirebaseAnalytics() {}

    public static MRGSFirebaseAnalytics getInstance() {
        return instance;
    }

    public void sendEvent(String name, Map<String, Object> params) {
        Log.i("MRGSAnalytics", "Firebase " + name + " " + params);
    }
}
