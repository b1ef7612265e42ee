package com.quatetec.plugin.utils;

import android.content.Context;

/**
 * The application context the plug-in was started with; the plug-in facade sets it on start-up.
 */
public class ContextHolder {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
