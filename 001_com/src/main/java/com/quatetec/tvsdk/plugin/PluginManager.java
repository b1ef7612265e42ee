/*
 * Holds one shared PluginBridge, loaded from a dex file on disk, and exposes its features as
 * static calls. Each forwarding method checks that the bridge exists, calls it if so, and
 * otherwise returns a fixed fallback such as "", null, -1, false or the system decoder. Loading
 * finds the plugin file, unpacks it when it is missing, builds the bridge, then applies debug and
 * proxy-block flags only if loading returned 0. init picks the thread that loads, and preInit
 * stores the flags that the shorter init overload reads later.
 */
package com.quatetec.tvsdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.plugin.PluginBridge;

import com.quatetec.tvsdk.api.ChannelDataLoadCallback;
import com.quatetec.tvsdk.api.InitCallback;
import com.quatetec.tvsdk.utils.TvSDKLogger;

import app.live.ui.PrefStore;
import sdk.tv.core.loader.PluginFileHelper;
import app.live.ui.TextUtil;
import core.internal.engine.util.TaskExecutor;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

public class PluginManager {

    /**
     * The single bridge instance that every other method reads. It is null until a load finds the
     * dex file, and each later load replaces it with a fresh instance.
     */
    public static PluginBridge plugin;

    public static PluginBridge getPlugin() {
        return plugin;
    }

    /**
     * Does nothing before the plugin is loaded, and the pair is not kept for later, so params
     * added too early are lost.
     */
    public static void addParams(String k, String v) {
        if(plugin != null) {
            plugin.addParams(k, v);
        }
    }

    /**
     * Gives the activity to the plugin; unInit later calls detachApp on the same bridge.
     */
    public static void attachLaunchPage(Activity activity) {
        if(plugin != null) {
            plugin.attachApp(activity);
        }
    }

    /**
     * Loads on the caller's thread and blocks it; init and initProgressPromote call this from an
     * executor thread.
     */
    public static void initPlugin(Context context, String config, InitCallback callback) {
        loadPlugin(context, config, callback);
    }

    public static void initPluginWithOptions(Context context, boolean isDebug, boolean isBlock, String config, InitCallback callback) {
        loadPluginWithOptions(context, isDebug, isBlock, config, callback);
    }

    /**
     * 切换分辨率源
     *
     * @param index 分辨率源下标
     * @return 成功：0 失败：-1
     */
    public synchronized static int changeStreamByIndex(int index) {
        // Locks on PluginManager.class, like the other synchronized methods here, so it runs one
        // at a time with them but not with the methods that are not synchronized.
        if (plugin != null) {
            return plugin.changeStreamByIndex(index);
        }
        return -1;
    }

    public static void checkXXX() {
        if (plugin != null) {
            plugin.checkPlugin();
        }
    }

    public static void clearPlayData() {
        if (plugin != null) {
            plugin.clearPlayData();
        }
    }

    /**
     * 执行爬虫
     *
     * @param tKey      用于区分是哪个爬虫task。
     */
    public static String crawl(Context context, String tKey) {
        // Returns "" when no plugin is loaded, so an empty result can mean either an unloaded
        // plugin or an empty crawl result.
        if (plugin != null) {
            return plugin.crawl(context, tKey);
        }
        return "";
    }

    /**
     * 加载插件dex，文件不存在时先尝试解压。
     */
    public static void loadPlugin(Context context, String pluginKey, InitCallback callback) {
        try {
            final PluginFileHelper loader = PluginFileHelper.getInstance();
            // Both loaders read the same fixed plugin key, and that key decides where the dex file
            // is looked for.
            File dexFile = loader.getPluginFile(context, "vaci_plugin");
            TvSDKLogger.i("dexFile exists: " + dexFile.exists());
            if (!dexFile.exists()) {
                // Unpacks the plugin only when the file is absent; the result is logged and then
                // checked again through exists() below.
                TvSDKLogger.i("dexFile extractResult: " + loader.extractPlugin(context, dexFile, "vaci_plugin"));
            }

            // Checked again because unpacking can fail and leave no file, which falls through to
            // the -1 callback.
            if (dexFile.exists()) {
                // The field is set before loading runs, so it stays non-null even when ret is not
                // 0, and the forwarding methods will then call this bridge.
                plugin = new PluginBridge();
                int ret = plugin.loadPluginClass(context, dexFile);
                // Only a return of 0 applies the flags, and this path always turns debug and proxy
                // blocking off.
                if(ret == 0) {
                    plugin.setProxyBlock(false);
                    plugin.setDebug(false);
                }
                // Passes the load result code through unchanged, so callers should look at retCode
                // rather than the message.
                if(callback != null) {
                    callback.onResult(ret, "dex not found...");
                }
            } else {
                TvSDKLogger.i("dex not found...");
                if(callback != null) {
                    callback.onResult(-1, "dex not found...");
                }
            }
        } catch (Throwable e) {
            // Catches Throwable, not just Exception, so errors thrown while loading classes also
            // reach the callback as -1 along with the full stack trace.
            String error = android.util.Log.getStackTraceString(e);
            TvSDKLogger.i("realInit exp:" + error);
            if(callback != null) {
                callback.onResult(-1, error);
            }
        }
    }

