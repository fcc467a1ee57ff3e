package games.my.mrgs;

import android.util.Log;

/**
 * The SDK's log: every message goes to android.util.Log under one tag.
 */
public final class MRGSLog {
    private static final String TAG = "MRGService";

    private MRGSLog() {}

    /**
     * Logs the class and method that called it.
     */
    public static void function() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void vp(String message) {
        Log.v(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
