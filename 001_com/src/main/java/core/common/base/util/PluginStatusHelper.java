package core.common.base.util;

import com.norrovex.base.data.DataUploader;
import com.quatetec.tvsdk.plugin.PluginManager;

import java.util.HashMap;
import java.util.Map;

import app.AppConstants;

/**
 * Reports, once the plug-in init has answered, whether the plug-in is loaded and which plug-in
 * and TV-core versions it runs.
 */
public class PluginStatusHelper {
    private static final PluginStatusHelper INSTANCE = new PluginStatusHelper();

    public static PluginStatusHelper getInstance() {
        return INSTANCE;
    }

    public void report() {
        Map<String, Object> m = new HashMap<>();
        m.put("plugin_loaded", PluginManager.getPlugin() != null);
        m.put("plugin_ver", PluginManager.getPluginVerCode(AppConstants.context));
        m.put("tvcore_ver", PluginManager.getTVCoreVerCode(AppConstants.context));
        DataUploader.uploadUm(AppConstants.context, "plugin_status", m);
    }
}
