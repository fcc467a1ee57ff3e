// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service that FCM hands each
// data message to. No messages arrive from a server here; the host (a test or a run) delivers one by
// calling onMessageReceived, as FCM does on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    /** Called for each data message; does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
