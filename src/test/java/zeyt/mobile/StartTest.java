/*
 * Checks a first start with empty preferences and a start with a saved session, by reading the URL
 * the activity loaded into its shadow WebView. The expected start URL is built from the live
 * server path, the company page, the app version, the device model and the Android release, and
 * ends with a numeric rnd value.
 */
package zeyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selvivan.totalhrworks.MainActivity;

/** Job 1: the launcher opens the web app on its start URL. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartLoadsTheDefaultCompanyAndStoresTheMode() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.splashView.getVisibility());
        String url = shadowOf(activity.webview).getLastLoadedUrl();
        String expected = ServerMode.getPath(ServerMode.LIVE) + "Default.mo?AppVersion="
                + activity.getString(R.string.app_version) + "&Model=" + Build.MODEL
                + "&Version=Android+" + Build.VERSION.RELEASE + "&rnd=";
        assertTrue(url, url.startsWith(expected));
        // Only digits may follow rnd=, so it must be the last parameter.
        assertTrue(url, url.substring(expected.length()).matches("\\d+"));
        // A first start is expected to store mode 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("mode", -1));

        // Following a link under another host's /ta/ path should store that prefix as the server,
        // dropping the page and query.
        shadowOf(activity.webview).getWebViewClient().shouldOverrideUrlLoading(activity.webview, "https://eu.example/ta/Page.mo?x=1");
        assertEquals("https://eu.example/ta/", PreferenceManager.getDefaultSharedPreferences(activity).getString("server", null));
    }

    @Test
    public void savedSessionGoesIntoTheStartUrl() {
        MobilePreferenceSettings settings = new MobilePreferenceSettings(RuntimeEnvironment.getApplication());
        settings.setCompanyName("Acme");
        settings.setToken("tok123");
        settings.setCostCenters("7,8");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        String url = shadowOf(activity.webview).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ServerMode.getPath(ServerMode.LIVE) + "Acme.mo?AppVersion="));
        // The token and cost centers are expected between AppVersion and Model.
        assertTrue(url, url.contains("&Token=tok123&CCs=7,8&Model="));
    }
}
