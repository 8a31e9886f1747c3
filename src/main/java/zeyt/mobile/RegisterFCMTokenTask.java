/*
 * Runs off the UI thread: reads the mobile token and default preferences and, only when
 * notifications are enabled, posts the saved FCM token in a JSON body through
 * RestAuthenticatedCallHandler, keeping its error list for onPostExecute to show on the UI thread.
 */
package zeyt.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.List;

import org.json.JSONObject;

import zeyt.mobile.model.RestCallBuilder;
import zeyt.mobile.util.MobileUtil;

/**
 * Sends the stored FCM token to the REST API when mobile notifications are enabled.
 */
public class RegisterFCMTokenTask extends AsyncTask<Void, Void, Void>
{
    private final Context context;
    private List<String> errors;

    /*constructor*/

    public RegisterFCMTokenTask(Context c)
    {
        context = c;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        MobilePreferenceSettings prefSettings = new MobilePreferenceSettings(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String token = prefSettings.getToken();
        // No request is made when there is no mobile token or when MobileNotificationsEnabled is
        // unset, since it defaults to false.
        if (token != null && !token.isEmpty() && prefs.getBoolean("MobileNotificationsEnabled", false)) {
            String fcmToken = prefs.getString("FCMToken", null);
            JSONObject message = new JSONObject();
            MobileUtil.putJSON(message, "fcm_token", fcmToken);
            // Constructing the handler may already log in here, because it fetches a new REST
            // token once the stored one has outlived its ttl.
            RestAuthenticatedCallHandler restCall = new RestAuthenticatedCallHandler(prefs, token);
            // A stored "server" base URL wins; otherwise the base comes from the saved mode, with
            // US as the default.
            RestCallBuilder restBuilder = new RestCallBuilder(prefs.getString("server", ServerMode.getPath(prefs.getInt("mode", ServerMode.US))) + "rest/v1/p/fcm-token");
            restBuilder.withMethod(RestCallBuilder.HttpMethod.POST).withBody(message);

            errors = restCall.makeCall(restBuilder);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void results)
    {
        super.onPostExecute(results);
        Logger.toast(context, errors);
    }
}
