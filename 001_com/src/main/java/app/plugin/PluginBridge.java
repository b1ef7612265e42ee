/*
 * Wraps a class loaded at run time from a dex file and forwards each call to it by method name
 * through ReflectInvoker, so callers compile without the plugin on the classpath. loadPluginClass
 * builds a class loader for the file and resolves the decoded class name. The resulting Class
 * object in pluginClass is the only shared state: every other method checks it first and returns a
 * fixed fallback (null, "", false, 0, a negative code or nothing) while it is unset. startUp loads
 * the class on demand from the stored dexFile, so a dex file must have been given to
 * loadPluginClass before startUp can succeed. Any Throwable from a forwarded call is logged and
 * turned into that method's fallback.
 */
package app.plugin;

import android.content.Context;

import app.tv.sdk.util.DexClassLoaderFactory;
import app.tv.sdk.util.ReflectInvoker;
import app.tv.sdk.util.StringDecoder;

import com.quatetec.tvsdk.api.ChannelDataLoadCallback;
import com.quatetec.tvsdk.plugin.DecoderMode;
import com.quatetec.tvsdk.utils.TvSDKLogger;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 仅作为反射桥接使用!!!
 */
public class PluginBridge {

    /**
     * Log tag passed to TvSDKLogger.e by every forwarding method; loadPluginClass logs through the
     * overloads that take no tag.
     */
    public static final String TAG = "a";

    /**
     * Computed once when PluginBridge is initialized; loadPluginClass asks the dex class loader
     * for exactly this name.
     */
    public static final String PLUGIN_CLASS_NAME = StringDecoder.decode("Y29tLnZhY2kucGx1Z2luLlBsdWdpbkFkbWlu");
    /**
     * Null until loadPluginClass resolves the class, and nothing in this class clears it
     * afterwards. Each forwarding method tests it first, so calls made before loading are silently
     * answered with fallbacks.
     */
    public Class pluginClass;
    /**
     * Set by loadPluginClass only when the file passed in exists, even if class loading then
     * fails, so a later startUp can retry with the same file; while it is still null, startUp
     * returns -1.
     */
    public File dexFile;

    /**
     * Returns the plugin's result cast to String, or null when no class is loaded or the call
     * throws. A non-String result also ends in null because the ClassCastException is caught.
     */
    public String getStartChannelId(Context context) {
        if (pluginClass == null) {
            return null;
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getStartChannelId", context);

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return null;
        }

    }

