package com.my.juggernautwars;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Loads IronSource interstitials and tracks whether one is ready for JWSupersonicCpp. An
 * interstitial is used up once it opens, so the next one must be loaded again. The events are only
 * logged.
 */
public class ISInterstitialListener implements InterstitialListener
{
    private static final String LOG_TAG = "EvoSupersonic";

    private volatile boolean mInterstitialReady;

    public boolean isInterstitialAvailable(String placementName)
    {
        // A null or empty placement skips the cap check, so only the ready flag decides.
        return mInterstitialReady && (placementName == null || placementName.equals("") || !IronSource.isInterstitialPlacementCapped(placementName));
    }

    public void loadInterstitial()
    {
        IronSource.loadInterstitial();
    }

    @Override
    public void onInterstitialAdReady()
    {
        mInterstitialReady = true;
        Log.v(LOG_TAG, "onInterstitialAdReady");
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError)
    {
        mInterstitialReady = false;
        Log.v(LOG_TAG, String.format("onInterstitialAdLoadFailed(%s)", ironSourceError));
    }

    @Override
    public void onInterstitialAdOpened()
    {
        mInterstitialReady = false;
        Log.v(LOG_TAG, "onInterstitialAdOpened");
    }

    @Override
    public void onInterstitialAdShowSucceeded()
    {
        Log.v(LOG_TAG, "onInterstitialAdShowSucceeded");
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError)
    {
        Log.v(LOG_TAG, String.format("onInterstitialAdShowFailed(%s)", ironSourceError));
    }

    @Override
    public void onInterstitialAdClosed()
    {
        Log.v(LOG_TAG, "onInterstitialAdClosed");
    }
}
