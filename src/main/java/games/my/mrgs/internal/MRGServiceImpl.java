/*
 * Runs the SDK instance: it keeps the settings host, tracks the current activity through lifecycle
 * callbacks, and on start posts the app id to two server paths, handing each answer to the
 * delegate. The current activity is held weakly. It is replaced when an activity is created,
 * started or resumed, and cleared only when that same activity is destroyed.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGService;

import java.lang.ref.WeakReference;

/**
 * The running SDK: its settings' hosts, the current activity, and the start requests.
 */
public class MRGServiceImpl extends MRGService {
    private final MRGSHost host;
    /**
     * Volatile so a read from any thread sees the latest reference; the weak reference lets a
     * finished activity be garbage-collected.
     */
    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public MRGServiceImpl(Context appContext) {
        this.host = MRGSHost.from(appContext);
    }

    public MRGSHost getHost() {
        return host;
    }

    @Override
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * Follows the app's activities from ctx on, and asks the SDK server for the server data and
     * the promo banners, each handed to the delegate when it arrives.
     */
    public void start(Context ctx, final MRGSServerData.MRGSServerDataDelegate delegate) {
        if (ctx instanceof Activity) {
            // An activity passed in becomes current at once, because the lifecycle callbacks
            // registered next only report later state changes.
            setCurrent((Activity) ctx);
        }
        ((Application) ctx.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityTracker());

        // The same body goes to both requests, and their answers may arrive in either order. A
        // failure is only logged, so the delegate hears nothing for that request.
        MRGSMap body = new MRGSMap();
        body.put("appId", MRGSApplication.getInstance().getAppId());
        MRGSTransport.post("/serverData", body, (data, error) -> {
            if (data != null) {
                delegate.loadServerDataDidFinished(data);
            } else {
                MRGSLog.error("MRGService: server data failed: " + error);
            }
        });
        MRGSTransport.post("/promoBanners", body, (data, error) -> {
            if (data != null) {
                delegate.loadPromoBannersDidFinished(data);
            } else {
                MRGSLog.error("MRGService: promo banners failed: " + error);
            }
        });
    }

    private void setCurrent(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setCurrent(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            setCurrent(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setCurrent(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the tracked activity clears the reference, so destroying an older activity
            // after a newer one resumed keeps the newer one current.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }
}
