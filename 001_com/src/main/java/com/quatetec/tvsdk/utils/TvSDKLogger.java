package com.quatetec.tvsdk.utils;

import android.util.Log;

/**
 * Log lines of the TV SDK and its plug-in loaders.
 */
public class TvSDKLogger {
    public static final String TAG = "TvSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
