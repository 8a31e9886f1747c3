package zeyt.mobile;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The purpose of this receiver is to handle the clicks on notification actions and forward them to the REST API
 */

public class RestActionBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String token = new MobilePreferenceSettings(context.getApplicationContext()).getToken();
        if (token == null) {
            return;
        }
        // obj_id is passed on as a string to the action task, whether or not it parses as a
        // number.
        String objId = intent.getExtras().getString("obj_id");
        // Stays -1 when obj_id is not an integer, and the cancel below then uses -1.
        Integer id = -1;
        try {
            id = Integer.valueOf(objId);
        } catch (NumberFormatException e) {
        }

        String namespace = "zeyt.";
        if ("zeyt.mob.action.MAILBOX_READ".equals(intent.getAction())) {
            new MailboxActionTask(context).execute("read", objId, token);
            namespace += "mailbox";
        } else if ("zeyt.mob.action.MAILBOX_DELETE".equals(intent.getAction())) {
            new MailboxActionTask(context).execute("delete", objId, token);
            namespace += "mailbox";
        } else if ("zeyt.mob.action.TODO_APPROVE".equals(intent.getAction())) {
            new TodoActionTask(context).execute("approve", objId, token);
            namespace += "todo";
        } else if ("zeyt.mob.action.TODO_REJECT".equals(intent.getAction())) {
            new TodoActionTask(context).execute("reject", objId, token);
            namespace += "todo";
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs straight after the task is started, without waiting for the REST result. Only a
        // notification posted with the same tag and id is removed.
        notificationManager.cancel(namespace, id);
    }
}
