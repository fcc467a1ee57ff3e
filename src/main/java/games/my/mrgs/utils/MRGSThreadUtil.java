package games.my.mrgs.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread helpers.
 */
public final class MRGSThreadUtil {
    private MRGSThreadUtil() {}

    /**
     * Runs r on the main thread: at once when already there, else posted to the main looper.
     */
    public static void invokeInUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
