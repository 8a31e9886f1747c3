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
 * This class is an asynchronous task that communicates with a todo item off the main thread
 */

public class TodoActionTask extends AsyncTask<String, Void, Void>
{
    private final Context context;
    private List<String> errors;

    public TodoActionTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params)
    {
        if (params.length != 3) {
            return null;
        }
        String action = params[0];
        String todoItemId = params[1];
        String token = params[2];

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        JSONObject body = new JSONObject();
        JSONObject todoParams = new JSONObject();

        MobileUtil.putJSON(todoParams, "comment", "From mobile application (quick action)");
        MobileUtil.putJSON(body, "todo_item_id", todoItemId);
        MobileUtil.putJSON(body, "action", action);
        MobileUtil.putJSON(body, "parameters", todoParams);

        // Built off the UI thread because its constructor may log in over the network once the
        // saved REST token's ttl has run out.
        RestAuthenticatedCallHandler restCall = new RestAuthenticatedCallHandler(prefs, token);
        RestCallBuilder restBuilder = new RestCallBuilder(prefs.getString("server", ServerMode.getPath(prefs.getInt("mode", ServerMode.US))) + "rest/v1/employee/todo/action");
        restBuilder.withMethod(RestCallBuilder.HttpMethod.POST).withBody(body);

        // Receives the handler's collected messages, including any from a login, or the exception
        // text if the call threw.
        errors = restCall.makeCall(restBuilder);
        return null;
    }

    @Override
    protected void onPostExecute(Void results)
    {
        super.onPostExecute(results);
        Logger.toast(context, errors);
    }
}
