package app.live.ui;

import android.content.Context;
import android.content.Intent;

import app.AppConstants;

/**
 * Hands a key pressed over a pop-up ad on to the home screen, whose receiver takes
 * "com.ss.ACTION_KeyCode" (extra "KeyCode") as if the key had reached it.
 */
public class KeyReporter {
    public static void report(int keyCode) {
        Context context = AppConstants.context;
        context.sendBroadcast(new Intent("com.ss.ACTION_KeyCode").putExtra("KeyCode", keyCode)
                .setPackage(context.getPackageName()));
    }
}
