/*
 * Tracks IronSource rewarded-video events and reports the result of each ad to native code.
 * onRewardedVideoAvailabilityChanged stores availability, which isVideoAvailable combines with the
 * placement cap. mNeedReward is cleared when an ad opens or fails to show and set by the reward
 * event; onRewardedVideoAdClosed then hands it to native onVideoAdEnded. Native calls go through
 * MRGServiceCpp.threadHelper.runOnNecessaryThread, so they run on the thread that helper picks
 * rather than the SDK's callback thread.
 */
package com.my.juggernautwars;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import games.my.mrgs.MRGServiceCpp;

public class SupersonicRewardedVideoListener implements RewardedVideoListener
{
    private static final String LOG_TAG = "EvoSupersonic";

    /**
     * False until the SDK first reports availability.
     */
    private boolean mVideoAvailable;
    /**
     * Reward flag for the current ad, reported when it closes.
     */
    private boolean mNeedReward = false;

    private static native void onVideoAdError(int error, String message);
    private static native void onVideoAdEnded(boolean hasRewarded);

    /**
     * The argument is final so the Runnable can capture it for the later native call.
     */
    public static void runOnVideoAdEnded(final boolean hasRewarded)
    {
        MRGServiceCpp.threadHelper.runOnNecessaryThread(new Runnable()
        {
            public void run()
            {
                SupersonicRewardedVideoListener.onVideoAdEnded(hasRewarded);
            }
        });
    }

    public static void runOnVideoAdError(final int error, final String message)
    {
        MRGServiceCpp.threadHelper.runOnNecessaryThread(new Runnable()
        {
            public void run()
            {
                SupersonicRewardedVideoListener.onVideoAdError(error, message);
            }
        });
    }

    public boolean isVideoAvailable(String placementId)
    {
        // The cap is checked only for a non-empty placement. With an ad available, null or ""
        // gives true; a capped placement gives false. With no ad available the result is false
        // whatever the placement.
        return mVideoAvailable && (placementId == null || placementId.equals("") || !IronSource.isRewardedVideoPlacementCapped(placementId));
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available)
    {
        mVideoAvailable = available;
        Log.v(LOG_TAG, String.format("onVideoAvailabilityChanged(%s)", available ? "true" : "false"));
    }

    @Override
    public void onRewardedVideoAdStarted()
    {
        //Event should be invoked when a rewarded video ad view has started playing
        Log.v(LOG_TAG, "onVideoStart");
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        //Event should be invoked when a rewarded video ad view is about to be closed.

        Log.v(LOG_TAG, String.format("onRewardedVideoAdClosed. Need reward = %s", mNeedReward));
        // Passes true only if the reward event came after the last open or show failure; otherwise
        // false.
        runOnVideoAdEnded(mNeedReward);
    }

    @Override
    public void onRewardedVideoAdEnded()
    {
        //Invoked when the user completed the video.
        Log.v(LOG_TAG, "onVideoEnd");
    }

    @Override
    public void onRewardedVideoAdOpened()
    {
        //Invoked when the video ad viewed has opened.
        Log.v(LOG_TAG, "onRewardedVideoAdOpened");
        // Resets the flag so a reward from an earlier ad does not carry over to this one.
        mNeedReward = false;
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError)
    {
        //Invoked when the Rewarded Video failed to show
        Log.v(LOG_TAG, String.format("onRewardedVideoShowFail(%s)", ironSourceError));
        // A failed show gets an error report only; onVideoAdEnded is not called here.
        mNeedReward = false;
        runOnVideoAdError(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement)
    {
        //Invoked when the video ad was clicked.
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement)
    {
        Log.v(LOG_TAG, String.format("onRewardedVideoAdRewarded(%s)", placement));
        mNeedReward = true;
    }
}
