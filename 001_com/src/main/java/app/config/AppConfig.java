/*
 * Keeps the app's persisted settings in four preference stores and exposes typed getters and
 * setters over them, plus the server clock. The shared instance is a ServerClock, and
 * getServerTime delegates to ServerClock's own instance. init(context) must run before any getter
 * or setter except isDecoderInited, because the store fields stay null until then. Display mode
 * and the decoder flag live in the "CONFIG" store; every other key read or written here lives in
 * "LIVE_CONFIG".
 */
package app.config;

import android.content.Context;
import android.os.SystemClock;

import app.live.ui.PrefStore;
import app.live.ui.ServerClock;

import com.quatetec.starryskylive.ui.maincontent.data.MainContentDetailData;

public class AppConfig {
    /**
     * Assigning a ServerClock here means ServerClock extends AppConfig; callers still see it
     * through the AppConfig type.
     */
    public static AppConfig instance = new ServerClock();
    public PrefStore liveStore;
    public PrefStore configStore;
    public String keyVerCodePatch = "KEY_VER_CODE_PATCH";
    public String keyPatcherSwitch = "KEY_PATCHER_SWITCH";
    public PrefStore spiderStore;
    public PrefStore channelLimitStore;

    public static AppConfig getInstance() {
        return instance;
    }

    public void setOpenConfig(boolean openConfig) {
        this.liveStore.putBoolean("open_config", openConfig);
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean isStartCn() {
        return this.liveStore.getBoolean("KEY_START_CN", true);
    }

    /**
     * Generic accessors read and write the "LIVE_CONFIG" store only.
     */
    public boolean getBoolean(String key, boolean def) {
        return this.liveStore.getBoolean(key, def);
    }

    public int getDisplayMode() {
        return this.configStore.getInt("display_mode", 0);
    }

    public String getProvincesCode() {
        return this.liveStore.getString("PROVINCES_CODE", "");
    }

    public String getUserCity() {
        return this.liveStore.getString("KEY_USER_CITY", "");
    }

    /**
     * The server's time in milliseconds.
     */
    public long getServerTime() {
        return ServerClock.getInstance().currentTimeMillis();
    }

    public int getInt(String key) {
        return this.liveStore.getInt(key, 0);
    }

    public long getLong(String key) {
        return this.liveStore.getLong(key, 0L);
    }

    public String getString(String key) {
        return this.liveStore.getString(key, "");
    }

    public String getString(String key, String def) {
        return this.liveStore.getString(key, def);
    }

    public int getInt(String key, int def) {
        return this.liveStore.getInt(key, def);
    }

    public int getUpdateFreq() {
        return this.liveStore.getInt("KEY_UPDATE_FREQ", MainContentDetailData.Type_Detail_Upgrade_Once);
    }

    /**
     * Returns false before init, while configStore is still null, instead of throwing.
     */
    public boolean isDecoderInited() {
        return this.configStore != null && this.configStore.isSet("init_decoder");
    }

    /**
     * Each store is created only if still null, so repeated calls keep the existing stores.
     */
    public void init(Context context) {
        if (this.liveStore == null) {
            this.liveStore = new PrefStore(context, "LIVE_CONFIG");
        }
        if (this.configStore == null) {
            this.configStore = new PrefStore(context, "CONFIG");
        }
        if (this.spiderStore == null) {
            this.spiderStore = new PrefStore(context, "spider_prefs");
        }
        if (this.channelLimitStore == null) {
            this.channelLimitStore = new PrefStore(context, "CONFIG_CHANNEL_LIMIT");
        }
    }

    /**
     * The context argument is not read; only the stored auto_start flag, default false, decides.
     */
    public boolean isAutoStart(Context context) {
        if (this.liveStore.getBoolean("auto_start", false)) {
            return true;
        }
        return false;
    }

    /**
     * Defaults to true until setOpenConfig stores false.
     */
    public boolean isOpenConfig() {
        return this.liveStore.getBoolean("open_config", true);
    }

    /**
     * A BOOT_COMPLETED action always counts; any other action counts only by uptime, inclusive at
     * both ends: 20000 and 90000 ms give true, 19999 or 90001 ms give false.
     */
    public boolean isBootStart(String action) {
        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            return true;
        }
        // Otherwise only treated as a boot start between 20 s and 90 s of uptime
        if (SystemClock.uptimeMillis() > 90000 || SystemClock.uptimeMillis() < 20000) {
            return false;
        }
        return true;
    }

    public void putBoolean(String key, boolean value) {
        this.liveStore.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        this.liveStore.putInt(key, value);
    }

    public void putString(String key, String value) {
        this.liveStore.putString(key, value);
    }

    public void putLong(String key, long value) {
        this.liveStore.putLong(key, value);
    }

    public void setUpdateFreq(int freq) {
        this.liveStore.putInt("KEY_UPDATE_FREQ", freq);
    }

    public void setAutoStart(boolean autoStart) {
        this.liveStore.putBoolean("auto_start", autoStart);
    }

    public void setDisplayMode(int mode) {
        this.configStore.putInt("display_mode", mode);
    }

    /**
     * Sets the key that isDecoderInited looks for in the "CONFIG" store.
     */
    public void markDecoderInited() {
        this.configStore.putBoolean("init_decoder", true);
    }

    public void setCityCode(String cityCode) {
        this.liveStore.putString("CITY_CODE", cityCode);
    }

    public void setProvincesCode(String provincesCode) {
        this.liveStore.putString("PROVINCES_CODE", provincesCode);
    }

    public void setUserCity(String userCity) {
        this.liveStore.putString("KEY_USER_CITY", userCity);
    }
}
