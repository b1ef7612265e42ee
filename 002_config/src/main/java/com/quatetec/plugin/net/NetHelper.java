package com.quatetec.plugin.net;

import android.text.TextUtils;

import com.quatetec.plugin.prefs.PluginPrefs;

import java.util.Arrays;

public class NetHelper {
    /**
     * The plug-in's endpoint literals are hidden in the first commit (its callers pass ""): the
     * url is handed back as it is, nothing is decoded or added.
     */
    public static String buildUrl(String url) {
        return url;
    }

    /**
     * Brands listed (comma-separated) under "excluded_brands" in the plug-in prefs don't get the
     * built-in decoder defaults.
     */
    public static boolean isExcluded(String brand) {
        String excluded = PluginPrefs.getString("excluded_brands", "");
        return !TextUtils.isEmpty(excluded) && Arrays.asList(excluded.split(",")).contains(brand);
    }
}
