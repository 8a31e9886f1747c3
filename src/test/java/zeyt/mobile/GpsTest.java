/*
 * Tests the activity's location handling, using Robolectric's shadow LocationManager as the
 * device. startWithGps grants fine location, leaves only GPS enabled and starts the activity. It
 * then checks that no listener exists until the main looper has advanced by the activity's
 * GPS_SEND_DELAY. The tests move virtual time with idleFor, so timed registrations and removals
 * happen at exact points. They inject fixes with simulateLocation and read the results back from
 * the shadow WebView.
 */
package zeyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import selvivan.totalhrworks.MainActivity;

/** Job 9: without Google Play services the LocationManager's fixes reach the page. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The fields are built per test instance, and Robolectric gives each test a fresh application,
     * so listener and provider state does not carry over between tests.
     */
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    private MainActivity startWithGps() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With only GPS enabled, the expected count of exactly one listener cannot include a
        // network-provider listener.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup no listener should exist; registration is expected only once the delay
        // below has run.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        // idleFor advances the main looper's clock by GPS_SEND_DELAY milliseconds and runs the
        // tasks posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.GPS_SEND_DELAY));
        assertEquals(1, locations.getLocationUpdateListeners().size());
        return activity;
    }

    @Test
    public void aFixIsSentToThePageAndPutInTheStartUrl() {
        MainActivity activity = startWithGps();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.5);
        fix.setLongitude(-73.25);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the registered listener; idle then runs whatever the
        // activity posts to the main thread in response.
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:loadGps(40.5,-73.25)", shadowOf(activity.webview).getLastLoadedUrl());
        // Reloading the start URL should now carry the last fix, so the coordinates are checked
        // there as well as in the javascript call.
        activity.start();
        String url = shadowOf(activity.webview).getLastLoadedUrl();
        assertTrue(url, url.contains("&Latitude=40.5&Longitude=-73.25&rnd="));
    }

    @Test
    public void noLockInTimeStopsAndRestarts() {
        MainActivity activity = startWithGps();
        // Time is counted from the end of startWithGps, so the listener should be gone at
        // GPS_SEND_DELAY plus GPS_LOCK_TIMEOUT with no fix, and a single listener should return
        // GPS_RESTART_TIME later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.GPS_LOCK_TIMEOUT));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.GPS_RESTART_TIME));
        assertEquals(1, locations.getLocationUpdateListeners().size());
    }

    @Test
    public void aDeniedPermissionIsKeptAndNotAskedAgain() {
        // No permission is granted in this test, so setup is expected to have requested one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(shadowOf(activity).getLastRequestedPermission() != null);
        // a dismissed request answers with empty arrays
        activity.onRequestPermissionsResult(StartWebView.REQUEST_ID_PERMISSIONS_FINE_LOCATION, new String[0], new int[0]);
        // Both location permissions are answered as denied, after the empty answer above.
        activity.onRequestPermissionsResult(StartWebView.REQUEST_ID_PERMISSIONS_FINE_LOCATION,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isLocationPermissionGranted);

        // Discards any intent started during setup, so the check after resume sees only what the
        // pause and resume cycle started.
        shadowOf(activity).getNextStartedActivity();
        controller.pause().resume();
        // Once the denial is kept, resuming is expected to start no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
