/*
 * Drives the activity the way the web page would. pageFinished hands URLs to the WebView's client,
 * and the app is expected to act on their query parameters and fragments. The tests then read back
 * stored settings, the options menu, dialogs and the last URL loaded into the WebView. Every test
 * begins with start(), which runs the full activity setup, and the helpers idle the main looper
 * after each event so that posted work finishes before the assertions. Buttons are clicked on the
 * latest dialog Robolectric recorded, and swipes are built as touch sequences dispatched to the
 * WebView.
 */
package zeyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import selvivan.totalhrworks.MainActivity;

/** Jobs 2 and 4 to 8: what the page's URLs, gestures and keys ask of the app. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {

    /**
     * The live server path plus the company page Acme; tests append a query string, and Acme is
     * what the app is expected to store as the company name.
     */
    private static final String PAGE = ServerMode.getPath(ServerMode.LIVE) + "Acme.mo?";

    private final Context app = RuntimeEnvironment.getApplication();
    private final MobilePreferenceSettings settings = new MobilePreferenceSettings(app);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private MainActivity activity;

    @Before
    public void grantLocationAndKeepRestCallsOnThisMachine() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // a saved token starts RegisterFCMTokenTask: its call goes to a closed loopback port
        prefs.edit().putString("server", "http://127.0.0.1:9/ta/").apply();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void pageFinished(String url) {
        WebViewClient client = shadowOf(activity.webview).getWebViewClient();
        // The client is called directly because the shadow WebView fetches nothing; only the URL
        // is handed over.
        client.onPageFinished(activity.webview, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastUrl() {
        return shadowOf(activity.webview).getLastLoadedUrl();
    }

    private void click(AlertDialog dialog, int button) {
        // performClick runs the button's listener, and idle then runs anything that listener
        // posted.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void processKeepsOrClearsTheSession() {
        start();
        // A Process=1 URL with token, cost centers, punch settings, menu and notifications flag;
        // all of them are expected to be stored, and the splash and progress views hidden.
        pageFinished(PAGE + "Process=1&Token=T1&CCs=5,6&Punch=3&Menu=1|2&MobileNotificationsEnabled=1");
        assertEquals(View.GONE, activity.splashView.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals("Acme", settings.getCompanyName());
        assertEquals("T1", settings.getToken());
        assertEquals("5,6", settings.getCostCenters());
        assertEquals(3, settings.getPunchSettingsAsInt());
        assertTrue(prefs.getBoolean("MobileNotificationsEnabled", false));

        // Process=4 is expected to clear the token, the cost centers and the notifications flag.
        pageFinished(PAGE + "Process=4");
        assertEquals("", settings.getToken());
        assertEquals("", settings.getCostCenters());
        assertFalse(prefs.getBoolean("MobileNotificationsEnabled", true));

        settings.setToken("T2");
        settings.setOfflinePunches("$T2:1");
        // ResetUser=1 also clears the token; Process=3 with CP=1 then clears the stored offline
        // punches.
        pageFinished(PAGE + "ResetUser=1");
        assertEquals("", settings.getToken());
        pageFinished(PAGE + "Process=3&CP=1");
        assertEquals("", settings.getOfflinePunches());

        // A non-ASCII company name in the path should be stored unchanged.
        pageFinished(ServerMode.getPath(ServerMode.LIVE) + "Société.mo?Process=3");
        assertEquals("Société", settings.getCompanyName());
    }

    @Test
    public void menuListsThePagesItNamesAndGoesToThePickedOne() {
        start();
        // Menu=2|5| ends in an empty entry, yet four items are expected: Home as 0, Logout as -1
        // and pages 2 and 5. The empty entry is therefore expected to be skipped.
        pageFinished(PAGE + "Process=2&Token=TK&Menu=2|5|&x=1");
        pageFinished(PAGE + "Page=1#ShowMenu");
        Menu menu = shadowOf(activity).getOptionsMenu();

        assertEquals(4, menu.size());
        assertEquals("Home", menu.findItem(0).getTitle().toString());
        assertEquals("Logout", menu.findItem(-1).getTitle().toString());
        assertEquals("Time Off", menu.findItem(2).getTitle().toString());
        assertEquals("Schedule", menu.findItem(5).getTitle().toString());
        // Picking an item is expected to send its id to the page as goToPage.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(5));
        assertEquals("javascript:goToPage(5)", lastUrl());
    }

    @Test
    public void textSearchSendsTheEncodedTextAndNothingWhenEmpty() {
        start();
        pageFinished(PAGE + "Page=2#ShowTextSearch");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String before = lastUrl();
        // OK with an empty field must load nothing, so the last URL stays the one from before the
        // click.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(before, lastUrl());

        pageFinished(PAGE + "Page=2#ShowTextSearch");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Ann Lee");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The space in Ann Lee is expected to be form-encoded as a plus sign.
        assertEquals("javascript:pageSearch(\"Ann+Lee\")", lastUrl());
    }

    @Test
    public void dateSearchOpensAPickerOnTheGivenDate() {
        start();
        pageFinished(PAGE + "ShowDateSearch=03/15/2026#ShowDateSearch");
        // The picker should open on the MM/dd/yyyy value given. DatePicker months count from 0, so
        // March 15 reads back as month 2.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2026, picker.getDatePicker().getYear());
        assertEquals(2, picker.getDatePicker().getMonth());
        assertEquals(15, picker.getDatePicker().getDayOfMonth());
        // Month 3 is April, and the page should get it as M/d/yyyy without zero padding: 4/2/2026.
        picker.updateDate(2026, 3, 2);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript:pageSearch(\"4/2/2026\")", lastUrl());
    }

    @Test
    public void searchKeyAsksThePageThenOpensTheTextSearch() {
        start();
        // The search key is expected to ask the page for its HTML through the HTMLOUT interface;
        // the test then plays the page by calling showHTML itself.
        activity.onSearchRequested();
        assertTrue(lastUrl(), lastUrl().startsWith("javascript:window.HTMLOUT.showHTML("));
        StartWebView.HtmlOut page = (StartWebView.HtmlOut) shadowOf(activity.webview).getJavascriptInterface("HTMLOUT");
        page.showHTML("Employee name");
        // idle runs anything showHTML handed to the main thread before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Employee name", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).getView() instanceof EditText);
    }

    @Test
    public void showTextShowsTheTitleAndMessage() {
        start();
        // The value is the URL-encoded text "Title: Some text". The part before the colon should
        // become the title and the trimmed rest the message.
        pageFinished(PAGE + "ShowText=Title%3A+Some+text#ShowText");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Some text", shadowOf(dialog).getMessage().toString());
    }

    private void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Four x positions split the move into thirds. For example, 600 to 100 gives 600, 433.3,
        // 266.7 and 100, all at y 300 and 10 ms apart.
        float[] xs = {fromX, fromX + (toX - fromX) / 3, fromX + 2 * (toX - fromX) / 3, toX};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 300, 0);
            activity.webview.dispatchTouchEvent(event);
            // The event is recycled only after dispatch, since dispatchTouchEvent has finished
            // with it by then.
            event.recycle();
        }
    }

    @Test
    public void swipesAndTheBackKeyMoveThePage() {
        start();
        // A right-to-left swipe is expected to call pageRight, and the reverse pageLeft.
        swipe(600, 100);
        assertEquals("javascript:pageRight()", lastUrl());
        swipe(100, 600);
        assertEquals("javascript:pageLeft()", lastUrl());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:pageBack()", lastUrl());
    }


    /**
     * With no network, start is expected to show the connection dialog with a Punch button.
     * Pressing it should record an offline punch and finish the activity.
     */
    private void punchOffline() {
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to connect to server", shadowOf(dialog).getMessage().toString());
        assertEquals("Punch", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlinePunchesAreKeptAndSentOnTheNextOnlineStart() {
        settings.setToken("T1");
        settings.setPunchSettings("1");
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is saved so it can be restored later; a null active network makes
        // the device look offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);

        punchOffline();
        String first = settings.getOfflinePunches();
        // Each offline punch is expected to append a colon and digits after $ and the token, so
        // two punches give $T1:n:m.
        assertTrue(first, first.matches("\\$T1:\\d+"));
        punchOffline();
        assertTrue(settings.getOfflinePunches(), settings.getOfflinePunches().matches("\\$T1:\\d+:\\d+"));

        shadowOf(manager).setActiveNetworkInfo(network);
        // An online start should send the stored punches as OPs in the start URL.
        start();
        assertTrue(lastUrl(), lastUrl().contains("&OPs=" + settings.getOfflinePunches() + "&rnd="));

        // A load error (-2 is WebViewClient.ERROR_HOST_LOOKUP) is expected to bring back the same
        // connection dialog.
        shadowOf(activity.webview).getWebViewClient().onReceivedError(activity.webview, -2, "host lookup", PAGE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to connect to server", shadowOf(dialog).getMessage().toString());
    }
}
