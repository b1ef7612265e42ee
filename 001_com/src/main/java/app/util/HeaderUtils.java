/*
 * Builds request header maps. getAlternateHeaders puts the client id, version code, version name
 * and market channel. getHeaders starts from that map and adds the device id, model, brand and SDK
 * level.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import app.live.ui.AppConfig;
import app.live.ui.AppSettings;
import core.common.base.device.DeviceInfoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Request headers naming the app and the device. The alternate set names the app only.
 */
public class HeaderUtils {

    public static Map<String, String> getAlternateHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("appId", AppSettings.getClientId());
        headers.put("versionCode", String.valueOf(AppSettings.getVersionCode()));
        headers.put("versionName", AppConfig.getAppVersion());
        headers.put("channel", AppSettings.getMarketChannel());
        return headers;
    }

    public static Map<String, String> getHeaders(Context context) {
        // Each call gets a new HashMap, so adding the device keys here leaves no trace in later
        // alternate sets.
        Map<String, String> headers = getAlternateHeaders(context);
        headers.put("deviceId", DeviceInfoProvider.getInstance(context).getDeviceId());
        headers.put("model", Build.MODEL);
        headers.put("brand", Build.BRAND);
        headers.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        return headers;
    }
}