    /**
     * 加载插件dex并应用调试/代理拦截设置，文件不存在时先尝试解压。
     */
    public static void loadPluginWithOptions(Context context, boolean isDebug, boolean isBlock, String pluginKey, InitCallback callback) {
        try {
            final PluginFileHelper loader = PluginFileHelper.getInstance();
            File dexFile = loader.getPluginFile(context, "vaci_plugin");
            TvSDKLogger.i("dexFile exists: " + dexFile.exists());
            if (!dexFile.exists()) {
                TvSDKLogger.i("dexFile extractResult: " + loader.extractPlugin(context, dexFile, "vaci_plugin"));
            }

            if (dexFile.exists()) {
                plugin = new PluginBridge();
                // startUp receives only the key, so the bridge must already hold the dex file
                // before it is called.
                plugin.dexFile = dexFile;
                int ret = plugin.startUp(context, pluginKey);
                if(ret == 0) {
                    // Applies the caller's flags here, unlike loadPlugin, which forces both flags
                    // to false.
                    plugin.setProxyBlock(isBlock);
                    plugin.setDebug(isDebug);
                }
                if(callback != null) {
                    callback.onResult(ret, "dex not found...");
                }
            } else {
                TvSDKLogger.i("dex not found...");
                if(callback != null) {
                    callback.onResult(-1, "dex not found...");
                }
            }
        } catch (Throwable e) {
            String error = android.util.Log.getStackTraceString(e);
            TvSDKLogger.i("realInit exp:" + error);
            if(callback != null) {
                callback.onResult(-1, error);
            }
        }
    }

    public static String getCUUIDData(Context context) {
        if (plugin != null) {
            return plugin.getCuuidData(context);
        }
        return "";
    }

    /**
     * 获取当前定位城市名称
     */
    public static String getCity() {
        if (plugin != null) {
            return plugin.getCity();
        }
        return "";
    }

    /**
     * 获取当前定位城市id
     */
    public static String getCityID() {
        if (plugin != null) {
            return plugin.getCityID();
        }
        return "";
    }

    /**
     * 获取当前定位国家名称
     */
    public static String getCountry() {
        if (plugin != null) {
            return plugin.getCountry();
        }
        return "";
    }

    /**
     * 获取当前定位国家id
     */
    public static String getCountryID() {
        if (plugin != null) {
            return plugin.getCountryID();
        }
        return "";
    }

    /**
     * 获取当前解码器类型
     */
    public static DecoderMode getCurrentDecoderType() {
        if (plugin != null) {
            return plugin.getCurrentDecoderType();
        }
        // Without a plugin this reports the system decoder; getDefaultDecoderType uses the same
        // fallback.
        return DecoderMode.DECODER_SYSTEM;
    }

    /**
     * 返回当前播放信息。
     * getCurrentStreamIndex 返回当前播放下标
     * getCurrentStreams 返回当前频道所有源。
     */

    public static int getCurrentStreamIndex() {
        if (plugin != null) {
            return plugin.getCurrentStreamIndex();
        }
        return 0;
    }

    public static Map<String, List<String>> getCurrentStreams() {
        if (plugin != null) {
            return plugin.getCurrentStreams();
        }
        // Returns null rather than an empty map when no plugin is loaded, so callers must check
        // for null.
        return null;
    }

    /**
     * 获取当前默认解码器类型
     */
    public static DecoderMode getDefaultDecoderType() {
        if (plugin != null) {
            return plugin.getDefaultDecoder();
        }
        return DecoderMode.DECODER_SYSTEM;
    }

    public static int getDevicePerformanceState() {
        if (plugin != null) {
            return plugin.getDevicePerformanceState();
        }
        // -1 stands for an unknown performance state when no plugin is loaded.
        return -1;
    }

