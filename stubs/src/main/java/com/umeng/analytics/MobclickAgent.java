package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK, which is not served: events and page views are written
 * to the log instead of being sent.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        Log.i(TAG, "event " + eventId + " " + params);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "page " + page);
    }
}
