/*
 * Static bridge between native game code and KeyboardDialog. show, hide and the setters post their
 * work to the main thread, while the query methods read KeyboardDialog's synchronized state on the
 * caller's thread. The native methods declared here receive the dialog's events. Keyboard height
 * is derived from the pan dialog's frames, and the private soft-button helpers measure the
 * navigation bar from display metrics.
 */
package com.my.juggernautwars;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import games.my.mrgs.MRGService;

public class NativeKeyboardDlg {
    private NativeKeyboardDlg() {
   }

    /**
     * Null unless the current activity is a JuggernautWars that is not finishing.
     */
    private static JuggernautWars getGameActivity()
    {
        final Activity a = MRGService.getInstance().getCurrentActivity();
        if (null == a || a.isFinishing() || !(a instanceof JuggernautWars))
        {
            return null;
        }
        return (JuggernautWars)a;
    }

	/**
	 * Returns 0 unless KeyboardDialog last requested the keyboard shown.
	 */
	public static float getKBHeight() {
        if (!KeyboardDialog.isKeyboardVisible()) {
		    Log.d("[JuggernautWars]","getKBHeight ERROR, soft keyboard is not visible, but trying to get its height, returning 0");
            return 0;
        }

        Rect currRect = KeyboardDialog.getVisibleFrame();
        Rect prevRect = KeyboardDialog.getInitialVisibleFrame();

        // The tops cancel, so this equals prevRect.bottom minus currRect.bottom. For example,
        // bottoms of 1920 and 1100 give 820.
        int keyboardHeight = prevRect.height() - currRect.height() - currRect.top
                + prevRect.top;

		Log.d("[JuggernautWars]","NativeKeyboard: getKBHeight currRect " + currRect + ", prevRect " + prevRect + ", return " + keyboardHeight);

        return keyboardHeight;
	}
	
	public static int getLinesCount() {
		return KeyboardDialog.getLinesCount();
	};

    /**
     * Returns the real display height minus the usable height, but only when the usable height
     * differs from the decor view's visible height and the real height is larger; otherwise it
     * returns 0. For example, with real 1920, usable 1794 and visible 1920, it returns 126.
     */
    private static int getSoftbuttonsbarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics realMetrics = new DisplayMetrics();
        Rect globalVisibleRect = new Rect();

        getSoftbuttonsbarMetrics(metrics, realMetrics, globalVisibleRect);

        int height = metrics.heightPixels;

        int realHeight = realMetrics.heightPixels;

        int vHeight = globalVisibleRect.height();

        int diff = 0;

        if (height != vHeight) {
            if (realHeight > height) {
                diff = realHeight - height;
            }
        }

        return diff;
    }

    /**
     * Below API 17 both metrics stay as constructed, so callers compare zero values.
     */
    private static void getSoftbuttonsbarMetrics(DisplayMetrics metrics, DisplayMetrics realMetrics, Rect globalVisibleRect) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            getGameActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getGameActivity().getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        }

        getGameActivity().getWindow().getDecorView().getGlobalVisibleRect(globalVisibleRect);

        Log.d("[JuggernautWars]","getSoftbuttonsbarMetrics: globalVisibleRW " + globalVisibleRect);
    }

    /**
     * Same measure as the height helper, applied to widths. The result is negated when the display
     * is at 270 degrees rotation, sensor landscape is requested and the OS version is 7.1 or
     * later.
     */
    private static int getSoftbuttonsbarWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics realMetrics = new DisplayMetrics();
        Rect globalVisibleRect = new Rect();

        getSoftbuttonsbarMetrics(metrics, realMetrics, globalVisibleRect);

        int width = metrics.widthPixels;

        int realWidth = realMetrics.widthPixels;

        int vWidth = globalVisibleRect.width();

        int diff = 0;

        if (width != vWidth) {
            if (realWidth > width) {
                diff = realWidth - width;
            }
        }

        int rotation = getGameActivity().getWindowManager().getDefaultDisplay()
                .getRotation();
        int requestedOrientation = getGameActivity().getRequestedOrientation();

        String osVersionStr = android.os.Build.VERSION.RELEASE;
        // Keeps only the first dot so the version parses as a float. For example, "7.1.2" becomes
        // "712" and then "7.12", while "10" has no dot and parses as 10.
        int firstDotPos = osVersionStr.indexOf(".");
        if (firstDotPos >= 0) {
            osVersionStr = osVersionStr.replaceAll("\\.", "");
            osVersionStr = new StringBuffer(osVersionStr).insert(firstDotPos, ".")
                    .toString();
        }

        float osVersion = Float.parseFloat(osVersionStr);

        if (rotation == Surface.ROTATION_270
                && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                && osVersion >= 7.1f)
            diff = -diff;

        return diff;
    }
	
	/**
	 * Taken as the top of the pan dialog's visible frame.
	 */
	private static int getStatusBarHeight() {
		return KeyboardDialog.getVisibleFrame().top;
	}
	
    /**
     * Closes both dialogs on the main thread, only while the game activity is current.
     */
    public static void hide() {
        invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuggernautWars a = getGameActivity();
                if (null == a) {
                    return;
                }
                KeyboardDialog.close();
            }
        });
    }

    /**
     * Hides the keyboard but leaves the dialog open.
     */
    private static void hideKeyboardOnly() {
        invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardDialog.hideKeyboardOnly();
            }
        });
    }

    private static void invokeOnUiThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    public static boolean isKeyboardVisible() {
        return KeyboardDialog.isKeyboardVisible();
    }

    public static boolean isVisible() {
        return KeyboardDialog.isVisible();
    }

	
	/**
	 * Implemented natively and called by KeyboardDialog as editing, text, keyboard visibility and
	 * size change.
	 */
	static native void onEditingFinished(String text);
	static native void onTextChanged(String text);
    static native void onKeyboardDialogClosed();
	static native void onKeyboardDidShow();
	static native void onKeyboardDidHide();
	static native void onKeyboardResized();

    public static void setMaxLines(final int maxLines) {
        invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardDialog.setMaxLines(maxLines);
            }
        });
    }

    public static void setMaxSymbols(final int maxSymbols) {
        invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardDialog.setMaxSymbols(maxSymbols);
            }
        });
    }

    public static void setRect(final float x, final float y, final float w, final float h) {
        invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardDialog.setRect(x, y, w, h);
            }
        });
    }

    public static void setText(final String text) {
        invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardDialog.setText(text);
            }
        });
    }

    
    /**
     * Runs on the main thread. It does nothing if a dialog already exists or no game activity is
     * current, and it passes the activity's root layout as the touch receiver.
     */
    public static void show(final boolean chat, final boolean multiline, final float fontSize) {
        invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible())
                    return;

                JuggernautWars a = getGameActivity();
                if (null == a)
                    return;

                KeyboardDialog.open(a, a.getRootLayout(), chat, multiline, fontSize);
            }
        });
    }


    private final static String KEYBOARD_LAYOUT_TAG = "com.my.juggernautwars.KEYBOARD_LAYOUT";

}
