package games.my.mrgs.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm of a local notification when its time comes.
 */
public class MRGSLocalPushReceiver extends BroadcastReceiver {
    static final String ACTION = "games.my.mrgs.notifications.LOCAL_PUSH";
    static final String PUSH_ID = "MRGSLocalPushId";

    @Override
    public void onReceive(Context context, Intent intent) {
        MRGSNotificationCenter.getInstance().fire(context, intent.getIntExtra(PUSH_ID, 0));
    }
}
