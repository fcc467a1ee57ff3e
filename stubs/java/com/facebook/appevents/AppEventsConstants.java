/* Stand-in for the Facebook SDK's standard app event names. */
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_level_achieved";
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "fb_mobile_tutorial_completion";

    private AppEventsConstants() {}
}
