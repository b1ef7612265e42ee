package com.norrovex.base.data;

import android.content.Context;

import app.util.AdManager;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends custom analytics events.
 */
public class DataUploader {
    public static void uploadUm(Context context, String event, Map<String, Object> params) {
        uploadUm(context, event, params, true);
    }

    /**
     * withSession adds the session id and the channel list's tid; callers that put their own
     * session id pass false.
     */
    public static void uploadUm(Context context, String event, Map<String, Object> params, boolean withSession) {
        Map<String, Object> data = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        if (withSession) {
            data.put("sessionId", AdManager.getSessionId());
            data.put("tid", AdManager.tid);
        }
        MobclickAgent.onEventObject(context, event, data);
    }
}
