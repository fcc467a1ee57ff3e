/*
 * Holds channel settings until the channel is needed, then turns them into a platform
 * NotificationChannel with default importance when MRGSNotificationCenter creates it on Android 8
 * or later.
 */
package games.my.mrgs.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Describes an Android 8+ notification channel: id, name, sound and lights.
 */
public class MRGSNotificationChannel {
    private final String channelId;
    private final String channelName;
    private String soundUri;
    private boolean lights;

    public MRGSNotificationChannel(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    /** The sound's URI text; null or empty keeps the default sound. */
    public void setSound(String soundUri) {
        this.soundUri = soundUri;
    }

    public void enableLights(boolean lights) {
        this.lights = lights;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    NotificationChannel toNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        // A sound is applied only for non-empty text, with notification usage; otherwise the
        // channel keeps the system's default sound.
        if (soundUri != null && !soundUri.isEmpty()) {
            channel.setSound(Uri.parse(soundUri), new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        }
        // Lights stay off unless enableLights(true) was called, because the field starts false.
        channel.enableLights(lights);
        return channel;
    }
}
