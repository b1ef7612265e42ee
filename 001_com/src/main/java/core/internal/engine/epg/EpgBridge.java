package core.internal.engine.epg;

import android.content.Context;

import app.tv.sdk.util.DexClassLoaderFactory;
import app.tv.sdk.util.ReflectInvoker;

import com.quatetec.tvsdk.utils.TvSDKLogger;

import java.io.File;

/**
 * Reflective bridge to the guide plug-in (vaci_epg): loads its facade class from the plug-in file
 * and calls the facade's static methods. Every call does nothing or returns null until a class has
 * loaded.
 */
public class EpgBridge {

    public static final String TAG = "EpgBridge";
    /** The facade class of the vaci_epg plug-in. */
    public static final String EPG_CLASS_NAME = "vaci.epg.EpgPlugin";

    public Class pluginClass;

    /**
     * @return 0 when the facade loaded and its init returned 0; -1 no file, -2 the class did not
     * load, -3 init threw, else init's own code
     */
    public int init(Context context, File dexFile) {
        if (dexFile == null || !dexFile.exists()) {
            return -1;
        }
        ClassLoader clzLoader = DexClassLoaderFactory.create(context, dexFile);
        if (clzLoader == null) {
            return -2;
        }
        try {
            pluginClass = clzLoader.loadClass(EPG_CLASS_NAME);
        } catch (Throwable exp) {
            TvSDKLogger.e(TAG, "load class " + EPG_CLASS_NAME, exp);
            return -2;
        }
        try {
            return (int) ReflectInvoker.invoke(null, pluginClass, "init", context);
        } catch (Throwable exp) {
            TvSDKLogger.e(TAG, "init", exp);
        }
        return -3;
    }

    public void setProxyBlock(boolean block) {
        if (pluginClass == null) {
            return;
        }
        try {
            ReflectInvoker.invoke(null, pluginClass, "setProxyBlock", block);
        } catch (Throwable exp) {
            TvSDKLogger.e(TAG, "", exp);
        }
    }

    public void setDebug(boolean debug) {
        if (pluginClass == null) {
            return;
        }
        try {
            ReflectInvoker.invoke(null, pluginClass, "setDebug", debug);
        } catch (Throwable exp) {
            TvSDKLogger.e(TAG, "", exp);
        }
    }

    /** The channel's guide for the date (yyyy-MM-dd) as the plug-in gives it, or null. */
    public String queryEpg(String channelId, String date) {
        if (pluginClass == null) {
            return null;
        }
        try {
            return (String) ReflectInvoker.invoke(null, pluginClass, "queryEpg", channelId, date);
        } catch (Throwable exp) {
            TvSDKLogger.e(TAG, "", exp);
        }
        return null;
    }
}
