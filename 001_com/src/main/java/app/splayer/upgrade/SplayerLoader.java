/*
 * Loads the native player library and starts its local service once an upgrade check has finished.
 * start stores the config and host and, unless a controller already reports a port, runs
 * initParams and then startUpgrade. The upgrade manager's completion callback calls loadSo, which
 * loads the downloaded library or falls back to the bundled one and starts the service with the
 * config. It then sends a control request to that service over loopback, and the load listener
 * gets the startService result once.
 */
package app.splayer.upgrade;

import android.content.Context;
import android.util.Log;

import com.norrovex.scloud.SPlayerAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.core.loader.BundledLibraryLoader;
import app.splayer.upgrade.util.SceNetUtils;

public class SplayerLoader {
    public SPlayerAgent controller;
    /**
     * Cached service port; 0 means not yet known, and getServicePort asks the controller again
     * only while this is not positive.
     */
    public long servicePort = 0L;
    public GroupTypeChecks loadListener;
    public long startTime = 0L;
    public String version;
    public boolean loaded = false;
    public String config = "";
    public String host = "";
    public final Context context;
    public Map<String, String> params;

    public SplayerLoader(Context context) {
        this.context = context;
    }

    public void start(String config, SPlayerAgent controller, String host) {
        // Config and host are stored before the readiness check, so a repeat call updates them
        // even when it returns early.
        this.config = config;
        this.host = host;

        if (isReady()) {
            return;
        }

        this.controller = controller;
        startTime = System.currentTimeMillis();
        initPlayer();
    }

    public boolean isReady() {
        if (controller == null) {
            return false;
        }

        long port = getServicePort();
        return port > 0L;
    }

    public final void initPlayer() {
        // initParams must run first because startUpgrade hands the parsed params to
        // UpgradeManager.init.
        initParams();
        startUpgrade();
    }

    public long getServicePort() {
        if (controller == null) {
            servicePort = 0;
        } else if (servicePort <= 0) {
            long port = controller.getServicePort();
            servicePort = port;
        }

        return servicePort;
    }

    public void setLoadListener(GroupTypeChecks listener) {
        this.loadListener = listener;
    }

    public final void initParams() {
        // Params are parsed before data_dir is appended, so the map never holds data_dir; only the
        // config string later given to startService does. For example "uid=5" becomes
        // "uid=5&data_dir=" followed by the data directory path.
        params = SceNetUtils.parseParams(config);
        if (params == null) {
            params = new HashMap<String, String>();
        }
        String dataDir = UpgradeManager.getInstance().getDataDir(context).getAbsolutePath();
        String formatter = "&%s=%s";
        config += String.format(formatter, "data_dir", dataDir);
    }

    public final void startUpgrade() {
        UpgradeManager upgrader = UpgradeManager.getInstance();
        upgrader.setCompleteListener(new UpgradeManager.CompletionListener() {
            @Override
            public void onComplete() {
                long version = 0;
                try {
                    version = loadSo();
                    String sendParams = "params?set_net_type=4";
                    sendControl(sendParams);
                } catch (Throwable ex) {
                    Log.i("Splayer", "checkSplayerUpgrade onComplete : " + Log.getStackTraceString(ex));
                }

                if (loadListener != null) {
                    loadListener.onLoaded(version);
                    // Cleared so the listener fires at most once per registration.
                    loadListener = null;
                }
            }
        });
        // An empty report host means init creates no report handler, so every sendReport call from
        // this run does nothing.
        upgrader.init(context, 7, host, "", params, true);
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public final long loadSo() {
        UpgradeManager manager = UpgradeManager.getInstance();
        File soFile = manager.getSoFile(context, "player");
        if (soFile.exists()) {
            try {
                System.load(soFile.getAbsolutePath());
                this.loaded = true;
            } catch (UnsatisfiedLinkError ex) {
                Log.i("Splayer", Log.getStackTraceString(ex));
            }
        }

        // fall back to the library bundled with the app
        if (!loaded) {
            try {
                // Reached both when no downloaded file exists and when it failed to link; the file
                // is removed and the builtin version recorded so the saved version matches the
                // bundled library.
                soFile.delete();
                long builtinVersion = manager.getBuiltinVersion(context);
                manager.saveVersion(builtinVersion);
                BundledLibraryLoader.load(context, "player");
                this.loaded = true;
            } catch (UnsatisfiedLinkError ex) {
                Log.i("Splayer", Log.getStackTraceString(ex));
            }
        }

        long ret = 0;
        if (loaded) {
            try {
                // Runs only once a library is linked; a failure here leaves ret at 0 while loaded
                // stays true.
                ret = controller.startService(config);
                version = controller.getVersionLabel();
                servicePort = controller.getServicePort();
                long versionCode = controller.getVersionCode();
                // The version code reported by the running library replaces whatever the upgrade
                // check saved.
                manager.saveVersion(versionCode);
            } catch (Throwable ex) {
                Log.i("Splayer", Log.getStackTraceString(ex));
            }
        } else {
            version = "0.0.1";
        }

        return ret;
    }

    public final void sendControl(final String namespace) {
        if (!loaded) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "http://127.0.0.1:" + controller.getServicePort() + "/control/" + namespace;
                    SceNetUtils.httpGet(url);
                } catch (Exception ex) {
                    Log.i("Splayer", Log.getStackTraceString(ex));
                }
            }
        }).start();
    }
}
