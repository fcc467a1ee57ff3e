package com.my.utils;

import android.os.Build;

public class Utils
{
    /**
     * Pushes use the custom layout custom_notification_layout only before Android 7 (API 24), the
     * devices the payload's "largeIcon_b7" is for. From Android 7 the system template shows the
     * title, text and large icon itself.
     */
    public static boolean canUseCustomPush()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }
}
