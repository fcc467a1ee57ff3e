/*
 * Keeps the offerwall availability the IronSource SDK last reported. The flag starts false and
 * only onOfferwallAvailable sets it, so isOfferwallAvailable answers false until the SDK's first
 * report. The opened, show-failed and closed events change nothing.
 */
package com.my.juggernautwars;

import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

/**
 * Tracks the IronSource offerwall's availability for JWSupersonicCpp. The offerwall's events are
 * only logged.
 */
public class ISOfferwallListener implements OfferwallListener
{
    private static final String LOG_TAG = "EvoSupersonic";

    /**
     * Volatile, so a read on any thread sees the latest value the SDK callback wrote.
     */
    private volatile boolean mOfferwallAvailable;

    public boolean isOfferwallAvailable()
    {
        return mOfferwallAvailable;
    }

    @Override
    public void onOfferwallAvailable(boolean available)
    {
        // A later false report clears the flag again.
        mOfferwallAvailable = available;
        Log.v(LOG_TAG, String.format("onOfferwallAvailable(%s)", available ? "true" : "false"));
    }

    @Override
    public void onOfferwallOpened()
    {
        Log.v(LOG_TAG, "onOfferwallOpened");
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError ironSourceError)
    {
        Log.v(LOG_TAG, String.format("onOfferwallShowFailed(%s)", ironSourceError));
    }

    @Override
    public void onOfferwallClosed()
    {
        Log.v(LOG_TAG, "onOfferwallClosed");
    }
}
