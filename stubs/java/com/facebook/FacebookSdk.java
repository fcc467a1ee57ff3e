/* Stand-in for the Facebook SDK's entry class: only its version. */
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {}

    public static String getSdkVersion() {
        return "11.0.0";
    }
}
