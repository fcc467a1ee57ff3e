/*
 * Tests how the push service turns an FCM data message into a notification. deliver builds the
 * data map and passes it to onMessageReceived on a newly created service. It then reads back what
 * the notification manager holds under the given id. The tests check title, text, channel, icon,
 * action and tap intent for each push type, and that a tap forwarded to the game activity reaches
 * the engine log. They also check how icon and sound are chosen before Android 7, where
 * beforeAndroid7 lowers the reported SDK level for one delivery.
 */
package com.my.juggernautwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import games.my.mrgs.MRGServiceCpp;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JWIntentServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** FCM delivering a data message; a null value leaves its key out. */
    static Notification deliver(int id, String aps, String ref, String params) {
        // Looked up from the application here because deliver is static and is also called from
        // other test classes.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> data = new HashMap<>();
        data.put("ref", ref);
        if (aps != null) {
            data.put("aps", aps);
        }
        if (params != null) {
            data.put("params", params);
        }
        // Calls onMessageReceived directly, as FCM would, on a service instance that is built and
        // created for this delivery only.
        Robolectric.buildService(JWIntentService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Null when the service posted nothing under this id; the rejection checks below rely on
        // that.
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void remotePushIsPostedUnderItsTypesIdAndOpensTheGame() {
        ActivityController<JuggernautWars> game = Robolectric.buildActivity(JuggernautWars.class).setup();
        MRGServiceCpp.initPush();
        // The title comes from the params' senderName rather than the aps title, and the channel
        // from the aps channelid.
        Notification chat = deliver(14, "{\"title\":\"Clan\",\"alert\":\"Hi all\",\"sound\":\"horn\",\"channelid\":\"chat\"}", "7",
                "{\"type\":\"chatMessage\",\"senderName\":\"Bob\"}");
        assertEquals("Bob", chat.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi all", chat.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("chat", chat.getChannelId());
        assertEquals(R.drawable.ic_dialog, chat.getSmallIcon().getResId());
        assertEquals("Reply", chat.actions[0].title);
        Intent tap = shadowOf(chat.contentIntent).getSavedIntent();
        assertEquals(JuggernautWars.class.getName(), tap.getComponent().getClassName());
        // Handing the tap intent to the running activity reports the click to the engine: id 14,
        // the app's name, the alert, false and the raw params text.
        game.newIntent(tap);
        assertTrue(JuggernautWarsTest.engineLog().contains("MRGServiceCpp.onClickOnNotification 14 Juggernaut Wars Hi all false "
                + "{\"type\":\"chatMessage\",\"senderName\":\"Bob\"}"));

        // Each type is posted under its own fixed id; personalGift, for example, goes under 15.
        // Without an aps title, the app's name becomes the title, and these types use the default
        // channel.
        String[] types = {"contestCallMembers", "SocialGift", "personalGift", "clanGift", "other"};
        int[] ids = {13, 11, 15, 16, 8};
        for (int i = 0; i < types.length; i++) {
            Notification push = deliver(ids[i], "{\"alert\":\"News\"}", "8", "{\"type\":\"" + types[i] + "\"}");
            assertEquals("Juggernaut Wars", push.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("default", push.getChannelId());
        }
        // After these pushes, the default channel exists in the notification manager.
        assertNotNull(manager.getNotificationChannel("default"));
        // A push without aps, or with aps that is not a JSON object, posts nothing under its id.
        assertNull(deliver(9, null, "9", "{}"));
        assertNull(deliver(9, "not an object", "9", "{}"));

        // Before Android 7 pushes use the custom view.
        Notification gift = beforeAndroid7(() -> deliver(15, "{\"title\":\"Gift\",\"alert\":\"A crate\"}", "10", "{\"type\":\"personalGift\"}"));
        // Inflating the RemoteViews shows the custom layout's fields: the app's name as title even
        // though aps gives one, and the alert as text.
        View view = gift.contentView.apply(context, null);
        assertEquals("Juggernaut Wars", ((TextView) view.findViewById(R.id.content_title)).getText().toString());
        assertEquals("A crate", ((TextView) view.findViewById(R.id.text)).getText().toString());
    }

    /** The device's Android version is the host's: here one before 7, where a push has no channel and chooses its sound. */
    private static Notification beforeAndroid7(Supplier<Notification> post) {
        // SDK_INT is static final, so it is changed by reflection; 23 stands for a device before
        // Android 7.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            return post.get();
        } finally {
            // Restored in finally, so a delivery that throws still leaves later code seeing 35.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void paramsChooseTheIconAndTheSound() {
        String aps = "{\"alert\":\"News\",\"sound\":\"horn\"}";
        // The named icon in params is used as given. With the params sound empty, the
        // default-sound flag is set even though aps names horn.
        Notification named = beforeAndroid7(() -> deliver(21, aps, "21", "{\"icon\":\"ic_ldefaultnotification\",\"sound\":\"\"}"));
        assertEquals(R.drawable.ic_ldefaultnotification, named.getSmallIcon().getResId());
        assertEquals(Notification.DEFAULT_SOUND, named.defaults & Notification.DEFAULT_SOUND);

        // An icon name with no matching drawable falls back to ic_dialog, and a non-string sound
        // leaves the default-sound flag unset.
        Notification unknown = beforeAndroid7(() -> deliver(22, aps, "22", "{\"icon\":\"no_such_icon\",\"sound\":5}"));
        assertEquals(R.drawable.ic_dialog, unknown.getSmallIcon().getResId());
        assertEquals(0, unknown.defaults & Notification.DEFAULT_SOUND);
    }
}
