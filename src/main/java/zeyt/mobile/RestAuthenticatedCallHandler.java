package zeyt.mobile;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zeyt.mobile.model.RestCall;
import zeyt.mobile.model.RestCallBuilder;

/**
 * This is a wrapper for the rest session, will silently login to the rest API if needed.
 */


public class RestAuthenticatedCallHandler
{
    private SharedPreferences sharedPreferences;
    private String mobileToken;
    private String restToken;
    private long timeToLive;
    private long tokenTime;
    List<String> errors;
    /**
     * Status that triggers one silent re-login and a single retry in makeCall.
     */
    public static final int HTTP_UNAUTHORIZED = 401;

    /**
     * will check current saved token and ttl, login silently if needed.
     *
     * @param sp A valided zeyt SharedPreferences type
     * @param t  MobileToken
     */
    public RestAuthenticatedCallHandler(SharedPreferences sp, String t)
    {
        sharedPreferences = sp;
        mobileToken = t;

        restToken = sharedPreferences.getString("restToken", null);
        timeToLive = sharedPreferences.getLong("timeToLive", 0);
        tokenTime = sharedPreferences.getLong("tokenTime", 0);

        errors = new ArrayList<String>();

        // Both defaults are 0, so a first run with nothing stored always logs in. Example:
        // tokenTime 1000 and ttl 60000 trigger a login once the clock passes 61000. Because this
        // may make the login call, the tasks shown build the handler inside doInBackground.
        if (System.currentTimeMillis() - tokenTime > timeToLive) {
            try {
                login();
            } catch (Exception e) {
                // A failed login is only logged. restToken keeps its stored value, possibly null,
                // and makeCall still tries it.
                Logger.log("RestAuthenticatedCallHandler", "loginCall init error");
            }
        }
    }

    /**
     * Will update the token if needed  and make the specified call,
     *
     * @param builder RestCallBuilder
     * @return a list of error message
     */
    public List<String> makeCall(RestCallBuilder builder)
    {
        RestCall call;
        try {
            builder.authenticated(restToken);
            call = builder.build();
            call.call();

            // Retried exactly once with a freshly fetched token. A second 401 is not retried, and
            // its messages are returned.
            if (call.getStatus() == HTTP_UNAUTHORIZED) {
                login();
                // If login() sets a non-empty errors list, the retry's messages are appended to
                // those login errors.
                errors.addAll(builder.authenticated(restToken).build().call().getMessages());
            } else {
                errors.addAll(call.getMessages());
            }

        } catch (Exception e) {
            // Any exception ends the call. It is added to the errors collected so far, so the caller
            // does not take the failed call for a success.
            Logger.log("RestAuthenticatedCallHandler", "error makeCall()");
            errors.add(e.toString());
        }

        // The same list is reused across calls on this handler, so it grows with each makeCall.
        return errors;
    }

    /*private methods*/

    private void login() throws IOException,JSONException
    {
        /*setup post body*/
        JSONObject body = new JSONObject();
        body.put("mobile_token", mobileToken);

        /*build the call*/
        RestCallBuilder restCallBuilder = new RestCallBuilder(sharedPreferences.getString(
                "server", ServerMode.getPath(sharedPreferences.getInt("mode", ServerMode.US))) +
                "rest/v1/login");
        RestCall loginCall = restCallBuilder.withMethod(RestCallBuilder.HttpMethod.POST).withBody(
                body).build();

        /*make the call*/
        loginCall.call();

        // Token age is counted from when the login response arrived, not from when the request was
        // sent.
        long currentTime = System.currentTimeMillis();
        /*process the result*/
        errors = loginCall.getMessages();
        // Token, ttl and time are stored only on a clean login, so later handlers reuse the token
        // without logging in again.
        if (errors.isEmpty()){
            JSONObject loginResponse = (JSONObject) loginCall.getResponse();
            restToken = loginResponse.getString("token");
            timeToLive = loginResponse.getLong("ttl");
            tokenTime = currentTime;

            SharedPreferences.Editor spe = sharedPreferences.edit();
            spe.putString("restToken", restToken);
            spe.putLong("timeToLive", timeToLive);
            spe.putLong("tokenTime", tokenTime);
            spe.apply();
        }
    }

    public List<String> getErrors()
    {
        return errors;
    }
}
