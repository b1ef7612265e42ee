package app.core.base.network;

import android.content.Context;

import app.live.ui.NetworkUtils;
import callbacks.BoolCallback;

/**
 * Follows the connection while the home screen is up: each connectivity change re-reads it and
 * tells the callback when it went up or down.
 */
public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    private Context context;
    private BoolCallback callback;
    private boolean connected;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void start(Context context, BoolCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        connected = NetworkUtils.isNetworkConnected(this.context);
    }

    public void stop() {
        context = null;
        callback = null;
    }

    public void refresh() {
        if (context == null) return;
        boolean now = NetworkUtils.isNetworkConnected(context);
        if (now != connected) {
            connected = now;
            if (callback != null) callback.onEnabledChanged(now);
        }
    }
}
