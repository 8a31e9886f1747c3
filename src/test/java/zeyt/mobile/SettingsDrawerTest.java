/*
 * Tests the settings drawer shown on a start with a stored mode and token. Instead of laying out
 * the list and tapping it, the tests ask the drawer list's adapter for its views directly. Group 0
 * holds the server locations with the current one checked, and group 1 holds a company text field.
 * A location pick or a confirmed company is expected to finish the activity and start it again.
 * restartedUrl replays that intent into a fresh activity and returns its first loaded URL, so the
 * tests can check the new server and company.
 */
package zeyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selvivan.totalhrworks.MainActivity;

/** Job 3: from the second start on, the drawer picks the server location and the company. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {

    private SharedPreferences prefs;
    private MainActivity activity;
    private ExpandableListView list;
    private ExpandableListAdapter adapter;

    @Before
    public void secondStart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A stored mode of US plus a saved token make this a repeat start, the case in which the
        // drawer layout is expected.
        prefs.edit().putInt("mode", ServerMode.US).apply();
        new MobilePreferenceSettings(RuntimeEnvironment.getApplication()).setToken("tok");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ExpandableListView) activity.findViewById(R.id.settings_drawer_list);
        adapter = list.getExpandableListAdapter();
    }

    private CheckedTextView location(int child) {
        // With a null convertView each call builds a fresh row, whose checkabletext view holds
        // both the label and the checked state.
        return (CheckedTextView) adapter.getChildView(0, child, false, null, list).findViewById(R.id.checkabletext);
    }

    private EditText company() {
        // isLastChild is true because the company field is the group's only child.
        return (EditText) adapter.getChildView(1, 0, true, null, list).findViewById(R.id.edittext);
    }

    private String restartedUrl() {
        // The activity is expected to have started MainActivity again and to be finishing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Building a new activity from the same intent plays the restart, so anything the intent
        // carries reaches the second instance.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        return shadowOf(again.webview).getLastLoadedUrl();
    }

    @Test
    public void listsLocationsAndCompany() {
        assertNotNull(activity.findViewById(R.id.settings_drawer_layout));
        assertEquals(2, adapter.getGroupCount());
        TextView group = (TextView) adapter.getGroupView(0, true, null, list).findViewById(R.id.text);
        assertEquals("Location", group.getText().toString());
        assertEquals("US", location(0).getText().toString());
        assertTrue(location(0).isChecked());
        assertEquals("EU", location(1).getText().toString());
        assertFalse(location(1).isChecked());
        assertEquals("AU", location(2).getText().toString());
        assertEquals("Company", ((TextView) adapter.getGroupView(1, false, null, list)).getText().toString());
    }

    @Test
    public void pickingALocationClearsTheSessionAndOpensTheNewServer() {
        prefs.edit().putString("companyName", "Acme").apply();
        // Child 1 of the location group is EU.
        adapter.getChildView(0, 1, false, null, list).performClick();

        assertEquals(ServerMode.EU, prefs.getInt("mode", -1));
        assertEquals("", prefs.getString("companyName", null));
        assertEquals("", new MobilePreferenceSettings(activity).getToken());
        String url = restartedUrl();
        assertTrue(url, url.startsWith(ServerMode.getPath(ServerMode.EU) + "Default.mo?"));
        // The restart URL is expected to carry WFR=2 here, and WFR=1 after a company change.
        assertTrue(url, url.contains("&WFR=2&rnd="));
    }

    @Test
    public void theCurrentLocationRowSwitchesNothingWhenItReusesAnotherRow() {
        prefs.edit().putString("companyName", "Acme").apply();
        View euRow = adapter.getChildView(0, 1, false, null, list);
        // The EU row is passed back as the convertView for row 0, as a scrolling list would reuse
        // it. The reused view must show and act for US, so clicking it should keep mode US and
        // change nothing.
        adapter.getChildView(0, 0, false, euRow, list).performClick();

        assertEquals(ServerMode.US, prefs.getInt("mode", -1));
        assertEquals("Acme", prefs.getString("companyName", null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCompanyConfirmedWithDoneIsUsedAndABlankOneIsNot() {
        EditText blank = company();
        // Text of spaces confirmed with Done should be neither stored nor cause a restart.
        blank.setText("   ");
        blank.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(prefs.contains("companyName"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // company() builds a fresh field each time, so this is not the blank field from above.
        EditText field = company();
        field.setText("Acme");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("Acme", prefs.getString("companyName", null));
        String url = restartedUrl();
        assertTrue(url, url.startsWith(ServerMode.getPath(ServerMode.US) + "Acme.mo?"));
        assertTrue(url, url.contains("&WFR=1&rnd="));
    }
}
