package com.quatetec.plugin.utils;

import android.util.Log;

public class PluginLogger {
    private static final String TAG = "PluginLogger";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
