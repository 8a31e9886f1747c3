/*
 * Hosts a server-driven web app in a WebView and keeps native state in step with it. start()
 * builds the launch URL from stored token, cost centers, company, offline punches and the last
 * location fix; every finished page's URL is then parsed to update that stored state, the options
 * menu and the login flags. Native input (back key, swipes, search, options menu) is forwarded to
 * named JavaScript functions in the page. Location comes from Play Services or LocationManager,
 * with a timed retry cycle. With no network, a dialog can queue punches locally for the next
 * launch. onCreate must run before onResume, which calls start().
 */
package zeyt.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import zeyt.mobile.util.MobileUtil;

/**
 * The activity is its own Play Services connection callback, so onConnected is the point where
 * fused location updates begin after startLocationManager calls connect().
 */
public class StartWebView extends Activity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // Code to identify our request for checking google play service
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Created once in onCreate; start(), the gesture and key handlers and the GPS senders all
     * drive the page through loadUrl("javascript:...") on this view.
     */
    protected WebView webview;
    protected MobilePreferenceSettings mobileSettings;
    /**
     * Latest accepted fix; null until a listener delivers one while not logged in, and reset to
     * null by stopLocationManager. NoGpsLock reads null as "no lock yet".
     */
    protected Location gps;
    protected LocationListener locListener;
    protected ProgressBar progressBar;
    protected LocationManager locManager;
    /**
     * Built once and kept across stopLocationManager, which only disconnects it, so a later
     * restart reconnects the same client.
     */
    protected GoogleApiClient locClient;
    protected com.google.android.gms.location.LocationListener locListener2;
    protected LocationRequest locRequest;
    protected ImageView splashView;
    /**
     * Map from menu item id to label, parsed lazily from the raw menu resource; it stays null if
     * parsing fails, so loading is retried the next time the menu is prepared.
     */
    protected HashMap<String, String> theMenu;
    public static final int REQUEST_ID_PERMISSIONS_FINE_LOCATION = 1;
    /**
     * Tri-state: null until the user answers the permission request, then true or false from
     * onRequestPermissionsResult.
     */
    protected Boolean isLocationPermissionGranted = null;
    /**
     * Starts as LIVE but is replaced in onCreate by any stored "mode"; start() writes it back to
     * preferences when none is stored.
     */
    protected int mode = ServerMode.LIVE;
    /**
     * Menu ids taken from the page's Menu parameter; null means the options menu is shown empty.
     */
    protected String[] myMenu = null;
    /**
     * True only after start() has loaded the page while online; cleared in onStop so pending GPS
     * runnables do nothing once the activity is stopped.
     */
    protected boolean started = false;
    /**
     * Set from whether the last processed page URL contains ".mobile"; while true, both location
     * listeners ignore new fixes.
     */
    protected boolean loggedIn = false;
    /**
     * Set just before asking the page for its search hint; HtmlOut.showHTML acts only while this
     * is true and clears it, so each request opens at most one dialog.
     */
    protected boolean searching = false;
    protected boolean gpsOn = false;
    /**
     * Used as the normal update interval (2 minutes) by both location paths.
     */
    protected int GPS_REQUEST_MIN_TIME = 2 * 60 * 1000;
    /**
     * Used as the fused provider's fastest interval (10 seconds), the shortest gap between updates
     * it will deliver.
     */
    protected int GPS_REQUEST_MAX_TIME = 10 * 1000;
    protected int GPS_REQUEST_MIN_DIST = 200;
    /**
     * Wait before pushing a fix to the page after it loads, and before the first GPS restart from
     * onResume.
     */
    protected long GPS_SEND_DELAY = 5 * 1000;
    /**
     * If no fix has arrived this long after startLocationManager, NoGpsLock stops GPS and
     * schedules RestartGps after GPS_RESTART_TIME.
     */
    protected long GPS_LOCK_TIMEOUT = 30 * 1000;
    protected int GPS_RESTART_TIME = 3 * 60 * 1000;
    /**
     * offlineMode gates the connection-error dialog; offlinePunches is set in start() from whether
     * the punch settings are non-zero.
     */
    boolean offlineMode = true, offlinePunches = false;

    /**
     * Registers the broadcast receiver, picks the layout, shows the splash and configures the
     * WebView; the page itself is loaded later by start() from onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mobileSettings = new MobilePreferenceSettings(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MobileUtil.INTENT_READ_ACTION);
        intentFilter.addAction(MobileUtil.INTENT_DELETE_ACTION);
        intentFilter.addAction(MobileUtil.INTENT_APPROVE_ACTION);
        intentFilter.addAction(MobileUtil.INTENT_REJECT_ACTION);
        // The receiver is registered on every creation and handles the read, delete, approve and
        // reject actions defined in MobileUtil.
        registerReceiver(new RestActionBroadcastReceiver(), intentFilter);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean showDrawer = false;

        // On a first launch no "mode" is stored yet, so the plain layout is used; start() then
        // stores the mode, and every later launch gets the settings drawer.
        if (settings.contains("mode")) {
            this.mode = settings.getInt("mode", ServerMode.US);
            showDrawer = true;
        }

        if (showDrawer) {
            setContentView(R.layout.settings_drawer_layout);
            ExpandableListView drawerList = (ExpandableListView) findViewById(R.id.settings_drawer_list);
            drawerList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            SettingsListAdapter settingsListAdapter = new SettingsListAdapter(this);
            // Any change in the settings list drops the token and restarts the activity with its
            // own intent, so start() rebuilds the URL from the new settings.
            settingsListAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Update and open app again
                    mobileSettings.clearToken();
                    finish();
                    Intent intent = getIntent();
                    startActivity(intent);
                }
            });
            drawerList.setAdapter(settingsListAdapter);
        } else {
            setContentView(R.layout.main);
        }

        splashView = (ImageView) findViewById(R.id.splashView);
        splashView.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Posted rather than run directly so it runs after layout, keeping the splash and progress
        // bar above the WebView until onPageFinished hides them.
        splashView.post(bringSplashToFront);

        this.webview = (WebView) findViewById(R.id.webview);

        WebSettings websettings = webview.getSettings();
        websettings.setAppCacheEnabled(false);
        websettings.setSavePassword(false);
        websettings.setJavaScriptEnabled(true);

        webview.setHorizontalScrollBarEnabled(false);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Combined with the app cache being off, pages are fetched from the server rather than
        // from a stored copy.
        webview.clearCache(true);
        // Exposes HtmlOut to page scripts as window.HTMLOUT, which onSearchRequested uses to
        // return the search hint.
        webview.addJavascriptInterface(new HtmlOut(), "HTMLOUT");

        final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new MyGestureDetector());
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event))
                    return true;
                else
                    return false;
            }
        };
        // The listener returns the detector's result, and onFling always returns false, so touches
        // still reach the WebView for normal scrolling.
        webview.setOnTouchListener(gestureListener);

        webview.setWebViewClient(new StartWebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SharedPreferences.Editor edit = settings.edit();
                if (url != null) {
                    int where = url.indexOf("/ta/");
                    if (where != -1) {
                        edit.putString("server", url.substring(0, where + 4));
                        edit.apply();
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }
    //START = INITIALIZE AND START WEBVIEW //
    //*************************************************************************************************//
    public void onResume() {
        log("RESUME!!!!!!!!!");
        super.onResume();
        if (webview != null) {
            if (MobileUtil.checkLocationPermission(this))
                (new Handler()).postDelayed(new RestartGps(), GPS_SEND_DELAY);
            else
                MobileUtil.requestLocationPermission(this, REQUEST_ID_PERMISSIONS_FINE_LOCATION, isLocationPermissionGranted);
            start();
        }
    }

    public void onPause() {
        log("PAUSE!!!!!!!!!");
        super.onPause();
        stopLocationManager();
    }

    /**
     * Returns true only when Play Services is available; otherwise shows the resolution dialog
     * when the error is user-resolvable, or finishes the activity when it is not.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                log("This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Clearing started and loggedIn here makes any still-posted GpsSender, NoGpsLock or RestartGps
     * runnable return without acting.
     */
    public void onStop() {
        log("STOP!!!!!!!!!");
        started = false;
        loggedIn = false;
        super.onStop();
        stopLocationManager();
    }

    Runnable bringSplashToFront = new Runnable() {
        public void run() {
            splashView.bringToFront();
            progressBar.bringToFront();
        }
    };

    /**
     * Builds the launch URL and loads it, or shows the offline dialog when there is no network.
     * With company "Acme", a stored token, no cost centers and GPS off, the result is server +
     * "Acme.mo?AppVersion=<v>&Token=<t>&Model=...&Version=Android+...&rnd=<n>".
     */
    public void start() {
        String token = mobileSettings.getToken();
        String ccs = mobileSettings.getCostCenters();
        String company = mobileSettings.getCompanyName();
        String url = null;
        if (isBlank(company))
            company = "Default";
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The first start stores the current mode, which is what makes onCreate pick the drawer
        // layout on later launches.
        if (settings.getInt("mode", -1) == -1) {
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt("mode", this.mode);
            edit.apply();
        }
        // A company name stored under "companyName" in the default preferences takes priority over
        // the one kept by mobileSettings.
        String companyName = settings.getString("companyName", null);
        if (!isBlank(companyName))
            company = companyName;
        offlinePunches = mobileSettings.getPunchSettingsAsInt() != 0;
        // This local shadows the boolean field: the field says whether offline punching is
        // enabled, the local holds the queued punch text that is appended as OPs.
        String offlinePunches = null;
        if (this.offlinePunches) {
            offlinePunches = mobileSettings.getOfflinePunches();
        }
        String gpsParams = gpsParams();
        StringBuilder uri = new StringBuilder();
        String server = ServerMode.getPath(this.mode);
        // With no server path for the mode nothing is loaded, started stays false, and GPS sending
        // stays off.
        if (server == null) {
            return;
        }
        uri.append(server);
        uri.append(company);
        uri.append(".mo?");
        String version = getString(R.string.app_version);
        uri.append("AppVersion=");
        uri.append(version);
        if (!isBlank(token)) {
            uri.append("&Token=");
            uri.append(token);
        }
        if (!isBlank(ccs)) {
            uri.append("&CCs=");
            uri.append(ccs);
        }
        uri.append("&Model=");
        uri.append(Build.MODEL);
        uri.append("&Version=Android+");
        uri.append(Build.VERSION.RELEASE);
        uri.append(gpsParams);
        if (this.offlinePunches && !isBlank(offlinePunches)) {
            uri.append("&OPs=");
            uri.append(offlinePunches);
        }
        if (this.mode == ServerMode.US)
            uri.append("&WFR=1");
        else if (this.mode == ServerMode.EU)
            uri.append("&WFR=2");
        uri.append("&rnd=");
        int max = 1000000;
        // A value from 0 to 999999 makes consecutive launch URLs differ, so none is served from a
        // cache.
        int randomNum = (int) (Math.random() * max);
        String randomStr = String.valueOf(randomNum);
        uri.append(randomStr);
        url = uri.toString();

        boolean isOnline = hasNetworkConnection();
        log(url);

        // started is set only on this path, which is what lets sendGps and RestartGps act;
        // sendGpsDelayed does nothing until a fix exists.
        if (isOnline) {
            webview.loadUrl(url);
            started = true;
            sendGpsDelayed();
            webview.bringToFront();
        } else if (offlineMode) {
            offlineMode();
        }
    }

    //HELPERS//
    //*************************************************************************************************//
    public boolean isBlank(String st) {
        // Only null or "" count as blank; a string of spaces does not.
        if (st == null || ("").equals(st))
            return true;
        return false;
    }

    public void log(String message) {
        Logger.log(this.getClass().getSimpleName(), message);
    }

    public boolean hasNetworkConnection() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connManager.getActiveNetworkInfo();
        return (network != null && network.isConnectedOrConnecting());
    }

    public boolean pingUrl(String url) {
        try {
            boolean secure = (url.indexOf("https://") != -1);
            URL newurl = new URL(url);
            HttpURLConnection connection;
            if (!secure)
                connection = (HttpURLConnection) newurl.openConnection();
            else
                connection = (HttpsURLConnection) newurl.openConnection();
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(10000); //10 secs
            connection.connect();
            int res = connection.getResponseCode();
            if (res == HttpURLConnection.HTTP_OK)
                return true;
            return false;
        } catch (Exception exception) {
            return false;
        }
    }

    //TOUCHES, KEYS, FOCUS//
    //*************************************************************************************************//
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) { // if user touches
        // outside of edit
        // box, hide
        // keyboard
        View view = getCurrentFocus();
        // x and y turn the raw screen coordinates into the edit box's parent coordinates, so they
        // compare directly with getLeft/getRight/getTop/getBottom. With the box at screen x 100
        // and getLeft 20, a raw x of 50 gives 50 + 20 − 100 = −30, which is left of the box.
        if (view instanceof EditText) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            float x = event.getRawX() + view.getLeft() - location[0];
            float y = event.getRawY() + view.getTop() - location[1];
            // Acting only on ACTION_UP lets a tap inside the box, or a drag that ends inside it,
            // keep the keyboard open.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y > view.getBottom())) {
                view.clearFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(event);
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Any configuration change re-requests portrait, so rotation does not leave the screen in
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the page's pageBack() and super is skipped, so the activity's own back
        // handling is not reached through this method while a WebView exists.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview != null) {
                webview.loadUrl("javascript:pageBack()");
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        // The page hands the first <search> element's inner HTML to HtmlOut.showHTML, which opens
        // the text search dialog with it as the hint.
        searching = true;
        webview.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementsByTagName('search')[0].innerHTML);");
        return true;
    }

    /**
     * The term goes inside a double-quoted JavaScript string; doSearch passes it URL-encoded and
     * doDateSearch passes M/D/YYYY text.
     */
    public void searchWebview(String term) {
        webview.loadUrl("javascript:pageSearch(\"" + term + "\")");
    }

    public void doSearch(String hint) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Search");
        alert.setMessage(hint);
        final EditText input = new EditText(this);
        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                if (!isBlank(value)) {
                    try {
                        // On an encoding failure the raw text is sent instead.
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (Exception exception) {
                        // leave it
                    }
                    searchWebview(value);
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * The hint must hold a date before "|"; onPageFinished always appends "|", so the text before
     * it is parsed and used as the picker's start date, and without a "|" the picker opens on
     * today.
     */
    public void doDateSearch(String hint) {
        DatePickerDialog.OnDateSetListener datePick = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Calendar months count from 0, so +1 gives the usual month number: day 7 of
                // monthOfYear 0 is sent as "1/7/<year>".
                String date = "" + (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                searchWebview(date);
            }
        };
        Calendar cal = Calendar.getInstance();
        int where = hint.indexOf("|");
        if (where != -1) {
            String date = hint.substring(0, where);
            Date newDate = new Date(date);
            cal.setTime(newDate);
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        (new DatePickerDialog(this, datePick, year, month, day)).show();
    }

    //MENU//
    //*************************************************************************************************//
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        /**
         * A fling that drifts more than 250 px vertically is ignored; otherwise one that travels
         * over 120 px horizontally at more than 200 px/s pages. Start x 400, end x 250 (150 px
         * leftward) at −900 px/s calls pageRight().
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    webview.loadUrl("javascript:pageRight()");
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    webview.loadUrl("javascript:pageLeft()");
                }
            } catch (Exception exception) {
            }
            // Always false, so a fling is never reported as consumed and the WebView still gets
            // the gesture.
            return false;
        }
    }

    /**
     * Reads id/value pairs from the raw menu XML through MenuHandler; on any exception theMenu
     * keeps its old value.
     */
    public void loadMenu() {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser fileParser = factory.newSAXParser();
            XMLReader myReader = fileParser.getXMLReader();
            MenuHandler handler = new MenuHandler();
            myReader.setContentHandler(handler);
            InputStream inStream = getResources().openRawResource(R.raw.menu);
            InputSource inputSource = new InputSource(inStream);
            myReader.parse(inputSource);
            inStream.close();
            theMenu = handler.menu;
        } catch (Exception exception) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (theMenu == null)
            loadMenu();
        return (super.onCreateOptionsMenu(menu));
    }

    /**
     * The menu is rebuilt every time it opens from the latest myMenu. Home gets id 0 and Logout id
     * −1; each positive id in myMenu is added with its label from theMenu, so "3|7" adds items 3
     * and 7 after Home and Logout.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (theMenu == null)
            loadMenu();
        menu.clear();
        if (myMenu != null) {
            menu.add(0, 0, 0, "Home");
            menu.add(Menu.NONE, -1, 0, "Logout");
            int id;
            if (theMenu != null) {
                for (int i = 0; i < myMenu.length; i++) {
                    id = Integer.parseInt(myMenu[i]);
                    if (id > 0) {
                        menu.add(Menu.CATEGORY_SYSTEM, id, 0, theMenu.get(myMenu[i]));
                    }
                }
            }
        }
        return (super.onPrepareOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is the page number, so Home calls goToPage(0) and Logout goToPage(-1).
        String url = "javascript:goToPage(" + item.getItemId() + ")";
        webview.loadUrl(url);
        return (super.onOptionsItemSelected(item));
    }

    /**
     * Offers retry or exit, plus punch buttons when punching is enabled and a token is stored.
     * Setting 1 or any odd value gives "Punch"; 2 gives "Punch In"; 4 gives only "Punch Out" (it
     * replaces the neutral button); 6 gives "Punch In" with "Punch Out" in place of "Exit".
     */
    public void offlineMode() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle("ERROR")
                .setMessage("Unable to connect to server")
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.log("DIALOG", "Try Again");
                        Context context = getBaseContext();
                        // Relaunches the app's launch activity with CLEAR_TOP, which runs the
                        // whole start sequence again.
                        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.log("DIALOG", "Exit");
                        finish();
                    }
                });
        int punchSettings = mobileSettings.getPunchSettingsAsInt();
        String token = mobileSettings.getToken();
        // The token check keeps offlineClick from searching the queued text for an empty token.
        if (punchSettings != 0 && !isBlank(token) && offlinePunches) {
            if (punchSettings % 2 == 1) {
                alertDialogBuilder.setNeutralButton("Punch", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.log("ALERT DIALOG", "Punch");
                        offlineClick("");
                    }
                });
            } else if (punchSettings % 4 == 2) {
                alertDialogBuilder.setNeutralButton("Punch In", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.log("ALERT DIALOG", "Punch In");
                        offlineClick("-i");
                    }
                });
            }

            if (punchSettings == 4) {
                alertDialogBuilder.setNeutralButton("Punch Out", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.log("ALERT DIALOG", "Punch Out");
                        offlineClick("-o");
                    }
                });
            } else if (punchSettings == 6) {
                alertDialogBuilder.setNegativeButton("Punch Out", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.log("ALERT DIALOG", "Punch Out");
                        offlineClick("-o");
                    }
                });
            }
        }
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Queued punches are kept as "$token:time[type]" groups, each later punch for a token appended
     * as ":time[type]" inside that token's group. Empty store, token "abc", time 1000, "-i" gives
     * "$abc:1000-i"; a "-o" at 2000 makes "$abc:1000-i:2000-o", inserted before any following "$"
     * group. The activity then closes.
     */
    private void offlineClick(String punchType) {
        // The time is epoch milliseconds.
        long unix = Calendar.getInstance().getTimeInMillis();
        String fileContents = mobileSettings.getOfflinePunches();
        if (fileContents == null)
            fileContents = "";
        String token = mobileSettings.getToken();
        String newContents = null;
        int where = fileContents.indexOf(token);
        if (where == -1) {
            newContents = fileContents + "$" + token + ":" + unix + punchType;
        } else {
            int nextToken = fileContents.indexOf("$", where);
            if (nextToken != -1) {
                newContents = fileContents.substring(0, nextToken) + ":" + unix + punchType + fileContents.substring(nextToken);
            } else {
                newContents = fileContents + ":" + unix + punchType;
            }
        }
        if (!isBlank(newContents))
            mobileSettings.setOfflinePunches(newContents);
        Logger.log("OFFLINE FILE", mobileSettings.getOfflinePunches());
        Toast toast = Toast.makeText(getApplicationContext(), "Punch saved", Toast.LENGTH_SHORT);
        toast.show();
        finish();
    }

    //GPS//
    //*************************************************************************************************//
    public String gpsParams() {
        String params = "";
        if (gpsOn) {
            if (gps != null)
                params = "&Latitude=" + gps.getLatitude() + "&Longitude=" + gps.getLongitude();
        }
        return params;
    }

    /**
     * Sets gpsOn first so incoming fixes are accepted. With Play Services, updates start later in
     * onConnected; without it, the GPS and network providers both feed the same listener. A
     * NoGpsLock check is then scheduled for GPS_LOCK_TIMEOUT.
     */
    @SuppressLint("MissingPermission")
    public void startLocationManager() {
        gpsOn = true;
        Logger.log("GPS", "startLocationManager()");
        try {
            int hasPlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            //STARTS GPS WITH PLAY SERVICES
            if (hasPlayServices == ConnectionResult.SUCCESS) {
                Logger.log("GPS", "Has Google Play Services");
                if (locClient == null) {
                    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
                    builder.addApi(LocationServices.API);
                    builder.addConnectionCallbacks(this);
                    builder.addOnConnectionFailedListener(this);
                    locClient = builder.build();
                }
                locClient.connect();
            }
            //STARTS GPS WITHOUT PLAY SERVICES
            else {
                Logger.log("GPS", "Doesn't have Google Play Services");
                locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                locListener = new MyLocationListener();
                if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Logger.log("GPS", "Using GPS Provider");
                    locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.GPS_REQUEST_MIN_TIME, this.GPS_REQUEST_MIN_DIST, locListener);
                }
                if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    Logger.log("GPS", "Using Network Provider");
                    locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.GPS_REQUEST_MIN_TIME, this.GPS_REQUEST_MIN_DIST, locListener);
                }
            }

            if (MobileUtil.checkLocationPermission(this))
                (new Handler()).postDelayed(new NoGpsLock(), GPS_LOCK_TIMEOUT);
            else
                MobileUtil.requestLocationPermission(this, REQUEST_ID_PERMISSIONS_FINE_LOCATION, isLocationPermissionGranted);
        } catch (Exception e) {
            Logger.log("GPS", "startLocationManager() Exception: " + e.toString());
        }
    }

    /**
     * Safe to call when nothing was started: both paths are null-checked. Clearing gps makes
     * NoGpsLock and sendGps treat the app as having no fix until a new one arrives.
     */
    public void stopLocationManager() {
        Logger.log("GPS", "stopLocationManager() CHANGED");
        if (locManager != null) {
            locManager.removeUpdates(locListener);
        }
        locManager = null;
        locListener = null;
        if (locClient != null) {
            locClient.disconnect();
        }
        gpsOn = false;
        gps = null;
    }

    /**
     * Needs GPS on, the page started and a fix; the coordinates go to the page's loadGps(lat,
     * lng).
     */
    public void sendGps() {
        if (gpsOn && started && gps != null) {
            Logger.log("GPS", "SENDING!");
            try {
                webview.loadUrl("javascript:loadGps(" + gps.getLatitude() + "," + gps.getLongitude() + ")");
            } catch (Exception e) {
            }
        }
    }

    /**
     * GpsSender later re-checks only gpsOn; sendGps then re-checks the rest at that time.
     */
    public void sendGpsDelayed() {
        if (gpsOn && started && gps != null) {
            Logger.log("GPS", "SEND DELAYED...");
            (new Handler()).postDelayed(new GpsSender(), GPS_SEND_DELAY);
        }

    }

    public class MyLocationListener implements LocationListener {

        /**
         * Fixes are dropped while logged in or while GPS is off; an accepted fix replaces gps and
         * is pushed to the page at once.
         */
        public void onLocationChanged(Location loc) {
            Logger.log("GPS", "onLocationChanged()");
            if (gpsOn) {
                if (loc == null || loggedIn)
                    return;
                Logger.log("GPS", "Changed: " + loc.getLatitude() + " " + loc.getLongitude());
                gps = loc;
                sendGps();
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    //PLAY SERVICES (not to be confused)//
    //Requests //

    @Override
    public void onConnected(Bundle bundle) {

        if(MobileUtil.checkLocationPermission(this)){
            Logger.log("GPS", "With Services: CONNECTED");
            if (locListener2 == null) {
                locListener2 = new MyLocationListener2();
            }
            locRequest = LocationRequest.create();
            locRequest.setSmallestDisplacement(this.GPS_REQUEST_MIN_DIST);
            locRequest.setFastestInterval(this.GPS_REQUEST_MAX_TIME);
            locRequest.setInterval(this.GPS_REQUEST_MIN_TIME);
            locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(locClient, locRequest, locListener2);
        }
        else{
            MobileUtil.requestLocationPermission(this, REQUEST_ID_PERMISSIONS_FINE_LOCATION, isLocationPermissionGranted);
        }

    }

    /**
     * Only records the answer; starting GPS is left to the permission checks in onResume and
     * startLocationManager.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // A dismissed request answers with empty arrays.
        if (requestCode == REQUEST_ID_PERMISSIONS_FINE_LOCATION && grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.log("GPS", "location permission granted");
                isLocationPermissionGranted = true;
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Logger.log("GPS", "location permission denied");
                isLocationPermissionGranted = false;
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.log("GPS", "With Services: CONNECTION FAILED");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.log("GPS", "With Services: CONNECTION SUSPENDED");
    }

    public class MyLocationListener2 implements com.google.android.gms.location.LocationListener {

        /**
         * Same acceptance rules as MyLocationListener, for fixes from the fused provider.
         */
        public void onLocationChanged(Location loc) {
            Logger.log("GPS", "With Services: onLocationChanged()");
            if (gpsOn) {
                if (loc == null || loggedIn)
                    return;
                Logger.log("GPS", "Changed: " + loc.getLatitude() + " " + loc.getLongitude());
                gps = loc;
                sendGps();
            }
        }

    }

    //*************************************************************************************************//
    private class GpsSender implements Runnable {
        public void run() {
            if (gpsOn)
                sendGps();
        }
    }

    /**
     * Fires GPS_LOCK_TIMEOUT after a start; if still no fix it stops GPS and tries again after
     * GPS_RESTART_TIME, and this repeats until a fix arrives or started becomes false.
     */
    private class NoGpsLock implements Runnable {
        public void run() {
            if (gpsOn && started && gps == null) {
                Logger.log("GPS", "no gps lock");
                stopLocationManager();
                (new Handler()).postDelayed(new RestartGps(), GPS_RESTART_TIME);
            }
        }
    }

    private class RestartGps implements Runnable {
        public void run() {
            // Requiring gpsOn to be false keeps a restart from running on top of a live session.
            if (!gpsOn && started) {
                Logger.log("GPS", "restart gps");
                startLocationManager();
            }
        }
    }

    //CLASSES//
    //***************************************************************************************
    public class MenuHandler extends DefaultHandler {

        /**
         * Filled by startElement; a repeated id overwrites the earlier label.
         */
        HashMap<String, String> menu = new HashMap<String, String>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // The factory is namespace-aware, so localName holds the element name here.
            if ("item".equals(localName)) {
                String id = attributes.getValue("id");
                String value = attributes.getValue("value");
                menu.put(id, value);
                Logger.log("Menu" + id, value);
            }
        }

    }

    /**
     * JavaScript-interface calls do not arrive on the UI thread, so the dialog is opened through
     * runOnUiThread.
     */
    public class HtmlOut {

        @JavascriptInterface
        public void showHTML(final String html) {
            if (searching) {
                searching = false;
                runOnUiThread(new Runnable() {
                    public void run() {
                        doSearch(html);
                    }
                });
            }
        }
    }

    private class StartWebViewClient extends WebViewClient {

        /**
         * URLs containing one particular external host open in an outside viewer; all others load
         * in this WebView. It always returns true, so every navigation goes through this method.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("www.kronos.com")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.log("WebView error", description);
            if (offlineMode)
                offlineMode();
        }

        /**
         * Reads app state from each finished page's URL. Page=-1 means logged out; #ShowMenu,
         * #ShowTextSearch, #ShowDateSearch and #ShowText trigger native UI. Without a Process
         * parameter it returns early, leaving the stored token, cost centers and loggedIn
         * unchanged.
         */
        public void onPageFinished(WebView view, final String url) {
            splashView = (ImageView) findViewById(R.id.splashView);
            splashView.setVisibility(View.GONE);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            Logger.log("URL", url);

            if ("-1".equals(getParameter(url, "Page"))) {
                loggedIn = false;
                myMenu = null;
                sendGpsDelayed();
            }
            if (getHash(url, "ShowMenu"))
                openOptionsMenu();
            if (getHash(url, "ShowTextSearch"))
                doSearch("Name");
            if (getHash(url, "ShowDateSearch")) {
                String date = getParameter(url, "ShowDateSearch");
                doDateSearch(date + "|");
            }
            if (getHash(url, "ShowText")) {
                messageDisplay(URLDecoder.decode(getParameter(url, "ShowText")));
            }
            String wcompany = getParameter(url, "ResetCompany");
            String wuser = getParameter(url, "ResetUser");
            // Either reset parameter, even one holding any non-empty value, drops the stored
            // token.
            boolean isReset = (!isBlank(wcompany) || !isBlank(wuser));
            if (isReset) {
                mobileSettings.clearToken();
                sendGpsDelayed();
            }
            String process = getParameter(url, "Process");
            if (process == null)
                return;
            int code = Integer.parseInt(process);
            Logger.log("Process", "" + code);
            // Process 1 saves both token and cost centers, 2 only the token, 3 only the cost
            // centers; any other code clears both.
            boolean saveToken = (code == 1 || code == 2), dontSaveToken = !(saveToken);
            boolean saveCC = (code == 1 || code == 3), dontSaveCC = !(saveCC);
            // ".mobile" also contains ".mo", so for both ".../ta/Acme.mo?..." and
            // ".../ta/Acme.mobile?..." the text between the last "/" and the first ".mo" gives
            // company "Acme".
            int companyEnd = url.indexOf(".mo");
            int mobilePage = url.indexOf(".mobile");
            if (companyEnd != -1) {
                String newUrl = url.substring(0, companyEnd);
                int companyStart = newUrl.lastIndexOf("/");
                if (companyStart != -1) {
                    String newCompanyName = newUrl.substring(companyStart + 1);
                    mobileSettings.setCompanyName(newCompanyName);
                }
            }
            if (dontSaveToken) {
                mobileSettings.clearToken();
            } else if (saveToken) {
                String wtoken = getParameter(url, "Token");
                if (wtoken != null) {
                    mobileSettings.setToken(wtoken);
                    Logger.log("Token", wtoken);
                    // Once a new token is stored, a task is started with the application context
                    // to register this device for push messages.
                    new RegisterFCMTokenTask(getApplicationContext()).execute();

                }
            }
            if (dontSaveCC) {
                mobileSettings.clearCostCenters();
            } else if (saveCC) {
                String wcc = getParameter(url, "CCs");
                if (wcc != null) {
                    mobileSettings.setCostCenters(wcc);
                    Logger.log("CCs", wcc);
                }
            }
            String notificationsEnabled = getParameter(url, "MobileNotificationsEnabled");
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(StartWebView.this).edit();
            // Written on every processed page; any value other than "1", or none at all, stores
            // false.
            if ("1".equals(notificationsEnabled)) {
                edit.putBoolean("MobileNotificationsEnabled", true);
            } else {
                edit.putBoolean("MobileNotificationsEnabled", false);
            }
            edit.apply();
            String closePunch = getParameter(url, "CP");
            // The presence of CP alone, with any value, clears the queued offline punches.
            if (closePunch != null) {
                mobileSettings.clearOfflinePunches();
            }
            String wmenu = getParameter(url, "Menu");
            // Only a value containing "|" is used; "3|7" becomes ["3", "7"], while a single id
            // such as "3" leaves myMenu null and the menu empty.
            if (wmenu != null && wmenu.indexOf('|') != -1) {
                myMenu = wmenu.split("\\|");
            } else
                myMenu = null;
            String punchSettings = getParameter(url, "Punch");
            if (punchSettings != null) {
                Logger.log("Punch", punchSettings);
                mobileSettings.setPunchSettings(punchSettings);
            }
            // This is the only place loggedIn becomes true, and it is reached only on pages with a
            // Process parameter.
            loggedIn = mobilePage != -1;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // refuse pages with certificate errors
            handler.cancel();
        }

        /**
         * Text before the first colon becomes the title: "Error: x: y" shows title "Error" with
         * message "x: y"; with no colon there is no title.
         */
        public void messageDisplay(String message) {
            String title = "";
            if (message != null) {
                int where = message.indexOf(':');
                if (where != -1) {
                    title = message.substring(0, where).trim();
                    message = message.substring(where + 1).trim();
                }
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StartWebView.this);
            if (!isBlank(title)) {
                alertDialogBuilder.setTitle(title);
            }
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        /**
         * Returns the text after the first "name=" up to the next "&" or "#". For
         * "a.mo?Page=-1&x=2#ShowMenu", Page gives "-1"; "Page=" with nothing after it gives "",
         * not null.
         */
        private String getParameter(String page, String parameter) {
            int where = page.indexOf(parameter + "=");
            if (where == -1)
                return null;
            String newUrl = page.substring(where + parameter.length() + 1);
            where = newUrl.indexOf("&");
            if (where != -1)
                newUrl = newUrl.substring(0, where);
            where = newUrl.indexOf("#");
            if (where != -1)
                newUrl = newUrl.substring(0, where);
            return newUrl;
        }

        private boolean getHash(String page, String hash) {
            String hashStr = "#" + hash;
            int where = page.indexOf(hashStr);
            if (where == -1)
                return false;
            else {
                // the whole name: #ShowText is not #ShowTextSearch
                int end = where + hashStr.length();
                // For example "#ShowMenu&x=1" and a URL ending in "#ShowMenu" both match ShowMenu.
                return end == page.length() || !Character.isLetterOrDigit(page.charAt(end));
            }
        }

    }
}
