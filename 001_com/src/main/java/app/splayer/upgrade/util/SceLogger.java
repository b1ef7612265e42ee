package app.splayer.upgrade.util;

import android.util.Log;

/**
 * Log lines of the SPlayer loader and upgrade.
 */
public class SceLogger {
    public static final String TAG = "Splayer";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
