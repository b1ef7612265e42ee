package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng push SDK, which is not served: app starts are logged and no push
 * channel is opened.
 */
public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        Log.i("PushAgent", "app start");
    }
}
