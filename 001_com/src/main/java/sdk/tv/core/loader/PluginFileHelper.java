package sdk.tv.core.loader;

import android.content.Context;

import com.quatetec.tvsdk.utils.TvSDKLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where each plug-in file (vaci_plugin, vaci_epg, ...) lives: the app's "vaci_dex" directory. A
 * missing file is extracted from the copy bundled in the app's assets under the plug-in's key.
 */
public class PluginFileHelper {
    public static final String PREFS = "vaci_plugins";
    private static final PluginFileHelper INSTANCE = new PluginFileHelper();

    public static PluginFileHelper getInstance() {
        return INSTANCE;
    }

    public File getPluginFile(Context context, String key) {
        return new File(context.getDir("vaci_dex", Context.MODE_PRIVATE), key);
    }

    public boolean extractPlugin(Context context, File file, String key) {
        try (InputStream in = context.getAssets().open(key); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return true;
        } catch (Exception e) {
            TvSDKLogger.e("extractPlugin " + key, e);
            file.delete();
            return false;
        }
    }

    /**
     * Version of the installed plug-in: -1 when its file is absent, 0 for the bundled copy, else the
     * version recorded when an upgrade was installed.
     */
    public int getPluginVersion(Context context, String key) {
        if (!getPluginFile(context, key).exists()) return -1;
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }
}
