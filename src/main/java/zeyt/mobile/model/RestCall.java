/*
 * Opens an HTTP connection and, already in the constructor, sets the headers and method and writes
 * any body as UTF-8 text, so the request is under way before call() runs. call() then reads the
 * status and body, parses the body as a JSON object and gathers message strings into one list. On
 * a status other than 200 it keeps only the "message" fields of an "errors" array, and
 * getResponse() stays null. On 200 it stores the parsed object and appends strings from four
 * top-level arrays, then each item's error messages. The getters reflect the most recent call().
 */
package zeyt.mobile.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zeyt.mobile.util.MobileUtil;

/**
 * Response and request populator.
 */
public class RestCall {
    /**
     * Starts empty. The non-200 path replaces it when an "errors" array exists; the 200 path
     * appends to it.
     */
    private List<String> messages = new ArrayList<>();
    private HttpURLConnection urlConnection;
    private int status;
    private Object requestBody, responseBody;

    /**
     * All request properties and the method must be set before getOutputStream, because writing
     * the body commits the request. The body is sent as its toString() text, which for a
     * JSONObject is its serialized JSON.
     */
    public RestCall(String url, RestCallBuilder.HttpMethod method, Object body, String contentType, String format, String authToken) throws IOException {
        urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setRequestProperty("Content-Type", contentType);
        urlConnection.setRequestProperty("Accept", format);
        if (authToken != null) {
            urlConnection.setRequestProperty("Authentication", authToken);
        }
        urlConnection.setRequestMethod(method.name());
        if (body != null) {
            requestBody = body;
            urlConnection.setDoOutput(true);
            byte[] data = body.toString().getBytes("UTF-8");
            OutputStream out = urlConnection.getOutputStream();
            out.write(data);
            out.close();
        }
    }

    public RestCall call() throws IOException, JSONException {
        // Blocks until the server answers; status keeps this value even if parsing below throws.
        status = urlConnection.getResponseCode();
        StringBuilder builder = new StringBuilder();
        // getInputStream throws IOException for error statuses, so the error stream is read
        // instead. An error status without a body has no error stream; the body then counts as
        // empty.
        InputStream in;
        try {
            in = urlConnection.getInputStream();
        }
        catch (IOException e) {
            in = urlConnection.getErrorStream();
        }
        if (in != null) {
            // Lines are concatenated without separators and decoded with the platform default
            // charset. A read failure midway keeps whatever text was read so far.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            }
            catch (IOException f) {}
        }

        String response = builder.toString();
        // An empty body becomes "{}" so the parse cannot fail. For example, a 204 with no body
        // takes the non-200 branch, finds no "errors" and leaves messages empty.
        if (response.isEmpty()) {
            response = "{}";
        }

        if (status != HttpURLConnection.HTTP_OK) {
            // A body that is not a JSON object makes call() throw JSONException.
            JSONObject responseError = new JSONObject(response);
            JSONArray errors = MobileUtil.getJSONArray(responseError, "errors");
            if (errors != null) {
                messages = new ArrayList<>();
                for (int i = 0; i < errors.length(); ++i) {
                    // Each entry must be an object with a string "message", or JSONException
                    // propagates.
                    messages.add(errors.getJSONObject(i).getString("message"));
                }
            }
        }
        else {
            JSONObject root = new JSONObject(response);
            responseBody = root;
            JSONArray msgs = MobileUtil.getJSONArray(root, "internal_messages");
            JSONArray warns = MobileUtil.getJSONArray(root, "internal_warnings");
            JSONArray errs = MobileUtil.getJSONArray(root, "internal_errors");
            JSONArray vals = MobileUtil.getJSONArray(root, "validation_errors");
            // Messages are appended in this order: internal messages, warnings, internal errors,
            // validation errors, then per-item errors.
            MobileUtil.extractMessages(msgs, messages);
            MobileUtil.extractMessages(warns, messages);
            MobileUtil.extractMessages(errs, messages);
            MobileUtil.extractMessages(vals, messages);
            JSONArray pco = MobileUtil.getJSONArray(root, "items");
            if (pco != null) {
                for (int i = 0; i < pco.length(); ++i) {
                    // Each element of "items" must be a JSON object.
                    errs = MobileUtil.getJSONArray(pco.getJSONObject(i), "errors");
                    if (errs != null) {
                        for (int j = 0; j < errs.length(); ++j) {
                            messages.add(errs.getJSONObject(j).getString("message"));
                        }
                    }
                }
            }
        }

        // Returning this lets build().call() be chained.
        return this;
    }

    public List<String> getMessages() {
        return messages;
    }

    public Object getResponse() {
        return responseBody;
    }

    public int getStatus() {
        return status;
    }
}
