/*
 * Stand-in for the cocos2d-x engine's Java helper (the engine itself is native and not part of this
 * project): it keeps the activity and answers the app's writable path.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static String getCocos2dxWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }
}
