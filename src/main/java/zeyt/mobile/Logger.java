/*
 * Puts Android logging and toasts behind one static switch. log writes at error level only when
 * shouldLog is set, and toast logs the list before showing it one item per line.
 */
package zeyt.mobile;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

/**
 * Logger consolidates logs.
 */
public class Logger {

    /**
     * Whether log messages are written.
     */
    protected static boolean shouldLog;

    public static void log(String tag, String message) {
        if (shouldLog) {
            Log.e(tag, (message == null) ? "" : message);
        }
    }
    
    public static void toast(Context context, List<String> messages) {
        if (messages != null && !messages.isEmpty()) {
            log("TOAST", messages.toString());
            StringBuilder builder = new StringBuilder();
            // [a, b] builds "a\nb\n", and the trailing break is then cut to give "a\nb"; the list
            // is non-empty, so there is always a break to cut.
            for (String message : messages) {
                builder.append(message);
                builder.append("\n");
            }
            // Remove last line-break character.
            builder.deleteCharAt(builder.length() - 1);
            Toast.makeText(context, builder.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
