/*
 * Marks mailbox messages read, or deletes them, through the server's REST API off the main thread,
 * then shows any errors as a toast. doInBackground builds the call and stores the handler's error
 * list in a field that onPostExecute reads on the UI thread.
 */
package zeyt.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.List;

import zeyt.mobile.model.RestCallBuilder;
import zeyt.mobile.util.MobileUtil;

public class MailboxActionTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private List<String> errors;

    public MailboxActionTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        // params[0] - action type (read or remove);
        // params[1] - object id(-s);
        // params[2] - token.
        if (params.length != 3) {
            // A wrong argument count returns before any call, leaving errors null so no toast
            // appears.
            return null;
        }
        String action = params[0];
        String objId = params[1];
        String token = params[2];
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Get server mode.
        int mode = preferences.getInt("mode", ServerMode.US);
        String serverAddress = ServerMode.getPath(mode);

        // A stored server address wins over the one derived from the mode, and the mode defaults
        // to ServerMode.US.
        String url = preferences.getString("server", serverAddress);

        RestAuthenticatedCallHandler callHandler = new RestAuthenticatedCallHandler(preferences, token);
        // Both actions send mark_read=true and the filter id:in:<ids>; only the HTTP method
        // differs, GET for the read action and DELETE for anything else.
        RestCallBuilder callBuilder = new RestCallBuilder(url + "rest/v1/employee/mailbox")
                .withParameters("mark_read", "true", "filter", "id:in:" + objId)
                .withMethod(MobileUtil.READ_ACTION.equalsIgnoreCase(action) ? 
                        RestCallBuilder.HttpMethod.GET : RestCallBuilder.HttpMethod.DELETE);
        errors = callHandler.makeCall(callBuilder);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Logger.toast(context, errors);
    }
}
