/*
 * Builds the main activity through Robolectric's full create, start and resume setup, then prints
 * which layout it inflated and the last URL its WebView was asked to load, asserting nothing.
 */
package zeyt.mobile;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selvivan.totalhrworks.MainActivity;

/**
 * Starts the app the way Android does, with Robolectric as its host, and prints what it shows:
 * mvn -q test -Dtest=AppLauncher (left out of the plain test run by its name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null lookup for the drawer's id is reported as the main layout.
        boolean drawer = activity.findViewById(R.id.settings_drawer_layout) != null;
        System.out.println("Layout: " + (drawer ? "settings_drawer_layout" : "main"));
        // getLastLoadedUrl gives only the latest load, so loads made earlier during setup are not
        // printed.
        System.out.println("WebView loads: " + shadowOf(activity.webview).getLastLoadedUrl());
    }
}
