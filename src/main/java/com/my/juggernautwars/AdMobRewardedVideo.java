package com.my.juggernautwars;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import games.my.mrgs.MRGService;

/**
 * One AdMob rewarded ad unit. init loads an ad; an ad shows once, so the next one is loaded after
 * each showing. The outcome goes to native code as IronSource's does, through
 * SupersonicRewardedVideoListener: onVideoAdEnded with whether the reward was earned when the ad is
 * dismissed, or onVideoAdError when it fails to show.
 */
public class AdMobRewardedVideo
{
    private static final String LOG_TAG = "AdMobRewardedVideo";

    /** Null until init. */
    private static volatile String mAdUnitId;
    /** The loaded ad, or null while none is loaded. */
    private static volatile RewardedAd mRewardedAd;
    private static boolean mRewardEarned;

    public static void init(String adUnitId)
    {
        mAdUnitId = adUnitId;
        loadAd();
    }

    public static boolean isInitialized()
    {
        return mAdUnitId != null;
    }

    public static boolean isVideoAdAvailable()
    {
        return mRewardedAd != null;
    }

    private static void loadAd()
    {
        RewardedAd.load(MRGService.getAppContext(), mAdUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback()
        {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd)
            {
                Log.v(LOG_TAG, "onAdLoaded");
                mRewardedAd = rewardedAd;
            }
        });
    }

    /**
     * Does nothing while no ad is loaded. AdMob has no placements; the name is only logged.
     */
    public static void showRewardedVideo(String placementName)
    {
        final RewardedAd rewardedAd = mRewardedAd;
        if (rewardedAd == null)
        {
            return;
        }
        Log.v(LOG_TAG, String.format("showRewardedVideo(%s)", placementName));
        mRewardedAd = null;
        mRewardEarned = false;
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdDismissedFullScreenContent()
            {
                SupersonicRewardedVideoListener.runOnVideoAdEnded(mRewardEarned);
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError)
            {
                SupersonicRewardedVideoListener.runOnVideoAdError(adError.getCode(), adError.getMessage());
                loadAd();
            }
        });
        rewardedAd.show(MRGService.getInstance().getCurrentActivity(), new OnUserEarnedRewardListener()
        {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem)
            {
                mRewardEarned = true;
            }
        });
    }
}
