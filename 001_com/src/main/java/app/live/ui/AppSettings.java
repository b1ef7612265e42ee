/*
 * Holds the client identity and the resolved market channel in static fields and persists a few
 * values in the "settings.prefs" store. init must run first: it creates the PrefStore, copies the
 * identity arguments, settles the market channel and passes it to PermanentConfig.
 * getSavedMarketChannel, setLastChannelId and the is...App checks all rely on state that init
 * sets. The env toggle accessors instead fall back to the default, or do nothing, while the store
 * is absent.
 */
package app.live.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.config.PermanentConfig;
import app.market.channel.reader.ChannelReader;


public class AppSettings {
    private static String clientId;
    private static String marketChannel;
    private static int versionCode;
    private static String clientKey;
    private static boolean debugMode;
    private static String sessionId;
    // 应用列表
    public static String audiovisualPackage = "com.audiovisual.live";
    public static String vaciPackage = "com.quatetec.starryskylive";
    public static String itvPackage = "com.itv.live";
    public static String kklivePackage = "com.kklive.sun";
    public static PrefStore spUtils;

    /**
     * Returns "" when nothing has been stored yet, and init reads that as a first run.
     */
    private static String getSavedMarketChannel() {
        return spUtils.getString("key_market_channel", "");
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getMarketChannel() {
        return marketChannel;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getClientKey() {
        return clientKey;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void init(Context context, String appId, String key, int code, String channel,
                            String localType, String id) {
        spUtils = new PrefStore(context, "settings.prefs");

        clientId = appId;
        clientKey = key;
        versionCode = code;
        debugMode = "debug".equals(localType) || "alpha".equals(localType);
        sessionId = id;

        String defaultMarketChannel = channel;

        // 读取渠道号，渠道包渠道号优先于默认渠道号
        try {
            // A non-empty value from ChannelReader replaces the channel argument. Any error while
            // reading it is ignored, and the argument stays.
            String marketName = ChannelReader.getChannel(context);
            if (!TextUtils.isEmpty(marketName)) {
                defaultMarketChannel = marketName;
            }
        } catch (Throwable ignored) {
        }

        // 读取是否需要用缓存渠道号
        String savedMarketChannel = getSavedMarketChannel();

        // 如果缓存没有渠道号，直接用默认渠道号做渠道号
        if (TextUtils.isEmpty(savedMarketChannel)) {
            // Once a channel is stored it wins on every later launch. If the resolved default is
            // "a" on the first start and "b" on a later one, marketChannel stays "a".
            marketChannel = defaultMarketChannel;

            // 并且把默认渠道号缓存
            spUtils.putString("key_market_channel", defaultMarketChannel);
        } else {
            marketChannel = savedMarketChannel;// 如果缓存有渠道号，用缓存的渠道号。
        }

        Log.i("ss_tmp_tag", "defaultMarketChannel:" + marketChannel);

        // 这里是初始化渠道号
        PermanentConfig.getInstance().init(context, marketChannel);
    }

    public static boolean getEnvToggle(boolean defaultValue) {
        if (AppSettings.spUtils != null) {
            return AppSettings.spUtils.getBoolean("key_tv_app_env_toggle", defaultValue);
        }
        return defaultValue;

    }

    /**
     * 不同的应用
     */
    public static Boolean isAudiovisualApp() {
        // Throws NullPointerException if init has not set clientId yet; the same holds for the two
        // checks below.
        if (AppSettings.getClientId().equals(audiovisualPackage)) {
            return true;
        }
        return false;
    }

    public static Boolean isKkliveApp() {
        if (AppSettings.getClientId().equals(kklivePackage)) {
            return true;
        }
        return false;
    }

    public static Boolean isVaciOrItvApp() {
        if (AppSettings.getClientId().equals(vaciPackage) || AppSettings.getClientId().equals(itvPackage)) {
            return true;
        }
        return false;
    }

    public static void setEnvToggle(boolean value) {
        if (AppSettings.spUtils != null) {
            AppSettings.spUtils.putBoolean("key_tv_app_env_toggle", value);
        }
    }

    public static void setLastChannelId(String channelId) {
        spUtils.putString("last_channel_id", channelId);
    }
}
