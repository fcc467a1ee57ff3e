// Stand-in for the IronSource SDK's IronSourceSegment: custom key/value pairs that describe the user
// for ad targeting (no ad network is reached, so they are not kept).
package com.ironsource.mediationsdk;

public class IronSourceSegment {
    public void setCustom(String key, String value) {
    }
}
