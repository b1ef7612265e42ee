package app.live.splayer;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import com.norrovex.scloud.SPlayerAgent;

import app.splayer.upgrade.SplayerLoader;
import app.splayer.upgrade.UpgradeManager;

/**
 * Starts the SPlayer service once per process through SplayerLoader (upgrade check, library load,
 * service start) and reports 2 to the callback when the service is up, -1 otherwise.
 */
public class SplayerManager {
    public static final long STATE_READY = 2L;
    private static final SplayerManager INSTANCE = new SplayerManager();
    public SplayerLoader loader;
    private boolean loading;
    private final List<SplayerCallback> pending = new ArrayList<>();

    public static SplayerManager getInstance() {
        return INSTANCE;
    }

    /** The config string SplayerLoader parses: app id, device id and market channel. */
    public static String buildLicense(String appId, String deviceId, String channel) {
        return "app_id=" + Uri.encode(appId) + "&uuid=" + Uri.encode(deviceId) + "&app_channel=" + Uri.encode(channel);
    }

    public synchronized void checkUpdate(String config, Context context, String host, SplayerCallback callback,
                                  UpgradeManager.UpgradeRequester requester) {
        if (loader != null && loader.isReady()) {
            if (callback != null) callback.onComplete(STATE_READY);
            return;
        }
        if (callback != null) pending.add(callback);
        if (loading) return;
        loading = true;
        final SplayerLoader starting = new SplayerLoader(context.getApplicationContext());
        loader = starting;
        UpgradeManager.getInstance().setRequester(requester);
        starting.setLoadListener(handle -> {
            long state = handle > 0 && starting.getServicePort() > 0 ? STATE_READY : -1L;
            List<SplayerCallback> done;
            synchronized (SplayerManager.this) {
                loading = false;
                done = new ArrayList<>(pending);
                pending.clear();
            }
            for (SplayerCallback c : done) c.onComplete(state);
        });
        starting.start(config, new SPlayerAgent(), host);
    }

    public long getServicePort() {
        return loader == null ? 0L : loader.getServicePort();
    }

    /** Tells the service to stop serving this url. */
    public void stopSceUrl(String url) {
        if (loader != null) loader.sendControl("stop?url=" + Uri.encode(url));
    }
}
