/*
 * Turns each FCM data message into a system notification, or cancels one. The payload fields id,
 * type, status, title and body decide what happens. Mailbox messages get mark-read and remove
 * buttons, and every other type gets approve and reject buttons unless hide_actions is true. Each
 * button is a broadcast PendingIntent carrying the object id as obj_id, and tapping the
 * notification body opens StartWebView. Notifications are keyed by the tag "zeyt." plus the type
 * and by the numeric id, so a later message with status remove and the same type and id cancels
 * the one shown earlier.
 */
package zeyt.mobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import zeyt.mobile.util.MobileUtil;

/**
 * Handling notifications received by FCM.
 */
public class FcmNotificationReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String objId = data.get("id");
        // Stays -1 when id is missing or not a number, because Long.valueOf throws
        // NumberFormatException in both cases; -1 is then used as the notification id.
        long id = -1;
        try {
            id = Long.valueOf(objId);
        } catch (NumberFormatException e) {}
        String status = data.get("status");
        String type = data.get("type");
        String title = data.get("title");
        String body = data.get("body");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setTicker(title);

        int icon;
        if (MobileUtil.TAG_MAILBOX.equalsIgnoreCase(type)) {
            // Mailbox actions.
            int idRead = new Random().nextInt();
            int idRemove = new Random().nextInt();
            Intent read = new Intent(MobileUtil.INTENT_READ_ACTION);
            read.putExtra("obj_id", objId);
            PendingIntent readIntent = PendingIntent.getBroadcast(this, idRead, read, PendingIntent.FLAG_CANCEL_CURRENT);
            Intent remove = new Intent(MobileUtil.INTENT_DELETE_ACTION);
            remove.putExtra("obj_id", objId);
            PendingIntent removeIntent = PendingIntent.getBroadcast(this, idRemove, remove, PendingIntent.FLAG_CANCEL_CURRENT);

            icon = R.drawable.ic_mail_white_36dp;
            builder.addAction(R.drawable.ic_drafts_white_18dp, getString(R.string.mark_read), readIntent);
            builder.addAction(R.drawable.ic_delete_forever_white_18dp, getString(R.string.remove), removeIntent);

        } else {
            // Approving/rejecting request actions.
            int idApprove = new Random().nextInt();
            int idReject = new Random().nextInt();
            icon = R.drawable.ic_playlist_add_check_white_36dp;
            Intent approve = new Intent(MobileUtil.INTENT_APPROVE_ACTION);
            approve.putExtra("obj_id", objId);
            PendingIntent approveIntent = PendingIntent.getBroadcast(this, idApprove, approve, PendingIntent.FLAG_CANCEL_CURRENT);
            Intent reject = new Intent(MobileUtil.INTENT_REJECT_ACTION);
            reject.putExtra("obj_id", objId);
            PendingIntent rejectIntent = PendingIntent.getBroadcast(this, idReject, reject, PendingIntent.FLAG_CANCEL_CURRENT);

            String hide = data.get("hide_actions");
            // Only the value true, in any letter case, hides the buttons; a missing key shows
            // them.
            if (!"true".equalsIgnoreCase(hide)) {
                builder.addAction(R.drawable.ic_done_white_18dp, getString(R.string.accept), approveIntent);
                builder.addAction(R.drawable.ic_close_white_18dp, getString(R.string.reject), rejectIntent);
            }
        }

        builder.setSmallIcon(icon);

        // Define intent to open application on click at main part of the notification (not action buttons).
        Intent intent = new Intent(this, StartWebView.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one content
        // PendingIntent, which is updated in place.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        // Make the notification disappear when it's pressed.
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The tag and id here must match those of the notify call below for the cancel to find the
        // notification; both calls apply (int), which keeps the low 32 bits of the id.
        if ("remove".equalsIgnoreCase(status)) {
            // Notification passed for removing.
            notificationManager.cancel("zeyt." + type, (int) id);
            
        } else {
            // Display notification.
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            if (body != null) {
                // Each non-blank line of the body becomes one trimmed inbox line: "A\n  \n B "
                // gives the lines "A" and "B".
                String[] lines = body.split("\\n");
                for (String line : lines) {
                    if (!line.trim().isEmpty()) {
                        style.addLine(line.trim());
                    }
                }
            }
            builder.setStyle(style);
            
            Notification notification = builder.build();
            notificationManager.notify("zeyt." + type, (int) id, notification);
        }

        super.onMessageReceived(message);
    }
}
