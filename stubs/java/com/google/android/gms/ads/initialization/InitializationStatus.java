// Stand-in for the Google Mobile Ads SDK's InitializationStatus: the state of each mediation
// adapter, by adapter class name (none here).
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
