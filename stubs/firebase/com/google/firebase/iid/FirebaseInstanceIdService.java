/*
 * Stand-in for Firebase's FirebaseInstanceIdService: Google's service tells the app of a new
 * token by calling onTokenRefresh on the service Android creates; here the tests do.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
