/*
 * Stores local notifications in shared preferences keyed by their id and sets an RTC_WAKEUP alarm
 * for each. When MRGSLocalPushReceiver calls fire, the stored entry is removed, the notification
 * is posted and the local delegate is told. Taps arrive through openedFromNotification: one tap
 * intent is parked until the delegate of its kind is set, so a tap that opens the app before any
 * delegate exists is still delivered. The delegates and the parked tap are guarded by this
 * object's lock.
 */
package games.my.mrgs.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGService;
import games.my.mrgs.notifications.MRGSPushNotificationHandler.MRGSPushNotificationDelegate;

import java.util.Collection;

/**
 * Local notifications: each is kept until it fires, scheduled with AlarmManager, shown when its
 * alarm fires and reported to the local delegate. A tapped notification opens the app, which hands
 * the intent to openedFromNotification; the click then goes to the local or the remote delegate.
 */
public class MRGSNotificationCenter {
    /** The extra of the intent that a tapped local notification opens the app with: the notification's JSON. */
    private static final String LOCAL_NOTIFICATION = "MRGSLocalNotification";
    /** The extras of the intent that a tapped remote push opens the app with. */
    private static final String REMOTE_ID = "MRGSNotificationId";
    private static final String REMOTE_TITLE = "MRGSNotificationTitle";
    private static final String REMOTE_MESSAGE = "MRGSNotificationMessage";
    private static final String PREFERENCES = "mrgs_local_pushes";
    /**
     * The channel that show creates on Android 8 and later the first time it posts, named after
     * the app's label.
     */
    private static final String CHANNEL = "mrgs_local_pushes";
    private static final MRGSNotificationCenter instance = new MRGSNotificationCenter();

    private MRGSPushNotificationDelegate localDelegate;
    private MRGSPushNotificationDelegate remoteDelegate;
    /** A tap whose delegate is not set yet. */
    private Intent pendingTap;

    private MRGSNotificationCenter() {}

    public static MRGSNotificationCenter getInstance() {
        return instance;
    }

    public synchronized void setLocalDelegate(MRGSPushNotificationDelegate delegate) {
        localDelegate = delegate;
        // Setting a delegate retries a parked tap of its kind; a tap of the other kind stays
        // parked.
        deliverPendingTap();
    }

    public synchronized void setRemoteDelegate(MRGSPushNotificationDelegate delegate) {
        remoteDelegate = delegate;
        deliverPendingTap();
    }

    synchronized MRGSPushNotificationDelegate getRemoteDelegate() {
        return remoteDelegate;
    }

    public void addLocalPush(MRGSPushNotification push) {
        Context context = MRGService.getAppContext();
        // The id is both the preferences key and the alarm's request code. Adding a push with an
        // existing id therefore overwrites its JSON, and because the PendingIntent matches, it
        // also replaces the scheduled alarm.
        storage(context).edit().putString(String.valueOf(push.getId()), push.getJson()).apply();
        // The fire date is in seconds and the alarm wants milliseconds, so a fire date of 100
        // becomes 100000.
        alarms(context).set(AlarmManager.RTC_WAKEUP, push.getFireDate() * 1000, alarm(context, push.getId()));
    }

    /** The local notifications that have not fired yet. */
    public MRGSList getAllLocalPushes() {
        // Every value in this preferences file is a push JSON string, so the cast holds. The list
        // follows the map's own order, not ids or fire dates.
        Collection<?> stored = storage(MRGService.getAppContext()).getAll().values();
        MRGSList pushes = new MRGSList(stored.size());
        for (Object json : stored) {
            pushes.add(MRGSPushNotification.fromJson((String) json));
        }
        return pushes;
    }

    public MRGSPushNotification getLocalPush(int id) {
        String json = storage(MRGService.getAppContext()).getString(String.valueOf(id), null);
        return json == null ? null : MRGSPushNotification.fromJson(json);
    }

    public void removeLocalPush(int id) {
        Context context = MRGService.getAppContext();
        storage(context).edit().remove(String.valueOf(id)).apply();
        // Cancelling needs a PendingIntent equal to the scheduled one; alarm rebuilds it from the
        // same action, class and request code, and intent equality ignores extras.
        alarms(context).cancel(alarm(context, id));
    }

