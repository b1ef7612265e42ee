// Stand-in for the P2P plug-in's engine (P2PCore), which can't be had. It shares nothing with peers:
// it plays the channel URL it is given straight through the ijkplayer stand-in, seeks it, answers
// queries about it ("url", "state", "position") and shuts it down.
package core.internal.engine.p2p;

import android.content.Context;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class P2PCore {
    private IjkMediaPlayer player;
    private String url;
    private volatile String state = "idle";

    public P2PCore(Context context) {
    }

    /** Builds the player on the calling thread, whose looper gets the player's events. */
    public void start() {
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(mp -> {
            state = "playing";
            mp.start();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            state = "error";
            return true;
        });
        player.setOnCompletionListener(mp -> state = "completed");
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        state = "stopped";
    }

    /** Prepares the url and starts it once prepared. */
    public void playUrl(String url) {
        this.url = url;
        // An engine stopped by shutdown, or not yet started, starts again here.
        if (player == null) {
            start();
        }
        player.reset();
        player.setDataSource(url);
        state = "preparing";
        player.prepareAsync();
    }

    public void seekTo(long millisecond) {
        if (player != null) {
            player.seekTo(millisecond);
        }
    }

    public String query(String action) {
        if ("url".equals(action)) {
            return url;
        } else if ("state".equals(action)) {
            return state;
        } else if ("position".equals(action)) {
            return String.valueOf(player == null ? 0 : player.getCurrentPosition());
        }
        return null;
    }
}
