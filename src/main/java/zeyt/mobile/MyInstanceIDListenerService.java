package zeyt.mobile;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Service which is listening for token refresh by FCM and sending it to the server.
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    public static final String TAG = "FCM_ID_SERVICE";

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token and registers it with the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FCMToken", token);
        // apply() writes to disk asynchronously; reads from the same preferences see the new value
        // at once.
        editor.apply();

        RegisterFCMTokenTask tokenTask = new RegisterFCMTokenTask(getApplicationContext());
        // Calling doInBackground directly runs the work synchronously on this thread, not through
        // execute().
        tokenTask.doInBackground();
    }
}
