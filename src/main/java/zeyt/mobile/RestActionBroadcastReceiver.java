package zeyt.mobile;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zeyt.mobile.util.MobileUtil;

/**
 * The purpose of this receiver is to handle the clicks on notification actions and forward them to the REST API
 */

public class RestActionBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String token = new MobilePreferenceSettings(context.getApplicationContext()).getToken();
        // Without a mobile token nothing is sent and the notification is left showing.
        if (token == null) {
            return;
        }
        String objId = intent.getExtras().getString("obj_id");
        // Stays -1 when obj_id is not a number; the task still gets the raw string, but cancel
        // then uses id -1.
        Integer id = -1;
        try {
            id = Integer.valueOf(objId);
        } catch (NumberFormatException e) {
        }

        // Each branch appends its item type's tag; when no action matches, no task starts and
        // cancel gets the bare prefix.
        String namespace = "zeyt.";
        if (MobileUtil.INTENT_READ_ACTION.equals(intent.getAction())) {
            new MailboxActionTask(context).execute(MobileUtil.READ_ACTION, objId, token);
            namespace += MobileUtil.TAG_MAILBOX;
        } else if (MobileUtil.INTENT_DELETE_ACTION.equals(intent.getAction())) {
            new MailboxActionTask(context).execute(MobileUtil.DELETE_ACTION, objId, token);
            namespace += MobileUtil.TAG_MAILBOX;
        } else if (MobileUtil.INTENT_APPROVE_ACTION.equals(intent.getAction())) {
            new TodoActionTask(context).execute(MobileUtil.APPROVE_ACTION, objId, token);
            namespace += MobileUtil.TAG_TODO;
        } else if (MobileUtil.INTENT_REJECT_ACTION.equals(intent.getAction())) {
            new TodoActionTask(context).execute(MobileUtil.REJECT_ACTION, objId, token);
            namespace += MobileUtil.TAG_TODO;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(namespace, id);
    }
}
