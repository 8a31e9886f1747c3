/*
 * Holds intent-action and tag constants, JSON helpers that turn JSONException into a null result
 * or a silent no-op, and Android location-permission checks. RestCall relies on getJSONArray and
 * extractMessages to treat absent arrays as empty.
 */
package zeyt.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility/helper class.
 */
public class MobileUtil {
    public static final String INTENT_READ_ACTION = "zeyt.mob.action.MAILBOX_READ";
    public static final String INTENT_DELETE_ACTION = "zeyt.mob.action.MAILBOX_DELETE";
    public static final String INTENT_APPROVE_ACTION = "zeyt.mob.action.TODO_APPROVE";
    public static final String INTENT_REJECT_ACTION = "zeyt.mob.action.TODO_REJECT";
    public static final String READ_ACTION = "read";
    public static final String DELETE_ACTION = "delete";
    public static final String APPROVE_ACTION = "approve";
    public static final String REJECT_ACTION = "reject";
    public static final String TAG_MAILBOX = "mailbox", TAG_TODO = "todo";

    /**
     * Returns null both when the key is missing and when its value is not an array, so callers
     * cannot tell the two apart.
     */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        try {
            return json.getJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A failed put leaves the object unchanged and reports nothing.
     */
    public static void putJSON(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * A null array adds nothing; otherwise elements are appended in array order to the caller's
     * list.
     */
    public static void extractMessages(JSONArray array, List<String> messages) throws JSONException {
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                messages.add(array.getString(i));
            }
        }
    }

    /**
     * Below Android M, permissions are granted at install time, so this returns true. From M on,
     * either fine or coarse location suffices.
     */
    public static boolean checkLocationPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests both location permissions only when mobileSetting is null and the device runs M or
     * later. The answer arrives in the activity's permission-result callback tagged with
     * requestId. A non-null setting requests nothing.
     */
    public static void requestLocationPermission(Activity activity, int requestId, Boolean mobileSetting) {
        if (mobileSetting == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, new String[] {
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION },
                    requestId);
        }
    }
}
