/*
 * Tests the game activity end to end under Robolectric, reading what reached the engine from the
 * GameEngine log tag. It covers the root layout after start, a tapped push reaching the engine
 * once push handling is initialised, and a quick reply sent from the chat push's Reply action. It
 * also covers the expansion-file download that a launch starts when the file is missing. engineLog
 * and await are shared with the other tests in the package. StubServer is started by the tests
 * that need it and serves the file being downloaded.
 */
package com.my.juggernautwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import games.my.mrgs.MRGServiceCpp;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JuggernautWarsTest {
    /** The GameEngine log lines, i.e. what the engine received. */
    public static List<String> engineLog() {
        // A new list on each call, so callers may filter it in place without touching the shadow
        // log.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameEngine")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Runs the main looper, its clock following the real one, until done holds; fails after 30 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall-clock time. Each pass advances the looper's clock by 20 ms, in
        // step with the 20 ms sleep, so delayed posts come due roughly as they would on a device.
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean(); Thread.sleep(20)) {
            // On timeout, the failure message is the whole engine log, one line per entry, to show
            // how far things got.
            assertTrue(String.join("\n", engineLog()), System.currentTimeMillis() < end);
            // Runs everything on the main looper that is due within the next 20 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void startLoadsTheEngineAndShowsTheRootLayout() {
        JuggernautWars activity = Robolectric.buildActivity(JuggernautWars.class).setup().get();

        JuggernautWars.nativeCheckLibrary();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // assertSame requires the very root layout instance to be the content view's first child,
        // not an equal copy.
        assertSame(activity.getRootLayout(), content.getChildAt(0));
    }

    @Test
    public void aTappedRemotePushReachesTheEngineOnceThePushDelegateIsSet() throws Exception {
        StubServer.start();
        // The push is posted before any activity exists. The game is then launched with the
        // notification's own tap intent, as a start from the notification shade would do.
        Notification gift = JWIntentServiceTest.deliver(11, "{\"alert\":\"A gift\"}", "7", "{\"type\":\"SocialGift\",\"n\":2}");
        Robolectric.buildActivity(JuggernautWars.class, shadowOf(gift.contentIntent).getSavedIntent()).setup();
        // initPush runs after the launch, and by the check below the click must have reached the
        // engine with id 11 and the params text unchanged.
        MRGServiceCpp.initPush();

        assertTrue(engineLog().contains("MRGServiceCpp.onClickOnNotification 11 Juggernaut Wars A gift false {\"type\":\"SocialGift\",\"n\":2}"));
    }

    @Test
    public void quickReplyReachesTheEngineAndCancelsTheChatNotification() {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        Notification chat = JWIntentServiceTest.deliver(14, "{\"alert\":\"Hi all\"}", "7", "{\"type\":\"chatMessage\",\"senderName\":\"Bob\"}");
        // As in a new process, where no push has run setData yet.
        PopupNotificationActivity.setData(null);

        // The user taps the push's Reply action, types and sends.
        PopupNotificationActivity popup = Robolectric.buildActivity(PopupNotificationActivity.class,
                shadowOf(chat.actions[0].actionIntent).getSavedIntent()).setup().get();
        ((EditText) popup.findViewById(R.id.reply_input)).setText("see you");
        // Sending passes the typed text and the push's params to the engine even though setData
        // was cleared, so the popup gets them from the intent that launched it.
        popup.findViewById(R.id.reply_send).performClick();

        assertTrue(engineLog().contains("PopupNotificationActivity.onQuickReply see you {\"type\":\"chatMessage\",\"senderName\":\"Bob\"}"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // After the reply, the chat notification under id 14 is gone.
        assertNull(shadowOf(manager).getNotification(14));
    }

    /** What the app logged of the OBB download's reports. */
    private static List<String> obbLog() {
        List<String> lines = new ArrayList<>();
        // Only lines starting with OBB download are kept from the app's log tag, which carries
        // other messages too.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[JuggernautWars]")) {
            if (item.msg.startsWith("OBB download")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /** Launches the game and runs the service it started, if any, as Android would. */
    private static boolean launchAndRunStartedService() {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        // Robolectric records startService calls instead of running them, so the recorded service
        // is created and started here by hand with start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null) {
            Robolectric.buildService(LocalOBBDownloaderService.class, started).create().startCommand(0, 1);
        }
        // True when the launch asked for the download service.
        return started != null;
    }

    @Test
    public void aLaunchWithoutTheExpansionFileDownloadsItAndLogsTheReports() throws Exception {
        StubServer.start();
        // The stub server's copy of the expansion file, which the download should reproduce.
        File served = StubServer.data("obb/main.10002773.com.my.juggernautwars.obb");
        // The place on external storage where the download writes the file.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.my.juggernautwars/main.10002773.com.my.juggernautwars.obb");
        // Cleared so obbLog only sees the reports of this run.
        ShadowLog.clear();

        // No file is on disk yet, so the launch starts the service. The reports step by 1024 up to
        // the total of 2500, then say completed.
        assertTrue(launchAndRunStartedService());
        await(() -> obbLog().contains("OBB download completed"));
        assertEquals(List.of("OBB download started", "OBB download progress 1024/2500", "OBB download progress 2048/2500",
                "OBB download progress 2500/2500", "OBB download completed"), obbLog());
        // The downloaded file matches the served file's length.
        assertEquals(served.length(), obb.length());
        // With the file now present, a launch starts no service.
        assertFalse(launchAndRunStartedService());

        // Deleting the local file and hiding the served one makes the next download fail.
        File hidden = new File(served.getPath() + ".away");
        assertTrue(obb.delete() && served.renameTo(hidden));
        try {
            ShadowLog.clear();
            assertTrue(launchAndRunStartedService());
            // Waits for exactly two reports: the start and the failure.
            await(() -> obbLog().size() == 2);
        } finally {
            // Renamed back in finally so later tests find the served file even if this part fails.
            hidden.renameTo(served);
        }
        assertEquals("OBB download started", obbLog().get(0));
        // The failure line doubles as the assertion message, so a mismatch shows the text that was
        // actually logged.
        assertTrue(obbLog().get(1), obbLog().get(1).startsWith("OBB download failed: ") && obbLog().get(1).contains("failed to load obb"));
    }
}