    /**
     * Same pattern as getStartChannelId, but for a byte[] result: null covers both the no-plugin
     * case and any failure, including a result of another type.
     */
    public byte[] getStreams(Context context, String url) {
        if (pluginClass == null) {
            return null;
        } else {
            try {
                return (byte[]) ReflectInvoker.invoke(null, pluginClass, "getStreams", context, url);

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return null;
        }

    }

    /**
     * The map is handed over as received; the bridge neither copies nor checks it.
     */
    public void initParams(Map<String, String> params) {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "initParams", params);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * Forwards to the plugin method named interceptorHeader. A null result means no plugin, a
     * failed call, or a plugin that itself returned null, and callers cannot tell these apart.
     */
    public Map<String, String> interceptHeaders(Map<String, String> headers) {
        if (pluginClass == null) {
            return null;
        } else {
            try {
                return (Map<String, String>) ReflectInvoker.invoke(null, pluginClass, "interceptorHeader", headers);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return null;
        }
    }

    /**
     * Forwards to interceptorUrl. Here the fallback is "" rather than null, so a caller using the
     * result as the URL to load gets an empty string whenever the plugin is absent or throws.
     */
    public String interceptUrl(String url) {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "interceptorUrl", url);

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * Returns false both without a plugin and on failure.
     */
    public boolean isSceUrl(String url) {
        if (pluginClass == null) {
            return false;
        } else {
            try {
                // The cast unboxes a Boolean; if the plugin returns null, the NullPointerException
                // lands in the catch and the method returns false.
                return (boolean) ReflectInvoker.invoke(null, pluginClass, "isSceUrl", url);

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return false;
        }
    }

    /**
     * Same shape as isSceUrl: the result is unboxed, and false is returned when no class is loaded
     * or the call or unboxing fails.
     */
    public boolean isSupportTs(String url) {
        if (pluginClass == null) {
            return false;
        } else {
            try {
                return (boolean) ReflectInvoker.invoke(null, pluginClass, "isSupportTs", url);

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return false;
        }
    }

    /**
     * Reports through the callback instead of a return value. It calls onFailure with an
     * IllegalStateException when no class is loaded, onSuccess with the plugin's bytes (possibly
     * null) otherwise, and onFailure with the thrown error if the call fails. A null callback is
     * accepted and only skips the report.
     */
    public void loadAllChannels(ChannelDataLoadCallback callback) {
        if (pluginClass == null) {
            if (callback != null) {
                callback.onFailure(new IllegalStateException("plugin clz is not init..."));
            }
            return;
        } else {
            try {
                byte[] bytes = (byte[]) ReflectInvoker.invoke(null, pluginClass, "loadAllChannels");
                if (callback != null) {
                    // onSuccess runs inside the same try, so an exception thrown by the callback
                    // itself is caught below and the callback then also receives onFailure.
                    callback.onSuccess(bytes);
                }
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
                if (callback != null) {
                    callback.onFailure(exp);
                }
            }
        }

    }

    /**
     * Forwards to the plugin method needReportData; the parameter named debug is passed as that
     * flag.
     */
    public void setNeedReportData(boolean debug) {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "needReportData", debug);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }

    }

    /**
     * Fire-and-forget: the plugin's result, if any, is dropped and failures are only logged.
     */
    public void notifyCompletion() {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "onCompletion");
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * Both codes are boxed to Integer and passed in order. The fallback false is returned without
     * a plugin, on failure, or when the plugin returns null.
     */
    public boolean notifyError(int err, int innerCode) {
        if (pluginClass == null) {
            return false;
        } else {
            try {
                return (boolean) ReflectInvoker.invoke(null, pluginClass, "onError", err, innerCode);

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return false;
        }
    }

    /**
     * Same contract as notifyError, forwarded to the plugin's onInfo.
     */
    public boolean notifyInfo(int what, int extra) {
        if (pluginClass == null) {
            return false;
        } else {
            try {
                return (boolean) ReflectInvoker.invoke(null, pluginClass, "onInfo", what, extra);

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return false;
        }
    }

    /**
     * Forwards to onPrepared; like notifyCompletion it reports nothing back.
     */
    public void notifyPrepared() {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "onPrepared");
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * Returns 0 once the plugin call completes, -2 when no class is loaded and -3 when the call
     * throws. Whatever the plugin method returns is ignored.
     */
    public int playChannel(String channelId) {
        if (pluginClass == null) {
            return -2;
        } else {
            try {
                // A null id becomes "", so the plugin always receives a String.
                ReflectInvoker.invoke(null, pluginClass, "playChannel", channelId == null ? "" : channelId);
                return 0;
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return -3;
        }

    }

    /**
     * Uses the same codes as playChannel (0, -2, -3). A null jsonBody becomes "", and the
     * timestamp is passed through unchanged, boxed to Long.
     */
    public int playTsChannel(String jsonBody, long timeShiftStartTimestamp) {
        if (pluginClass == null) {
            return -2;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "playTsChannel", jsonBody == null ? "" : jsonBody, timeShiftStartTimestamp);
                return 0;
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return -3;
        }
    }

    /**
     * 加载 Dex 中指定类
     *
     * @return int
     */
    public int loadPluginClass(Context context, File dexFile) {
        // Returns -1 before touching any state when the file is null or does not exist, so dexFile
        // keeps its earlier value in that case.
        if (dexFile == null || !dexFile.exists()) {
            return -1;
        }
        this.dexFile = dexFile;
        // Starts as -2 and becomes 0 only after loadClass succeeds, so a null class loader and a
        // loading failure both yield -2. Example: an existing file that lacks the class gives -2
        // and leaves pluginClass unchanged.
        int resultCode = -2;
        TvSDKLogger.i("preInit dexFile:" + dexFile.getAbsolutePath());
        // Class loader creation is delegated to DexClassLoaderFactory; a null loader skips loading
        // and keeps -2.
        ClassLoader clzLoader = DexClassLoaderFactory.create(context, dexFile);
        TvSDKLogger.i("preInit classLoader:" + clzLoader);
        if (clzLoader != null) {
            try {
                //触发类加载
                String clzName = PluginBridge.PLUGIN_CLASS_NAME;
                // Catching Throwable here also covers ClassNotFoundException and linkage errors,
                // which are logged and leave resultCode at -2.
                Class clz = clzLoader.loadClass(clzName);
                // Assigned only after a successful load, so a failed later call never overwrites a
                // class loaded earlier.
                this.pluginClass = clz;
                resultCode = 0;
                TvSDKLogger.i("preInit load class:" + clzName + ",clz:" + clz);
            } catch (Throwable exp) {
                TvSDKLogger.e("preInit load class exp:", exp);
            }
        }
        return resultCode;
    }

    /**
     * Forwards to the plugin's resume with no arguments; failures are only logged.
     */
    public void resume() {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "resume");
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * Passes the mode converted by toInt, while saveChannelDecoder passes the enum itself. A null
     * decoderType throws inside the try and is only logged.
     */
    public void saveDefaultDecoder(DecoderMode decoderType) {
        if (pluginClass == null) {
            return;
        } else {
            try {

                ReflectInvoker.invoke(null, pluginClass, "saveDefaultDecoder", decoderType.toInt());
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * The flag is boxed to Boolean and forwarded; without a plugin, the setting is dropped rather
     * than kept for later.
     */
    public void setDebug(boolean debug) {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "setDebug", debug);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * Same as setDebug, forwarded to setProxyBlock; calls made before loading are not replayed
     * once the class is loaded.
     */
    public void setProxyBlock(boolean open) {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "setProxyBlock", open);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * The params map is forwarded as received, like initParams, but to setTrackParams.
     */
    public void setTrackParams(Map<String, String> params) {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "setTrackParams", params);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * pluginClass stays set after this call, so later calls still reach the plugin.
     */
    public void shutDown() {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "shutDown");
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * Loads the class on demand, then calls the plugin's startUp. It returns 0 on success, -1 or
     * -2 from loadPluginClass (no usable dexFile stored, or loading failed), and -4 when the
     * plugin call throws. Example: a fresh bridge whose dexFile was never set returns -1 without
     * calling the plugin.
     */
    public int startUp(Context context, String jsonStr) {
        int resultCode = 0;
        //延迟加载 Dex
        if (pluginClass == null) {
            resultCode = loadPluginClass(context, dexFile);
            // loadPluginClass returns 0 only right after assigning pluginClass, so both checks
            // agree; either one alone would stop here in the same cases.
            if (resultCode != 0 || pluginClass == null) {
                return resultCode;
            }
        }

        try {
            if (jsonStr == null) {
                // A null JSON string becomes "", so the plugin always receives a String.
                jsonStr = "";
            }
            ReflectInvoker.invoke(null, pluginClass, "startUp", context, jsonStr);
        } catch (Throwable exp) {
            TvSDKLogger.e(TAG, "", exp);
            // -4 separates a failure inside the plugin's startUp from the load failures -1 and -2.
            resultCode = -4;
        }
        return resultCode;
    }

    /**
     * Forwards with no arguments; this and the next two stop methods differ only in the plugin
     * method they name.
     */
    public void stopChannel() {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "stopChannel");
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * finalUrl is forwarded unchanged, nulls included.
     */
    public void stopCrawl(String finalUrl) {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "stopCrawl", finalUrl);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * Forwards to stopPlay; nothing is returned, so callers cannot learn whether it succeeded.
     */
    public void stopPlay() {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "stopPlay");
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * Key and value are passed as-is, so nulls reach the plugin unchanged.
     */
    public void addParams(String key, String value) {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "addParams", key, value);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * The four use*Decoder methods differ only in the DecoderMode constant they pass to the
     * plugin's togglePlayerDecoding.
     */
    public void useHardwareDecoder() {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "togglePlayerDecoding", DecoderMode.DECODER_HARDWARE);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    public void useIntelligentDecoder() {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "togglePlayerDecoding", DecoderMode.DECODER_INTELLIGENT);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    public void useSoftwareDecoder() {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "togglePlayerDecoding", DecoderMode.DECODER_SOFTWARE);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    public void useSystemDecoder() {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "togglePlayerDecoding", DecoderMode.DECODER_SYSTEM);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * Returns the plugin's String, or "" when no class is loaded or the call throws or returns
     * another type.
     */
    public String crawl(Context context, String url) {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "crawl", context, url);

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * Forwards to the plugin method checkXXX with no arguments.
     */
    public void checkPlugin() {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "checkXXX");
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * The context is passed as received; attachApp and detachApp share the same guard and logging.
     */
    public void attachApp(Context context) {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "attachApp", context);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    public void detachApp(Context context) {
        if (pluginClass == null) {
            return;
        } else {
            try {
                ReflectInvoker.invoke(null, pluginClass, "detachApp", context);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
        }
    }

    /**
     * Returns the plugin's int unchanged on success, -2 without a plugin and -3 when the call
     * throws or returns null. A plugin result of -2 or -3 cannot be told apart from these
     * fallbacks.
     */
    public int changeStreamByIndex(int index) {
        if (pluginClass == null) {
            return -2;
        } else {
            try {
                return (int) ReflectInvoker.invoke(null, pluginClass, "changeStreamByIndex", index);

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return -3;
        }
    }

    /**
     * Returns null both when no class is loaded and on failure, including a plugin that returns
     * null.
     */
    public Map<String, List<String>> getCurrentStreams() {
        if (pluginClass == null) {
            return null;
        } else {
            try {
                return (Map<String, List<String>>) ReflectInvoker.invoke(null, pluginClass, "getCurrentStreams");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return null;
        }
    }

    /**
     * The fallback 0 is also a valid index, so a caller cannot tell a missing or failing plugin
     * from stream 0.
     */
    public int getCurrentStreamIndex() {
        if (pluginClass == null) {
            return 0;
        } else {
            try {
                return (int) ReflectInvoker.invoke(null, pluginClass, "getCurrentStreamIndex");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return 0;
        }
    }

    /**
     * This getter and the location and network getters below it all return "" when no class is
     * loaded or the call fails.
     */
    public String getCity() {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getCity");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * Same "" fallback as getCity; the plugin result is cast to String.
     */
    public String getCityID() {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getCityID");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * Returns the plugin's String, or "" on any failure.
     */
    public String getCountry() {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getCountry");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * Returns the plugin's String, or "" on any failure.
     */
    public String getCountryID() {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getCountryID");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * The context is forwarded as the single argument; the fallback is "".
     */
    public String getCuuidData(Context context) {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getCuuidData",context);

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * The plugin returns an int, which DecoderMode.valueOf maps to the enum. DECODER_INTELLIGENT
     * is the fallback, also used when the unboxing or the mapping throws.
     */
    public DecoderMode getDefaultDecoder() {
        if (pluginClass == null) {
            return DecoderMode.DECODER_INTELLIGENT;
        } else {
            try {
                int mode = (int) ReflectInvoker.invoke(null, pluginClass, "getDefaultDecoder");
                return DecoderMode.valueOf(mode);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return DecoderMode.DECODER_INTELLIGENT;
        }
    }

    /**
     * Returns -1 without a plugin or on failure, so -1 from the plugin itself looks the same.
     */
    public int getDevicePerformanceState() {
        if (pluginClass == null) {
            return -1;
        } else {
            try {
                return (int) ReflectInvoker.invoke(null, pluginClass, "getDevicePerformanceState");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return -1;
        }
    }

    /**
     * The context is forwarded as the single argument; the fallback is "".
     */
    public String getHdDeviceId(Context context) {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getHdDeviceId",context);

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * Returns the plugin's String, or "" on any failure.
     */
    public String getIP() {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getIP");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * Returns the plugin's String, or "" on any failure.
     */
    public String getISP() {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getISP");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * Returns the plugin's String, or "" on any failure.
     */
    public String getISPCode() {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getISPCode");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * Returns 0 without a plugin or on failure, including when the plugin returns null.
     */
    public int getIsXDeviceState() {
        if (pluginClass == null) {
            return 0;
        } else {
            try {
                return (int) ReflectInvoker.invoke(null, pluginClass, "getIsXDeviceState");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return 0;
        }
    }

    /**
     * Returns false without a plugin or on failure, including when the plugin returns null.
     */
    public boolean getNeedRefreshRender() {
        if (pluginClass == null) {
            return false;
        } else {
            try {
                return (boolean) ReflectInvoker.invoke(null, pluginClass, "getNeedRefreshRender");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return false;
        }
    }

    /**
     * The JSON string is forwarded unchanged; the fallback is "".
     */
    public String getProgramDateDataJsonStr(String epg_list_json) {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getProgramDateDataJsonStr",epg_list_json);

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }


    /**
     * Returns the plugin's String, or "" on any failure.
     */
    public String getRegion() {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getRegion");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * Returns the plugin's String, or "" on any failure.
     */
    public String getRegionID() {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getRegionID");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * Returns the plugin's String, or "" on any failure.
     */
    public String getRegions() {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getRegions");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * Returns the plugin's String, or "" on any failure.
     */
    public String getRemote() {
        if (pluginClass == null) {
            return "";
        } else {
            try {
                return (String) ReflectInvoker.invoke(null, pluginClass, "getRemote");

            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return "";
        }
    }

    /**
     * Built on invokeQuietly, so it keeps the same guard and logging as the hand-written
     * forwarders above.
     */
    public void clearPlayData() {
        invokeQuietly("clearPlayData");
    }

    /**
     * Uses the same int-to-enum conversion and DECODER_INTELLIGENT fallback as getDefaultDecoder.
     */
    public DecoderMode getCurrentDecoderType() {
        if (pluginClass == null) {
            return DecoderMode.DECODER_INTELLIGENT;
        } else {
            try {
                int mode = (int) ReflectInvoker.invoke(null, pluginClass, "getCurrentDecoderType");
                return DecoderMode.valueOf(mode);
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return DecoderMode.DECODER_INTELLIGENT;
        }
    }

    /**
     * Returns null without a plugin or on failure; the result is cast without checking its
     * entries.
     */
    public Map<String, String> initLoadAiVoiceList() {
        if (pluginClass == null) {
            return null;
        } else {
            try {
                return (Map<String, String>) ReflectInvoker.invoke(null, pluginClass, "initLoadAiVoiceList");
            } catch (Throwable exp) {
                TvSDKLogger.e(TAG, "", exp);
            }
            return null;
        }
    }

    /**
     * Both flags are boxed into the varargs array in parameter order.
     */
    public void initProgressPromote(boolean h, boolean m) {
        invokeQuietly("initProgressPromote", h, m);
    }

    /**
     * The context comes first, then the two flags, matching the order handed to the plugin.
     */
    public void initPromote(Context context, boolean h, boolean m) {
        invokeQuietly("initPromote", context, h, m);
    }

    public void initRuiJuYun() {
        invokeQuietly("initRuiJuYun");
    }

    /**
     * The time is boxed to Long alongside the channel string.
     */
    public void initStopChannel(String channel, long time) {
        invokeQuietly("initStopChannel", channel, time);
    }

    public void initSupportRenmeLix(boolean support) {
        invokeQuietly("initSupportRenmeLix", support);
    }

    public void onBufferingUpdate(int percent) {
        invokeQuietly("onBufferingUpdate", percent);
    }

    /**
     * The fragment travels as a plain Object; its type is not checked here.
     */
    public void onFragmentHidden(Object fragment, boolean hidden) {
        invokeQuietly("onFragmentHidden", fragment, hidden);
    }

    /**
     * Passes the DecoderMode enum itself, unlike saveDefaultDecoder, which passes its int.
     */
    public void saveChannelDecoder(DecoderMode decoderType) {
        invokeQuietly("saveChannelDecoder", decoderType);
    }

    public void triggerClick() {
        invokeQuietly("triggerClick");
    }

    /**
     * The mode, int and flag are forwarded in order; w is boxed to Integer.
     */
    public void toggleDecoder(DecoderMode decoderType, int w, boolean e) {
        invokeQuietly("toggleDecoder", decoderType, w, e);
    }

    /**
     * Calls a plugin method whose result is not used: nothing happens without a plugin, and a
     * failure is only logged.
     */
    private void invokeQuietly(String name, Object... args) {
        // Same guard as the hand-written forwarders, so wrappers built on this helper behave
        // identically when no class is loaded.
        if (pluginClass == null) {
            return;
        }
        try {
            // The argument array is handed to ReflectInvoker.invoke as received.
            ReflectInvoker.invoke(null, pluginClass, name, args);
        } catch (Throwable exp) {
            TvSDKLogger.e(TAG, "", exp);
        }
    }
}
