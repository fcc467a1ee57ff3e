/*
 * Static bridge that sets up IronSource ad mediation plus an optional AdMob rewarded-video path,
 * and exposes show and availability calls. init checks its inputs, then on the main thread
 * configures the segment, the user id and the three shared listener singletons through
 * invokeUiThreadIfNeeded, which the show and load calls also use. Availability questions are
 * answered by those listeners or by AdMobRewardedVideo. mActivityResumed records the last
 * lifecycle callback, so an init that runs after the activity resumed still forwards onResume to
 * IronSource.
 */
package com.my.juggernautwars;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;

import games.my.mrgs.MRGService;

import java.util.Map;

public class JWSupersonicCpp
{
	private static final String LOG_TAG = JWSupersonicCpp.class.getSimpleName();
    /**
     * Set by onActivityResume and cleared by onActivityPause; init reads it to replay a resume
     * that happened before setup.
     */
    private static boolean mActivityResumed;
	/**
	 * Created once at class load and registered with IronSource by init; the availability checks
	 * query these same instances.
	 */
	private static final SupersonicRewardedVideoListener mRewardVideoListener = new SupersonicRewardedVideoListener();
    private static final ISOfferwallListener mOfferwallListener = new ISOfferwallListener();
    private static final ISInterstitialListener mInterstitialListener = new ISInterstitialListener();

	public JWSupersonicCpp()
	{
	}
	
	public static String getVersion()
	{
		return "0";
	}
	
	/**
	 * Needs a current activity and a non-empty appKey and userId; if any is missing, it logs and
	 * returns before any SDK call. An empty admobRewardedUnitId skips AdMob entirely.
	 */
	public static void init(final String appKey, final String userId, final int interstitialSkillValue, final String admobRewardedUnitId)
	{
        final Activity activity = MRGService.getInstance().getCurrentActivity();
		if (activity == null)
		{
			Log.e(LOG_TAG, "Fail to initialize Supersonic. Activity is null");
			return;
		}
		if (appKey == null || appKey.isEmpty())
		{
			Log.e(LOG_TAG, "Fail to initialize Supersonic. AppKeu is null or empty");
			return;
		}
		if (userId == null || userId.isEmpty())
		{
			Log.e(LOG_TAG, "Fail to initialize Supersonic. UserId is null or empty");
			return;
		}

		invokeUiThreadIfNeeded(new Runnable()
        {
		    @Override
		    public void run()
            {
                IronSourceSegment segment = new IronSourceSegment();
                // The skill value is sent as a string under a custom segment key, so 3 becomes
                // "3".
                segment.setCustom("ABINTERSTITIAL", String.valueOf(interstitialSkillValue));
                IronSource.setSegment(segment);
		    	IronSource.setUserId(userId);
				IronSource.init(activity, appKey);
                IronSource.setRewardedVideoListener(mRewardVideoListener);
                IronSource.setOfferwallListener(mOfferwallListener);
                IronSource.setInterstitialListener(mInterstitialListener);
                if (!admobRewardedUnitId.equals(""))
                {
                	// AdMobRewardedVideo.init runs only from the completion callback, after
                	// MobileAds initialisation finishes.
                	MobileAds.initialize(activity, new OnInitializationCompleteListener()
                    {
                    	@Override
                    	public void onInitializationComplete(InitializationStatus initializationStatus)
                    	{
                    		Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    		for (String adapterClass : statusMap.keySet())
                    		{
                    			AdapterStatus status = statusMap.get(adapterClass);
                    		}
                            if (!admobRewardedUnitId.equals(""))
                            {
                                AdMobRewardedVideo.init(admobRewardedUnitId);
                            }
                    	}
                    });
                }
                // If onActivityResume ran before this setup, IronSource is told about the resume
                // now that it has been initialised.
                if (mActivityResumed)
                {
                    onActivityResume(activity);
                }
		    }
		});
	}
	
	/**
	 * On the main thread the task runs at once; from other threads it is posted and runs later, so
	 * callers return before it takes effect.
	 */
	private static void invokeUiThreadIfNeeded(Runnable runnable)
	{
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
		{
			runnable.run();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}


    public static boolean isInterstitialAvailable(final String adCategoryName)
    {
        return mInterstitialListener.isInterstitialAvailable(adCategoryName);
    }

    public static boolean isOfferwallAvailable()
    {
        return mOfferwallListener.isOfferwallAvailable();
    }

    public static boolean isVideoAdAvailable(final String adCategoryName)
    {
        // AdMob wins when it has a video ready. IronSource counts only while AdMob reports it is
        // not initialised, so an initialised AdMob with nothing loaded yields false.
        return AdMobRewardedVideo.isVideoAdAvailable() || (!AdMobRewardedVideo.isInitialized() && mRewardVideoListener.isVideoAvailable(adCategoryName));
    }

    public static void loadInterstitial()
    {
        invokeUiThreadIfNeeded(new Runnable()
        {
            @Override
            public void run()
            {
                mInterstitialListener.loadInterstitial();
            }
        });
    }

    public static void onActivityPause(final Activity activity)
    {
        IronSource.onPause(activity);
        mActivityResumed = false;
    }

    public static void onActivityResume(final Activity activity)
    {
        mActivityResumed = true;
        IronSource.onResume(activity);
    }

    /**
     * No availability check is made before the show call.
     */
    public static void showInterstitial(final String adCategoryName)
    {
        invokeUiThreadIfNeeded(new Runnable()
        {
            @Override
            public void run()
            {
                IronSource.showInterstitial(adCategoryName);
            }
        });
    }

    public static void showOfferwall()
    {
        invokeUiThreadIfNeeded(new Runnable()
        {
            @Override
            public void run()
            {
                IronSource.showOfferwall();
            }
        });
    }

    public static void showVideoAd(final String adCategoryName)
    {
		invokeUiThreadIfNeeded(new Runnable()
        {
			@Override
			public void run()
            {
                // Mirrors isVideoAdAvailable: if AdMob is initialised but has no video, neither
                // network is asked to show one.
                if (AdMobRewardedVideo.isVideoAdAvailable())
                {
                    AdMobRewardedVideo.showRewardedVideo(adCategoryName);
                }
                else if (!AdMobRewardedVideo.isInitialized())
                {
                    IronSource.showRewardedVideo(adCategoryName);
                }
			}
		});
	}
}
