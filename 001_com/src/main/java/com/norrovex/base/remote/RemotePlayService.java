/*
 * Media service that starts playback through a plugin. The first openChannel or
 * switchChannelByNumber runs the splayer update check, which passes the sce status on to the
 * plugin, then preInit and init. After init it plays either a buffered channel request or the
 * stored last channel. An atomic loading flag lets only one caller start this chain, and mInited
 * sends later calls straight to playback.
 */
package com.norrovex.base.remote;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import core.common.base.device.DeviceInfoProvider;
import net.ellazo.ApiConfig;
import app.live.core.startup.ServiceInitializer;
import app.live.ui.AppConfig;
import app.live.ui.AppSettings;
import app.live.ui.PrefStore;
import app.live.ui.TextUtil;
import app.live.splayer.SplayerCallback;
import app.live.splayer.SplayerManager;
import app.splayer.upgrade.UpgradeManager;

import com.norrovex.player.ijkwidget.MediaService;
import com.quatetec.tvsdk.api.InitCallback;
import com.quatetec.tvsdk.plugin.PluginManager;
import com.quatetec.tvsdk.utils.TvSDKLogger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class RemotePlayService extends MediaService {
    /**
     * Set only in the plugin init callback, after the first channel has been played.
     */
    private boolean mInited = false;
    /**
     * compareAndSet(false, true) lets exactly one caller start initialization, and the init
     * callback resets it.
     */
    private final AtomicBoolean mIsLoading = new AtomicBoolean(false);
    /**
     * Holds the latest switch request made before init finishes, so the last one wins. It is
     * volatile because the init callback reads it on whatever thread the plugin reports on.
     */
    private volatile String mPendingChannelId = null;
    public static final String SETTINGS_PREFS_NAME = "settings.prefs";
    /**
     * 上次播放的频道ID
     */
    public static final String KEY_LAST_CHANNEL_ID = "last_channel_id";


    @Override
    public List<String> getDisplayChannelList() {
        return null;
    }

    @Override
    public String getCurrentPlayChannelId() {
        // Falls back to cctv01 when no last channel has been stored.
        return new PrefStore(getApplicationContext(), SETTINGS_PREFS_NAME, MODE_PRIVATE | MODE_MULTI_PROCESS).
                getString(KEY_LAST_CHANNEL_ID, "cctv01");
    }

    /**
     * Returns 0 for the three listed brand and model matches and 1 for every other device.
     * Example: brand HUAWEI with model EC6108V9C matches the prefix and gives 0.
     */
    @Override
    public int getInitPlayer() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        int player;
        if ((brand != null && model != null) && (("rockchip".equals(brand) && "OTT_RK3128".equals(model)) ||
                ("HUAWEI".equals(brand) && model.startsWith("EC6108V9")) ||
                ("SKYWORTH".equals(brand) && model.startsWith("S905L")))) {
            player = 0;
        } else {
            player = 1;
        }
        return player;
    }

    @Override
    public void openChannel() {
        boolean mInit = mInited;
        Log.d("SurfacePlay", "openChannel: " + mInit);
        Log.d("SurfacePlay", "openChannel: " + new PrefStore(getApplicationContext(), SETTINGS_PREFS_NAME,
                MODE_PRIVATE | MODE_MULTI_PROCESS).getString(KEY_LAST_CHANNEL_ID, "cctv01"));
        if (mInit) {
            playChannel();
        } else {
            // A second openChannel while loading does nothing, and the init callback plays the
            // stored channel.
            if (mIsLoading.compareAndSet(false, true)) {
                getApplicationContext();
                checkSPlayerUpdate();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new ServiceInitializer(this).start();
    }

    /**
     * Example: kb-cctv3 maps directly to cctv03. For kb-cctv13 the table gives an empty string,
     * the prefix is stripped to cctv13, and cctv13 is kept. A plain cctv5 has no kb- prefix, so it
     * resolves to an empty string and then to cctv01, as does any id without cctv.
     */
    private String calibrationChannelId(String id) {
        if(!TextUtil.isEmpty(isCCTV1_9(id))) return isCCTV1_9(id);
        String withoutPrefix = id.contains("kb-")?id.replace("kb-",""):"";
        String channelId = id.contains("cctv")?withoutPrefix:"cctv01";
        return !TextUtil.isEmpty(channelId)? channelId : "cctv01";
    }

    /**
     * Only exact kb-cctv1 to kb-cctv9 ids are zero-padded, and every other id gives an empty
     * string.
     */
    private String isCCTV1_9(String id) {
        if (id.equals("kb-cctv1")) {
            return "cctv01";
        } else if (id.equals("kb-cctv2")) {
            return "cctv02";
        } else if (id.equals("kb-cctv3")) {
            return "cctv03";
        } else if (id.equals("kb-cctv4")) {
            return "cctv04";
        } else if (id.equals("kb-cctv5")) {
            return "cctv05";
        } else if (id.equals("kb-cctv6")) {
            return "cctv06";
        } else if (id.equals("kb-cctv7")) {
            return "cctv07";
        } else if (id.equals("kb-cctv8")) {
            return "cctv08";
        } else if (id.equals("kb-cctv9")) {
            return "cctv09";
        }
        return "";
    }

    private void checkSPlayerUpdate() {
        final Uri uri = Uri.parse(ApiConfig.getInstance().getUpgradePlayerUrl());
        // Only the host part of the configured upgrade URL is passed to checkUpdate.
        final String path = uri.getHost();
        SplayerManager core = SplayerManager.getInstance();
        String licenseStr = SplayerManager.buildLicense(AppConfig.getAppVersion(),
                DeviceInfoProvider.getInstance(getApplicationContext()).getDeviceId(),
                AppSettings.getMarketChannel());
        core.checkUpdate(licenseStr, getApplicationContext(), path,
                new SplayerCallback() {
                    @Override
                    public void onComplete(long state) {
                        // state 2: the sce service is up, pass its port to the plugin
                        if (state == 2L) {
                            PluginManager.addParams("sceServicePort",
                                    String.valueOf(SplayerManager.getInstance().getServicePort()));
                            PluginManager.addParams("sceInitStatus", "success");
                        }
                        // The plugin is initialized whatever the update state is, and the sce
                        // parameters are added only when state is 2.
                        PluginManager.preInit(getApplicationContext(), false, false);

                        PluginManager.init(getApplicationContext(), "com.norrovex.base.remote.RemotePlayHost",
                                new InitCallback() {
                                    @Override
                                    public void onResult(int errCode, String msg) {
                                        TvSDKLogger.d("SurfacePlay", "plugin init, errCode:" + errCode + ", msg:" + msg);
                                        // Reading and clearing the pending id first makes a
                                        // buffered switch take priority over the stored last
                                        // channel.
                                        String pendingId = mPendingChannelId;
                                        mPendingChannelId = null;
                                        if (pendingId != null) {
                                            playChannel(pendingId);
                                        } else {
                                            playChannel();
                                        }
                                        mInited = true;
                                        mIsLoading.set(false);
                                    }
                                });
                    }
                }, new UpgradeManager.UpgradeRequester() {
                    @Override
                    public JSONObject request(String url, Map<String, String> params) {
                        return null;
                    }
                });
    }

    /**
     * An empty stored id, or one containing cntv or zijian, is replaced by cctv01 before it
     * reaches the plugin.
     */
    private void playChannel() {

        PrefStore prefStore = new PrefStore(getApplicationContext(), SETTINGS_PREFS_NAME, MODE_PRIVATE | MODE_MULTI_PROCESS);
        String channelId = prefStore.getString(KEY_LAST_CHANNEL_ID, "cctv01");
        Log.e("rps_tag", "channelId = " + channelId);
        if (TextUtil.isEmpty(channelId) || channelId.contains("cntv") || channelId.contains("zijian")) {
            channelId = "cctv01";
        }
        PluginManager.playChannel(channelId);
    }

    @Override
    public void switchChannelByNumber(String id) {
        if (mInited) {
            playChannel(id);
        } else {
            // The id is stored before the loading check, so even a caller that finds loading
            // already running has its id picked up by the init callback.
            mPendingChannelId = id;
            if (mIsLoading.compareAndSet(false, true)) {
                getApplicationContext();
                checkSPlayerUpdate();
            }
        }
    }

    /**
     * The normalized id is saved as the last channel before playback, so the stored value reflects
     * the most recent switch.
     */
    private void playChannel(String id) {
        String channelId = calibrationChannelId(id);
        AppSettings.setLastChannelId(channelId);
        PluginManager.playChannel(channelId);
    }
}
