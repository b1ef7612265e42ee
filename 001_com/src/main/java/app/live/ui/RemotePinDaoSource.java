/*
 * Saves the pid and buildId of the last channel played in a private preferences file and resolves
 * them back through ChannelManager. The result therefore comes from the current channel list, not
 * a stored copy.
 */
package app.live.ui;

import android.content.Context;
import android.content.SharedPreferences;

import api.live.Channel;

import app.channel.ChannelManager;
import app.util.HistoryManager;

/**
 * The last channel that started playing, kept across restarts by pid and buildId.
 */
public class RemotePinDaoSource {
    private static final RemotePinDaoSource instance = new RemotePinDaoSource();
    private SharedPreferences prefs;

    public static RemotePinDaoSource getInstance() {
        return instance;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("LAST_PLAYED", Context.MODE_PRIVATE);
    }

    public Channel.PinDao getLastPlayed() {
        // Returns null until init has run.
        if (prefs == null) {
            return null;
        }
        return ChannelManager.getInstance().findPinByPidAndBuildId(prefs.getString("pid", ""), prefs.getString("buildId", ""));
    }

    public void setLastPlayed(Channel.PinDao pin) {
        if (pin == null) {
            return;
        }
        // History is recorded even before init; only saving the ids needs prefs.
        HistoryManager.getInstance().add(pin);
        if (prefs != null) {
            prefs.edit().putString("pid", pin.getPid()).putString("buildId", pin.getBuildId()).apply();
        }
    }
}
