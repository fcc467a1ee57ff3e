/*
 * Drives the rewarded-video, interstitial and offerwall bridge and reads what reached the engine
 * from its log. A video is available only after an init that has both an app key and a player id.
 * Showing one needs a resumed activity. Interstitials must be loaded first, and showing one uses
 * it up. The offerwall reports opening and closing on its own log tag. A non-empty fourth init
 * argument moves rewarded videos to the AdMob path. The main looper is idled after most calls
 * because their results only appear after that.
 */
package com.my.juggernautwars;

import static com.my.juggernautwars.JuggernautWarsTest.engineLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JWSupersonicCppTest {
    /** The ad callbacks the engine got (the SDK's start may still report server data meanwhile). */
    private static List<String> adLog() {
        // engineLog builds a new list on each call, so filtering it in place touches no shared
        // state; only lines starting with the listener prefix stay.
        List<String> lines = engineLog();
        lines.removeIf(line -> !line.startsWith("SupersonicRewardedVideoListener."));
        return lines;
    }

    /**
     * Clears the log first so only the callbacks of this showing are returned. Idling the main
     * looper lets the posted callbacks run before the log is read.
     */
    private static List<String> shown(Runnable show) {
        ShadowLog.clear();
        show.run();
        shadowOf(Looper.getMainLooper()).idle();
        return adLog();
    }

    @Test
    public void adsShowThroughIronSourceUntilAdMobTakesOver() {
        ActivityController<JuggernautWars> game = Robolectric.buildActivity(JuggernautWars.class).setup();
        // First an empty app key, then an empty player id: neither init makes a video available,
        // and showing one reports nothing.
        JWSupersonicCpp.init("", "player", 2, "");
        JWSupersonicCpp.init("app-key", "", 2, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JWSupersonicCpp.isVideoAdAvailable("Home"));
        assertEquals(List.of(), shown(() -> JWSupersonicCpp.showVideoAd("Home")));

        // With both values set, a video is available, and one showing ends with the reward flag
        // true.
        JWSupersonicCpp.init("app-key", "player", 2, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(JWSupersonicCpp.isVideoAdAvailable("Home"));
        assertEquals(List.of("SupersonicRewardedVideoListener.onVideoAdEnded true"), shown(() -> JWSupersonicCpp.showVideoAd("Home")));
        // Once paused, the activity is no longer resumed, so showing fails with code 2 and that
        // message instead of playing.
        game.pause();
        assertEquals(List.of("SupersonicRewardedVideoListener.onVideoAdError 2 No resumed activity to show the ad on"),
                shown(() -> JWSupersonicCpp.showVideoAd("Home")));
        game.resume();

        // Unavailable until loaded. The load lands after the idle, and a single show uses it up at
        // once.
        assertFalse(JWSupersonicCpp.isInterstitialAvailable("Level"));
        JWSupersonicCpp.loadInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(JWSupersonicCpp.isInterstitialAvailable("Level"));
        JWSupersonicCpp.showInterstitial("Level");
        assertFalse(JWSupersonicCpp.isInterstitialAvailable("Level"));
        assertTrue(JWSupersonicCpp.isOfferwallAvailable());
        shown(JWSupersonicCpp::showOfferwall);
        List<String> offerwall = new ArrayList<>();
        // The offerwall callbacks go to the EvoSupersonic tag rather than the engine, so they are
        // collected from there.
        ShadowLog.getLogsForTag("EvoSupersonic").forEach(item -> offerwall.add(item.msg));
        assertEquals(List.of("onOfferwallOpened", "onOfferwallClosed"), offerwall);

        // The non-empty fourth argument sets up the AdMob rewarded video, which has an ad ready
        // after the idle.
        JWSupersonicCpp.init("app-key", "player", 2, "admob-unit");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdMobRewardedVideo.isVideoAdAvailable());
        ShadowLog.clear();
        JWSupersonicCpp.showVideoAd("Home");
        // Here the ended callback is already logged right after the show, with no idle in between.
        assertEquals(List.of("SupersonicRewardedVideoListener.onVideoAdEnded true"), adLog());
        // AdMob's next ad is not loaded yet, and IronSource's video no longer counts.
        assertFalse(JWSupersonicCpp.isVideoAdAvailable("Home"));
        shadowOf(Looper.getMainLooper()).idle();
        // The idle loads the next AdMob ad, so a video counts as available again.
        assertTrue(JWSupersonicCpp.isVideoAdAvailable("Home"));

        // IronSource closing a video before its reward (a reward of an earlier showing is dropped), told to the app's listener
        RewardedVideoListener listener = ReflectionHelpers.getStaticField(IronSource.class, "rewardedVideoListener");
        // A reward arriving before this showing opens is dropped, so the close that follows with
        // no reward reports false.
        listener.onRewardedVideoAdRewarded(null);
        assertEquals(List.of("SupersonicRewardedVideoListener.onVideoAdEnded false"), shown(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdClosed();
        }));
    }
}
