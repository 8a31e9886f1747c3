/*
 * Exercises the push-message service, its notification actions and the token refresh service
 * against a RestServer on a loopback port. Each test starts its own server and stops it
 * afterwards. Setup stores the server URL and the mobile token m1 in the app's preferences.
 * Messages are delivered by calling onMessageReceived on a service that Robolectric creates, and
 * notifications are read back from the shadow NotificationManager by tag and id. Sending an
 * action's intent starts a REST call off the main thread, so await polls the server's state while
 * draining the main looper.
 */
package zeyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import restserver.RestServer;
import selvivan.totalhrworks.MainActivity;

/** Jobs 10 to 12: push messages, their quick actions and the push token, against the REST server replacement. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private RestServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back. Tokens live one hour,
        // messages 11 and 12 start unread and to-do 21 starts open. Ids 99 and 22 are unknown to
        // the server.
        server = new RestServer(0, 60 * 60 * 1000, List.of("m1"), List.of("11", "12"), List.of("21"));
        // apply updates the in-memory preferences at once, so the app sees the server URL without
        // waiting for the disk write.
        prefs.edit().putString("server", server.url()).apply();
        // m1 must be in the server's list of mobile tokens, or its login answers 401.
        new MobilePreferenceSettings(app).setToken("m1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void receive(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // keysAndValues must alternate key and value; an odd count makes the last read run past
        // the end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // setupService creates the service and runs its onCreate before the message is handed
        // over, as Android does before delivery.
        Robolectric.setupService(FcmNotificationReceiver.class).onMessageReceived(new RemoteMessage(data));
    }

    private Notification posted(String tag, int id) {
        // Gives null when no notification with that tag and id is showing, which is how
        // cancellation is checked.
        return shadowOf(notifications).getNotification(tag, id);
    }

    /** Runs the main looper until the background REST call has shown its outcome. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds; the final assertion then fails if the condition is still
        // false.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling between checks runs the callbacks that the background call posts back to the
            // main thread, such as cancelling the notification or showing a toast.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void messagesPostUpdateAndCancelNotifications() {
        // The body has a line holding only a space between two lines. Exactly two lines are
        // expected, so blank-only lines should be dropped.
        receive("id", "11", "type", "mailbox", "title", "New message", "body", "Line one\n \nLine two");
        Notification mail = posted("zeyt.mailbox", 11);
        assertEquals("Mark read", mail.actions[0].title.toString());
        assertEquals("Remove", mail.actions[1].title.toString());
        CharSequence[] lines = mail.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(2, lines.length);
        assertEquals("Line two", lines[1].toString());
        assertEquals(StartWebView.class.getName(),
                shadowOf(mail.contentIntent).getSavedIntent().getComponent().getClassName());

        // The uppercase TRUE is still expected to hide all actions, whereas id 22 without the flag
        // gets Accept.
        receive("id", "21", "type", "todo", "title", "Approve leave", "hide_actions", "TRUE");
        assertNull(posted("zeyt.todo", 21).actions);
        receive("id", "22", "type", "todo", "title", "Approve leave");
        assertEquals("Accept", posted("zeyt.todo", 22).actions[0].title.toString());

        // A remove status with the same type and id should cancel the earlier notification instead
        // of posting one.
        receive("id", "11", "type", "mailbox", "status", "remove");
        assertNull(posted("zeyt.mailbox", 11));
    }

    private void startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void quickActionsReachTheServerAndCancelTheNotification() throws Exception {
        startApp();
        receive("id", "11", "type", "mailbox", "title", "New message", "body", "Hello");
        // actions[1] is Remove, so the server's message 11 should end up deleted.
        posted("zeyt.mailbox", 11).actions[1].actionIntent.send();
        await(() -> "deleted".equals(server.message("11")));
        assertNull(posted("zeyt.mailbox", 11));

        receive("id", "21", "type", "todo", "title", "Approve leave");
        // actions[0] on a to-do is Accept, which the server should record as approve.
        posted("zeyt.todo", 21).actions[0].actionIntent.send();
        await(() -> "approve".equals(server.todo("21")));
        assertNull(posted("zeyt.todo", 21));
    }

    @Test
    public void anErrorFromTheServerIsShownAsAToast() throws Exception {
        startApp();
        receive("id", "99", "type", "mailbox", "title", "Gone");
        // The server never held message 99, so its 404 error text is expected verbatim as the
        // toast.
        posted("zeyt.mailbox", 99).actions[0].actionIntent.send();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Message 99 not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRejectedRestTokenIsReplacedByOneNewLogin() throws Exception {
        // The stale token has a fresh time and a one-hour ttl, so it looks valid locally. Only the
        // server's bare 401 can reveal it, which should be followed by a single new login.
        prefs.edit().putString("restToken", "stale").putLong("tokenTime", System.currentTimeMillis())
                .putLong("timeToLive", 60 * 60 * 1000).apply();
        startApp();
        receive("id", "12", "type", "mailbox", "title", "New message");
        posted("zeyt.mailbox", 12).actions[0].actionIntent.send();
        await(() -> "read".equals(server.message("12")));
        // The stored restToken should have been replaced by the token from that login.
        assertNotEquals("stale", prefs.getString("restToken", null));
    }

    @Test
    public void aRefreshedPushTokenIsStoredAndRegisteredWhenNotificationsAreOn() {
        // With notifications not yet enabled, a refresh should store the token locally but not
        // register it with the server.
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
        // getToken keeps returning the first token it made, so this equals the token the service
        // stored.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs.getString("FCMToken", null));
        assertNull(server.pushToken("m1"));

        prefs.edit().putBoolean("MobileNotificationsEnabled", true).apply();
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
        // Once MobileNotificationsEnabled is true, a refresh should register the same token under
        // user m1.
        assertEquals(token, server.pushToken("m1"));
    }
}
