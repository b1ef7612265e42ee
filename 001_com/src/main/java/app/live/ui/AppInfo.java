package app.live.ui;

import android.content.Context;

/**
 * What the about screen and the hidden plug-in label show: the customer-service QR (from the
 * server's config), the version and the app's identity.
 */
public class AppInfo {

    public static String getQrUrl() {
        return app.util.AppConfig.getInstance().customerService;
    }

    public static String getVersionText(Context context) {
        return "V" + AppConfig.getAppVersion();
    }

    public static String getPluginText() {
        return AppSettings.getClientId() + " " + AppConfig.getAppVersion() + "(" + AppSettings.getVersionCode()
                + ") " + AppSettings.getMarketChannel();
    }
}
