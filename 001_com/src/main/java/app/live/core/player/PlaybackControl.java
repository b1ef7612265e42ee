package app.live.core.player;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The player control that the plug-in drives through RemotePlayHost in the remote play service:
 * PlayController's playback, plus the play events the plug-in reports. The service has no screen
 * to show them on, so they are logged.
 */
public class PlaybackControl extends PlayController {
    private static final String TAG = "PlaybackControl";

    public PlaybackControl(Context context, Map<String, String> options) {
        super(context, options);
    }

    public void onPlay() {
        Log.i(TAG, "onPlay");
    }

    public void onStreamInvalid() {
        Log.i(TAG, "onStreamInvalid");
    }

    public void onBufferStart() {
        Log.i(TAG, "onBufferStart");
    }

    public void onBufferEnd() {
        Log.i(TAG, "onBufferEnd");
    }

    public void nextChannel() {
        Log.i(TAG, "nextChannel");
    }

    public void onStreamLimited() {
        Log.i(TAG, "onStreamLimited");
    }

    public void onPlayTimeShiftFail() {
        Log.i(TAG, "onPlayTimeShiftFail");
    }

    public void onObtainStreamsFail() {
        Log.i(TAG, "onObtainStreamsFail");
    }

    public void onPlayDefaultStreams(Map<String, String> playParams) {
        Log.i(TAG, "onPlayDefaultStreams: " + playParams);
    }

    public void onNegativeChangeStream(int delay) {
        Log.i(TAG, "onNegativeChangeStream: " + delay);
    }
}
