/*
 * Process-wide static holder for app identity and feature flags. init fills the version, id,
 * channel, version code and server id in one call. The update, audio, overlay and session token
 * values change independently through their own setters. Every getter returns its field's default
 * (null, 0 or false) until that value has been set.
 */
package app.live.ui;

public class AppConfig {

    // app版本号
    private static String appVersion;

    // app打包识别渠道号
    private static String appChannel;

    // app版本code
    private static int versionCode;

    // 是否有新的版本
    private static boolean updateAvailable = false;

    // 是否开启广告适配
    private static boolean adsEnabled = false;

    // app Id
    private static String appId;

    // 后台服务器Id
    private static int serverId;

    private static String sessionToken;

    // 是否打开遮罩
    private static boolean overlayEnabled = false;

    private static boolean audioEnabled = false;

    // 是否是debug 模式
    private static boolean debugMode = false;

    public static String getAppVersion() {
        return appVersion;
    }

    public static int getServerId() {
        return serverId;
    }

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    public static String getAppId() {
        return appId;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getAppChannel() {
        return appChannel;
    }

    /**
     * Can be called again; each call overwrites all five identity values and recomputes the debug
     * flag.
     */
    public static void init(String appVersion, String appId, String channel, int versionCode, int serverId, String localType) {
        AppConfig.appVersion = appVersion;
        AppConfig.appId = appId;
        AppConfig.appChannel = channel;
        AppConfig.versionCode = versionCode;
        AppConfig.serverId = serverId;
        // Debug mode turns on only for a localType of exactly "debug" or "alpha". Null or any
        // other value, including a different letter case, turns it off.
        debugMode = ("debug".equals(localType) || "alpha".equals(localType));
    }

    public static boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public static void setUpdateAvailable(boolean updateAvailable) {
        AppConfig.updateAvailable = updateAvailable;
    }

    public static void setAudioEnabled(boolean audioEnabled) {
        AppConfig.audioEnabled = audioEnabled;
    }

    public static void setSessionToken(String token) {
        AppConfig.sessionToken = token;
    }

    public static void setOverlayEnabled(boolean overlayEnabled) {
        AppConfig.overlayEnabled = overlayEnabled;
    }

    public static boolean isAudioEnabled() {
        return audioEnabled;
    }

}
