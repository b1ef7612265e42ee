package com.quatetec.plugin.prefs;

import android.content.Context;

import com.quatetec.plugin.utils.ContextHolder;

/**
 * The plug-in's own preferences, plus read access to the host app's store (LIVE_CONFIG, where
 * the host keeps host_rp, the device_decode_config it fetched and the other values it shares).
 */
public class PluginPrefs {
    private static final String NAME = "plugin_prefs";
    private static final String HOST_NAME = "LIVE_CONFIG";

    /** A value the host shares with the plug-in (its LIVE_CONFIG store). */
    public static String readString(Context context, String key, String def) {
        return context.getSharedPreferences(HOST_NAME, Context.MODE_PRIVATE).getString(key, def);
    }

    public static String getString(String key, String def) {
        return ContextHolder.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putString(String key, String value) {
        ContextHolder.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getSharedString(String key, String def) {
        return readString(ContextHolder.getContext(), key, def);
    }
}
