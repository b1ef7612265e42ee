/*
 * Sends Log.i messages only while a static flag, off by default, is set; setEnabled changes it for
 * every caller.
 */
package app.util;

import android.util.Log;

public class DebugLog {
    public static boolean enabled = false;

    public static void log(String tag, String msg) {
        if (!enabled) {
            return;
        }

        Log.i(tag, msg);
    }


    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }
}
