/*
 * Works out one device id string on the first getInstance and keeps it for the process. It tries
 * the ethernet MAC, then the wlan MAC, then ANDROID_ID, each only when the one before is empty.
 */
package core.common.base.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.live.ui.NetworkUtils;

/**
 * The device id: the ethernet MAC, else the wlan MAC, else ANDROID_ID.
 */
public class DeviceInfoProvider {
    private static DeviceInfoProvider instance;
    private final String deviceId;

    private DeviceInfoProvider(Context context) {
        String id = NetworkUtils.getEthernetMac();
        if (TextUtils.isEmpty(id)) {
            id = NetworkUtils.getDeviceMac(context);
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        deviceId = id;
    }

    public static synchronized DeviceInfoProvider getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity. Later calls
            // ignore their context.
            instance = new DeviceInfoProvider(context.getApplicationContext());
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
