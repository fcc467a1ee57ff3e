// Stand-in for the IronSource SDK's IronSourceSegment: custom key/value pairs that describe the user
// for ad targeting.
package com.ironsource.mediationsdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class IronSourceSegment {
    private final Map<String, String> custom = new LinkedHashMap<>();

    public void setCustom(String key, String value) {
        custom.put(key, value);
    }
}
