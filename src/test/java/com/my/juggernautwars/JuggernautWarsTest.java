package com.my.juggernautwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.view.ViewGroup;
import android.widget.EditText;

import games.my.mrgs.MRGServiceCpp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameEngine")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void startLoadsTheEngineAndShowsTheRootLayout() {
        JuggernautWars activity = Robolectric.buildActivity(JuggernautWars.class).setup().get();

        JuggernautWars.nativeCheckLibrary();
        assertTrue(engineLog().contains("JuggernautWars.nativeCheckLibrary"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.getRootLayout(), content.getChildAt(0));
    }

    @Test
    public void aTappedRemotePushReachesTheEngineOnceThePushDelegateIsSet() throws Exception {
        StubServer.start();
        Notification gift = JWIntentServiceTest.deliver(11, "{\"alert\":\"A gift\"}", "7", "{\"type\":\"SocialGift\",\"n\":2}");
        Robolectric.buildActivity(JuggernautWars.class, shadowOf(gift.contentIntent).getSavedIntent()).setup();
        MRGServiceCpp.initPush();

        assertTrue(engineLog().contains("MRGServiceCpp.onClickOnNotification 11 Juggernaut Wars A gift false {\"type\":\"SocialGift\",\"n\":2}"));
    }

    @Test
    public void quickReplyReachesTheEngineAndCancelsTheChatNotification() {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        Notification chat = JWIntentServiceTest.deliver(14, "{\"alert\":\"Hi all\"}", "7", "{\"type\":\"chatMessage\",\"senderName\":\"Bob\"}");

        // The user taps the push's Reply action, types and sends.
        PopupNotificationActivity popup = Robolectric.buildActivity(PopupNotificationActivity.class,
                shadowOf(chat.actions[0].actionIntent).getSavedIntent()).setup().get();
        ((EditText) popup.findViewById(R.id.reply_input)).setText("see you");
        popup.findViewById(R.id.reply_send).performClick();

        assertTrue(engineLog().contains("PopupNotificationActivity.onQuickReply see you {\"type\":\"chatMessage\",\"senderName\":\"Bob\"}"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(14));
    }

    @Test
    public void obbDownloadReportsProgressAndCompletionOrFailure() throws Exception {
        StubServer.start();
        List<String> results = new ArrayList<>();
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                results.add(code + (code == LocalOBBDownloaderService.UPDATE
                        ? " " + data.getInt("progress") + "/" + data.getInt("total") : ""));
                if (code == LocalOBBDownloaderService.DOWNLOADING_FAILED) {
                    results.add(data.getString("message"));
                }
            }
        };
        Intent intent = new Intent().putExtra("receiver", receiver);
        File served = StubServer.data("obb/main.10002773.com.my.juggernautwars.obb");
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.my.juggernautwars/main.10002773.com.my.juggernautwars.obb");

        LocalOBBDownloaderService service = Robolectric.buildService(LocalOBBDownloaderService.class, intent).create().get();
        service.onHandleIntent(intent);

        assertEquals(List.of("1", "0 1024/2500", "0 2048/2500", "0 2500/2500", "2"), results);
        assertEquals(served.length(), obb.length());

        File hidden = new File(served.getPath() + ".away");
        assertTrue(served.renameTo(hidden));
        try {
            results.clear();
            service.onHandleIntent(intent);
        } finally {
            hidden.renameTo(served);
        }
        assertEquals("1", results.get(0));
        assertEquals("3", results.get(1));
        assertTrue(results.get(2), results.get(2).contains("failed to load obb"));
    }
}
