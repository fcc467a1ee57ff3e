// Stand-in for the IronSource mediation SDK's static API (rewarded video, interstitial and offerwall
// ads). No ad network is reached. After init, rewarded videos and the offerwall become available
// and an interstitial becomes ready once loaded; showing an ad runs the listener's callbacks in
// order, a rewarded video paying its reward. Ads show on the activity given to init or onResume:
// before init, or while the app is paused, a show fails.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_NO_ACTIVITY = 2;
    public static final int ERROR_NO_AD = 3;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static RewardedVideoListener rewardedVideoListener;
    private static OfferwallListener offerwallListener;
    private static InterstitialListener interstitialListener;
    private static String appKey;
    private static Activity activity;
    private static boolean interstitialReady;

    /** The targeting and the user id go to the ad networks, which are not reached here. */
    public static void setSegment(IronSourceSegment newSegment) {
    }

    public static void setUserId(String newUserId) {
    }

    /** The ads' availability is reported later on the main thread, as once they are fetched. */
    public static void init(Activity initActivity, String newAppKey) {
        activity = initActivity;
        appKey = newAppKey;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
                }
                if (offerwallListener != null) {
                    offerwallListener.onOfferwallAvailable(true);
                }
            }
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void onPause(Activity pausedActivity) {
        activity = null;
    }

    public static void onResume(Activity resumedActivity) {
        activity = resumedActivity;
    }

    /** No placement has a cap set up here. */
    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return false;
    }

    public static boolean isInterstitialPlacementCapped(String placementName) {
        return false;
    }

    /** Reports ready, or the load failure before init, later on the main thread. */
    public static void loadInterstitial() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener == null) {
                    return;
                }
                if (appKey == null) {
                    interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALIZED, "IronSource is not initialized"));
                    return;
                }
                interstitialReady = true;
                interstitialListener.onInterstitialAdReady();
            }
        });
    }

    /** Null when an ad can be shown now. */
    private static IronSourceError showError() {
        if (appKey == null) {
            return new IronSourceError(ERROR_NOT_INITIALIZED, "IronSource is not initialized");
        }
        if (activity == null) {
            return new IronSourceError(ERROR_NO_ACTIVITY, "No resumed activity to show the ad on");
        }
        return null;
    }

    public static void showRewardedVideo(String placementName) {
        RewardedVideoListener listener = rewardedVideoListener;
        if (listener == null) {
            return;
        }
        IronSourceError error = showError();
        if (error != null) {
            listener.onRewardedVideoAdShowFailed(error);
            return;
        }
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(new Placement(placementName));
        listener.onRewardedVideoAdClosed();
    }

    /** A loaded interstitial is used up by showing it. */
    public static void showInterstitial(String placementName) {
        InterstitialListener listener = interstitialListener;
        if (listener == null) {
            return;
        }
        IronSourceError error = showError();
        if (error == null && !interstitialReady) {
            error = new IronSourceError(ERROR_NO_AD, "No interstitial is loaded");
        }
        if (error != null) {
            listener.onInterstitialAdShowFailed(error);
            return;
        }
        interstitialReady = false;
        listener.onInterstitialAdOpened();
        listener.onInterstitialAdShowSucceeded();
        listener.onInterstitialAdClosed();
    }

    public static void showOfferwall() {
        OfferwallListener listener = offerwallListener;
        if (listener == null) {
            return;
        }
        IronSourceError error = showError();
        if (error != null) {
            listener.onOfferwallShowFailed(error);
            return;
        }
        listener.onOfferwallOpened();
        listener.onOfferwallClosed();
    }
}
