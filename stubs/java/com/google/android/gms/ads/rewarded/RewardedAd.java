// Stand-in for the Google Mobile Ads SDK's RewardedAd (AdMob): no ad server is reached. A load gives
// an ad later on the main thread; showing it runs the content callbacks in order and pays the
// reward. An ad shows once, and only on a running activity; else the show fails.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    public static final int ERROR_ALREADY_SHOWN = 1;
    public static final int ERROR_NO_ACTIVITY = 2;

    private FullScreenContentCallback callback;
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback content = callback != null ? callback : new FullScreenContentCallback() {
        };
        if (shown) {
            content.onAdFailedToShowFullScreenContent(new AdError(ERROR_ALREADY_SHOWN, "The ad has already been shown"));
            return;
        }
        if (activity == null || activity.isFinishing()) {
            content.onAdFailedToShowFullScreenContent(new AdError(ERROR_NO_ACTIVITY, "No running activity to show the ad on"));
            return;
        }
        shown = true;
        content.onAdShowedFullScreenContent();
        rewardListener.onUserEarnedReward(new RewardItem());
        content.onAdDismissedFullScreenContent();
    }
}
