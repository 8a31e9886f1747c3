/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: FCM's messages come from
 * Google's service, which cannot be had here. Whoever plays FCM's part (the tests) hands
 * onMessageReceived a RemoteMessage on the service Android creates.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
