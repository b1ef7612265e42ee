/*
 * Keeps one Base64 string under the key "plist" in a PrefStore named "channel_plist", and
 * getPlistData returns what savePlistData last wrote.
 */
package core.common.base.util;

import android.content.Context;

import app.live.ui.PrefStore;

/**
 * The last channel list received (Channel.Plist, Base64), kept for starts without network.
 */
public class ChannelPlistStore {
    private static ChannelPlistStore instance;
    private final PrefStore store;

    private ChannelPlistStore(Context context) {
        store = new PrefStore(context, "channel_plist");
    }

    public static synchronized ChannelPlistStore getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, and only its application context is kept,
            // so the process-wide instance never holds an activity.
            instance = new ChannelPlistStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getPlistData() {
        return store.getString("plist");
    }

    public void savePlistData(String base64) {
        store.putString("plist", base64);
    }
}