    public void createNotificationChannel(Context context, MRGSNotificationChannel channel) {
        // Below Android 8 there are no channels, so the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications(context).createNotificationChannel(channel.toNotificationChannel());
        }
    }

    /**
     * The app was opened with this intent; when a tapped notification opened it, the click goes
     * to its delegate, at once or when that delegate is set.
     */
    public synchronized void openedFromNotification(Intent intent) {
        // A newer intent replaces any tap still parked, so only the latest is kept.
        pendingTap = intent;
        deliverPendingTap();
    }

    /**
     * Runs under the lock held by every caller, all of which are synchronized.
     */
    private void deliverPendingTap() {
        if (pendingTap == null) {
            return;
        }
        // A local tap carries the notification's JSON and a remote tap carries an id extra. When
        // the matching delegate is missing, the method returns early and keeps the tap parked.
        String local = pendingTap.getStringExtra(LOCAL_NOTIFICATION);
        if (local != null) {
            if (localDelegate == null) {
                return;
            }
            MRGSPushNotification push = MRGSPushNotification.fromJson(local);
            localDelegate.clickOnNotification(push.getId(), push.getTitle(), push.getMessage(), null, true);
        } else if (pendingTap.hasExtra(REMOTE_ID)) {
            if (remoteDelegate == null) {
                return;
            }
            remoteDelegate.clickOnNotification(pendingTap.getIntExtra(REMOTE_ID, 0), pendingTap.getStringExtra(REMOTE_TITLE),
                    pendingTap.getStringExtra(REMOTE_MESSAGE), null, false);
        }
        // Reached after a delivery, or for an intent with neither extra, which is dropped on its
        // first attempt.
        pendingTap = null;
    }

    /** The alarm of the local notification with this id fired: it is shown and reported. */
    void fire(Context context, int id) {
        // A missing entry means the push was removed or has already fired, so a late or repeated
        // alarm shows nothing.
        String json = storage(context).getString(String.valueOf(id), null);
        if (json == null) {
            return;
        }
        // The entry is removed before the notification is shown, so getAllLocalPushes lists only
        // pushes that have not fired.
        storage(context).edit().remove(String.valueOf(id)).apply();
        MRGSPushNotification push = MRGSPushNotification.fromJson(json);
        show(context, push);
        MRGSPushNotificationDelegate delegate;
        // Only reading the delegate takes the lock; the delegate is called without holding it.
        synchronized (this) {
            delegate = localDelegate;
        }
        if (delegate != null) {
            delegate.receivedNotification(id, push.getTitle(), push.getMessage(), null, true);
        }
    }

    private static void show(Context context, MRGSPushNotification push) {
        NotificationManager manager = notifications(context);
        // The channel is created only when it does not exist yet, with default importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String packageName = context.getPackageName();
        // CLEAR_TOP and SINGLE_TOP bring the existing app task forward, and the push JSON rides
        // under LOCAL_NOTIFICATION, the extra that deliverPendingTap looks for.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(packageName)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(LOCAL_NOTIFICATION, push.getJson());
        // The push id is the request code, so each notification keeps its own content intent; for
        // the same id, FLAG_UPDATE_CURRENT replaces the extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(push.getTitle())
                .setContentText(push.getMessage())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, push.getId(), open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The large icon is looked up by drawable name; a name with no matching drawable yields 0,
        // and the notification then has no large icon.
        int largeIcon = context.getResources().getIdentifier(push.getLargeIcon(), "drawable", packageName);
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        RemoteViews customView = push.createCustomView(packageName);
        if (customView != null) {
            // The same layout serves as both the collapsed and the expanded view.
            builder.setCustomContentView(customView).setCustomBigContentView(customView);
        }
        // Posting with the push id replaces any notification already shown with that id.
        manager.notify(push.getId(), builder.build());
    }

    private static PendingIntent alarm(Context context, int id) {
        Intent intent = new Intent(MRGSLocalPushReceiver.ACTION).setClass(context, MRGSLocalPushReceiver.class)
                .putExtra(MRGSLocalPushReceiver.PUSH_ID, id);
        // The request code is the push id, so each push gets its own alarm; the receiver reads the
        // id back from the PUSH_ID extra.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static SharedPreferences storage(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