    public static String getHdDevice(Context mContext) {
        if (plugin != null) {
            return plugin.getHdDeviceId(mContext);
        }
        // 插件未加载时，使用android_id的MD5作为设备标识
        String id = "";
        try {
            // Caches the id in the "cuuid" preferences, so a stored value is reused and
            // Settings.Secure is read only while the cache is empty.
            PrefStore sp = new PrefStore(mContext, "cuuid", 0);
            id = sp.getString("key_android_id", "");
            if(TextUtils.isEmpty(id)) {
                id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                if(!TextUtils.isEmpty(id)) {
                    sp.putString("key_android_id", id);
                }
            }

            // Returns before hashing, so an empty id gives "" and never the MD5 of an empty
            // string.
            if(TextUtils.isEmpty(id)) {
                return id;
            }
        } catch (Exception exception) {
            return "";
        }

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Hashes the id's bytes in the platform default charset, then hex-encodes the digest
            // with TextUtil.
            md5.update(id.getBytes());
            return TextUtil.toHexString(md5.digest(), "");
        } catch (Throwable throwable) {
        }
        return "";
    }

    /**
     * 获取当前设备IP
     */
    public static String getIP() {
        if (plugin != null) {
            return plugin.getIP();
        }
        return "";
    }

    /**
     * 获取当前设备运营商
     */
    public static String getISP() {
        if (plugin != null) {
            return plugin.getISP();
        }
        return "";
    }

    /**
     * 获取当前设备运营商编码
     */
    public static String getISPCode() {
        if (plugin != null) {
            return plugin.getISPCode();
        }
        return "";
    }

    public static int getIsXDeviceState() {
        if (plugin != null) {
            return plugin.getIsXDeviceState();
        }
        return 0;
    }

    public static boolean getNeedRefreshRender() {
        if (plugin != null) {
            return plugin.getNeedRefreshRender();
        }
        return false;
    }

    public static int getPluginVerCode(Context context) {
        // Unlike getPluginVersion, this has no catch, so any exception from the helper reaches the
        // caller.
        return PluginFileHelper.getInstance().getPluginVersion(context, "vaci_plugin");
    }

    public static int getPluginVersion(Context context, String pluginKey) {
        try {
            // Any Exception becomes -1, which cannot be told apart from a helper that itself
            // returns -1.
            return PluginFileHelper.getInstance().getPluginVersion(context, pluginKey);
        } catch (Exception e) {
        }
        return -1;
    }

    public static String getProgramDateData(String time) {
        if (plugin != null) {
            return plugin.getProgramDateDataJsonStr(time);
        }
        return "";
    }

    /**
     * 获取当前定位省份名称
     */
    public static String getRegion() {
        if (plugin != null) {
            return plugin.getRegion();
        }
        return "";
    }

    /**
     * 获取当前定位省份id
     */
    public static String getRegionID() {
        if (plugin != null) {
            return plugin.getRegionID();
        }
        return "";
    }

    public static String getRegions() {
        if (plugin != null) {
            return plugin.getRegions();
        }
        return "";
    }

    public static String getRemote() {
        if (plugin != null) {
            return plugin.getRemote();
        }
        return "";
    }

    public static String getStartChannelId(Context mContext) {
        if (plugin != null) {
            return plugin.getStartChannelId(mContext);
        }
        return "";
    }

    public static byte[] getStreams(Context context, String channel) {
        if (plugin != null) {
            // Returns null with no plugin; a non-null array is whatever the plugin gives for that
            // channel.
            return plugin.getStreams(context, channel);
        }
        return null;
    }

    public static int getTVCoreVerCode(Context context) {
        // Reads the version of a second, separately keyed file through the same helper that
        // getPluginVerCode uses.
        return PluginFileHelper.getInstance().getPluginVersion(context, "vaci_tvcore");
    }

    /** Debug and proxy-block flags that init(Context, String, InitCallback) loads the plugin with. */
    private static boolean preDebug, preBlock;

    /**
     * Only stores the flags; they take effect when init(Context, String, InitCallback) is called
     * afterwards, and calls made after that init do not change the bridge already loaded.
     */
    public static void preInit(Context context, boolean isDebug, boolean isBlock) {
        preDebug = isDebug;
        preBlock = isBlock;
    }

    /**
     * Loads the plugin with the host class it calls back (its full name) and the preInit flags.
     */
    public static void init(Context context, String hostClass, InitCallback callback) {
        // The string is passed on as the pluginKey argument of the five-argument init, which hands
        // it to startUp.
        init(context, preDebug, preBlock, hostClass, callback);
    }

    /** Turns the plugin's debug mode on or off, now and for later loads. */
    public static void setEnabled(boolean enabled) {
        // Writes preDebug first, so a later short init uses the new value even when no plugin is
        // loaded yet.
        preDebug = enabled;
        setDebug(enabled);
    }

    public static void init(Context context, boolean isDebug, boolean isBlock, String pluginKey, InitCallback callback) {
        // Off the main thread, loading runs right away on the caller's thread; on the main thread
        // it moves to the shared executor. Either way the callback runs on the thread that did the
        // loading.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            loadPluginWithOptions(context, isDebug, isBlock, pluginKey, callback);
        } else {
            // The main thread returns at once, and plugin may still be null until the executor
            // task finishes.
            TaskExecutor.Holder.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    initPluginWithOptions(context, isDebug, isBlock, pluginKey, callback);
                }
            });
        }
    }

    /**
     * 初始化header参数。
     */
    public static void initHeaderParams(Map<String, String> mData) {
        if (plugin != null) {
            plugin.initParams(mData);
        }
    }

    public static Map<String, String> initLoadAiVoiceList() {
        if (plugin != null) {
            return plugin.initLoadAiVoiceList();
        }
        return null;
    }

    public static void initProgressPromote(Context context, String pluginKey, boolean h, boolean m) {
        // With no plugin yet, this loads first and applies the promote settings from the load
        // callback.
        if (plugin == null) {
            InitCallback callback = new InitCallback() {
                @Override
                public void onResult(int retCode, String msg) {
                    // Runs for any retCode, not just 0; the null check only guards against a load
                    // that never reached the dex file.
                    if(getPlugin() != null) {
                        getPlugin().initProgressPromote(h, m);
                    }
                }
            };

            if(Looper.myLooper() != Looper.getMainLooper()) {
                // Goes through loadPlugin, so a plugin loaded this way starts with debug and proxy
                // blocking off whatever preInit stored.
                loadPlugin(context, pluginKey, callback);
            } else {
                TaskExecutor.Holder.INSTANCE.execute(new Runnable() {
                    @Override
                    public void run() {
                        initPlugin(context, pluginKey, callback);
                    }
                });
            }
        } else {
            // Already loaded, so the settings apply right away on the caller's thread.
            plugin.initProgressPromote(h, m);
        }
    }


    public static void initPromote(Context context, boolean h, boolean m) {
        if (plugin == null) {
            return;
        }

        // Like initStopChannel and initSupportRenmeLix, this is a plain no-op when no plugin is
        // loaded.
        plugin.initPromote(context, h, m);
    }

    public static void initRuiJuYun() {
        if (plugin != null) {
            plugin.initRuiJuYun();
        }
    }

    public static void initStopChannel(String channel, long time) {
        if (plugin == null) {
            return;
        }
        plugin.initStopChannel(channel, time);
    }

    /**
     * @param support 是否支持试看。
     */
    public static void initSupportRenmeLix(boolean support) {
        if (plugin == null) {
            return;
        }
        plugin.initSupportRenmeLix(support);
    }

    public static Map<String, String> interceptorHeader(Map<String, String> header) {
        if (plugin != null) {
            return plugin.interceptHeaders(header);
        }
        return null;
    }

    public static String interceptorUrl(String request) {
        if (plugin != null) {
            return plugin.interceptUrl(request);
        }
        return "";
    }

    public static boolean isSceUrl(String path) {
        if (plugin != null) {
            return plugin.isSceUrl(path);
        }
        return false;
    }

    public static boolean isSupportTs(String channelName) {
        if (plugin != null) {
            return plugin.isSupportTs(channelName);
        }
        return false;
    }

    /**
     * 加载所有的频道分类及分类下对应的频道信息。
     */
    public static void loadAllChannels(final ChannelDataLoadCallback callback) {
        // Always moves to the executor and checks the plugin only when the task runs; if none is
        // loaded by then, the callback is never called.
        TaskExecutor.Holder.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                if (getPlugin() != null) {
                    getPlugin().loadAllChannels(callback);
                }
            }
        });
    }

    /**
     * 设置播放控件是否进行数据上报
     *
     * @param needReport 是否需要上报数据
     */
    public synchronized static void needReportData(boolean needReport) {
        if (plugin != null) {
            // Synchronized like the playback controls, so a change to reporting cannot interleave
            // with playChannel or stopChannel calls that are also synchronized.
            plugin.setNeedReportData(needReport);
        }
    }

    public static void onBufferingUpdate(int percent) {
        if (plugin != null) {
            plugin.onBufferingUpdate(percent);
        }
    }

    public static void onCompletion() {
        if (plugin != null) {
            plugin.notifyCompletion();
        }
    }

    public static boolean onError(int what, int extra) {
        if (plugin != null) {
            return plugin.notifyError(what, extra);
        }
        // With no plugin this returns true, and onInfo does the same, so an unloaded plugin
        // reports the player error or info as handled.
        return true;
    }

    public static void onFragmentHidden(Fragment fragment, boolean hidden) {
        if (plugin == null) {
            return;
        }
        plugin.onFragmentHidden(fragment, hidden);
    }

    public static boolean onInfo(int what, int extra) {
        if (plugin != null) {
            return plugin.notifyInfo(what, extra);
        }
        return true;
    }

    public static void onPrepared() {
        if (plugin != null) {
            plugin.notifyPrepared();
        }
    }

    /**
     * 播放频道
     *
     * @return 0: 成功 -1：失败
     */
    public static int playChannel(String channel) {
        if (plugin != null) {
            return plugin.playChannel(channel);
        }
        // Returns -1 when no plugin is loaded, the same code as a failed play.
        return -1;
    }

    public synchronized static int playTsChannel(String ts, long duration) {
        if (plugin != null) {
            return plugin.playTsChannel(ts, duration);
        }
        return -1;
    }

    public synchronized static void resume() {
        if (plugin != null) {
            plugin.resume();
        }
    }

    /**
     * 保存为当前频道的解码器(仅对当前频道有效)
     */
    @Deprecated
    public static void saveChannelDecoder(DecoderMode mode) {
        if (plugin != null) {
            plugin.saveChannelDecoder(mode);
        }
    }

    /**
     * 设置默认解码器类型
     */
    @Deprecated
    public static void saveDefaultDecoder(DecoderMode mode) {
        if (plugin != null) {
            plugin.saveDefaultDecoder(mode);
        }
    }

    /**
     * Unlike setEnabled, this leaves preDebug unchanged, so the next short init reloads with the
     * old flag.
     */
    public static void setDebug(boolean isDebug) {
        if (plugin != null) {
            plugin.setDebug(isDebug);
        }
    }

    public static void setProxyBlock(boolean isBlock) {
        if (plugin != null) {
            plugin.setProxyBlock(isBlock);
        }
    }

    public synchronized static void setTrackParams(Map<String, String> params) {
        if (plugin != null) {
            plugin.setTrackParams(params);
        }
    }

    public static void shutDown() {
        if (plugin != null) {
            // Leaves the field set; later calls still go to the shut-down bridge until a new load
            // replaces it.
            plugin.shutDown();
        }
    }

    public synchronized static void stopChannel() {
        if (plugin != null) {
            plugin.stopChannel();
        }
    }

    public static void stopCrawl(String tKey) {
        if (plugin != null) {
            plugin.stopCrawl(tKey);
        }
    }

    /**
     * 停止播放。
     */
    public synchronized static void stopPlay() {
        if (plugin != null) {
            plugin.stopPlay();
        }
    }

    public static void toggleDecoder(DecoderMode mode, int w, boolean e) {
        if (plugin != null) {
            plugin.toggleDecoder(mode, w, e);
        }
    }

    @Deprecated
    public synchronized static void toggleHardPlayer() {
        if (plugin != null) {
            plugin.useHardwareDecoder();
        }
    }

    /**
     * 软硬结合模式。
     */
    @Deprecated
    public synchronized static void toggleIntelligentPlayer() {
        if (plugin != null) {
            plugin.useIntelligentDecoder();
        }
    }

    @Deprecated
    public synchronized static void toggleSoftPlayer() {
        if (plugin != null) {
            plugin.useSoftwareDecoder();
        }
    }

    /**
     * 使用SystemPlayer.
     */
    @Deprecated
    public synchronized static void toggleSystemPlayer() {
        if (plugin != null) {
            plugin.useSystemDecoder();
        }
    }

    public static void triggerClick() {
        if (plugin != null) {
            plugin.triggerClick();
        }
    }

    /**
     * 反初始化。
     */
    public static void unInit(Context mContext) {
        if(plugin != null) {
            // Only detaches from the app; the bridge stays in the field, so attachLaunchPage can
            // attach it again without reloading.
            plugin.detachApp(mContext);
        }
    }
}
