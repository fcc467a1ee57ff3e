package com.my.juggernautwars;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.my.mcsocial.AppEvents;

import games.my.mrgs.MRGServiceCpp;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.notifications.MRGSNotificationCenter;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

import java.io.File;

/**
 * The launcher activity: loads the game engine, holds the root layout that receives the game's
 * touches, starts the SDK with the app id and secret of the settings, forwards its lifecycle to
 * AppEvents and JWSupersonicCpp, hands the SDK the intent of a tapped notification that opened it,
 * and downloads the expansion file when it is missing.
 */
public class JuggernautWars extends Activity {
    private FrameLayout rootLayout;

    /** Returns normally once the engine library is loaded; throws UnsatisfiedLinkError before. */
    public static native void nativeCheckLibrary();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine is loaded with the game's activity, so a component that starts on its own
        // (a push reply) can tell whether the engine runs.
        System.loadLibrary("game");
        Cocos2dxHelper.init(this);
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
        JSONObject settings = MRGSHost.from(this).getSettings();
        MRGServiceCpp.init(this, settings.optString("appId"), settings.optString("secret"));
        AppEvents.onCreate(this);
        if (savedInstanceState == null) {
            openedFromNotification(getIntent());
        }
        downloadExpansionFileIfMissing();
    }

    /**
     * Starts LocalOBBDownloaderService when the expansion file is not in the external obb folder
     * where the service writes it, and logs each of its reports.
     */
    private void downloadExpansionFileIfMissing() {
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + getPackageName()
                + "/main.10002773." + getPackageName() + ".obb");
        if (obb.exists()) {
            return;
        }
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == LocalOBBDownloaderService.DOWNLOADING_STARTED) {
                    Log.i("[JuggernautWars]", "OBB download started");
                } else if (resultCode == LocalOBBDownloaderService.UPDATE) {
                    Log.i("[JuggernautWars]", "OBB download progress " + resultData.getInt("progress") + "/" + resultData.getInt("total"));
                } else if (resultCode == LocalOBBDownloaderService.DOWNLOADING_COMPLETED) {
                    Log.i("[JuggernautWars]", "OBB download completed");
                } else if (resultCode == LocalOBBDownloaderService.DOWNLOADING_FAILED) {
                    Log.i("[JuggernautWars]", "OBB download failed: " + resultData.getString("message"));
                }
            }
        };
        startService(new Intent(this, LocalOBBDownloaderService.class).putExtra("receiver", receiver));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEvents.onResume(this);
        JWSupersonicCpp.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        AppEvents.onPause(this);
        JWSupersonicCpp.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openedFromNotification(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MRGServiceCpp.onStart(this);
    }

    @Override
    protected void onStop() {
        MRGServiceCpp.onStop(this);
        super.onStop();
    }

    /**
     * A tapped remote push carries its FCM data, which the push delegate looks up by the
     * notification id; the SDK then reports the tap to its delegate.
     */
    private void openedFromNotification(Intent intent) {
        Bundle push = intent.getBundleExtra("msgBundle");
        if (push != null) {
            MRGServiceCpp.PushDelegate.setData(intent.getIntExtra("MRGSNotificationId", 0), push);
        }
        MRGSNotificationCenter.getInstance().openedFromNotification(intent);
    }

    public View getRootLayout() {
        return rootLayout;
    }
}
