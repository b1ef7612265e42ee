package app.live.core.player;

import android.content.Context;

import app.live.main.player.MediaEventListener;
import app.live.media.view.LiveVideoView;

import com.quatetec.tvsdk.plugin.DecoderMode;
import com.quatetec.tvsdk.plugin.PluginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The player control that LiveHost and LivePlayController drive: it plays the stream urls the
 * plugin hands over in the video view, with the player the decoder setting asks for (Android's
 * MediaPlayer for the system decoder, ijkplayer in hardware or software otherwise), and reports the
 * player's events to the plugin.
 */
public class PlayController implements MediaEventListener {
    public static final int DECODE_SOFT = 0;
    public static final int DECODE_HARD = 1;

    public final Context context;
    public LiveVideoView videoView;
    public int playerType;
    public int decodeType;
    /** Request headers sent with every stream, before the ones given with the url. */
    public Map<String, String> options = new HashMap<>();

    public PlayController(Context context, Map<String, String> options) {
        this.context = context;
        setOptions(options);
        DecoderMode decoder = PluginManager.getDefaultDecoderType();
        playerType = decoder == DecoderMode.DECODER_SYSTEM ? LiveVideoView.PLAYER_SYSTEM : LiveVideoView.PLAYER_IJK;
        decodeType = decoder == DecoderMode.DECODER_SOFTWARE ? DECODE_SOFT : DECODE_HARD;
    }

    public void setOptions(Map<String, String> options) {
        this.options = options == null ? new HashMap<>() : new HashMap<>(options);
    }

    public int getPlayerType() {
        return playerType;
    }

    public int getDecodeType() {
        return decodeType;
    }

    public void setVideoView(LiveVideoView videoView) {
        this.videoView = videoView;
    }

    public void setVideoPath(String url, Map<String, String> headers) {
        Map<String, String> all = new HashMap<>(options);
        if (headers != null) all.putAll(headers);
        videoView.setPlayer(playerType, decodeType);
        videoView.setVideoPath(url, all);
    }

    /** playerType 0 plays with Android's MediaPlayer, 1 with ijkplayer. */
    public void setVideoPath(String url, Map<String, String> headers, int playerType) {
        this.playerType = playerType;
        setVideoPath(url, headers);
    }

    public void setDisplayMode(int mode) {
        videoView.setDisplayMode(mode);
    }

    public void toggleAspectRatio(int ratio) {
        setDisplayMode(ratio);
    }

    public void useSoftPlayer() {
        playerType = LiveVideoView.PLAYER_IJK;
        decodeType = DECODE_SOFT;
    }

    public void useHardPlayer() {
        playerType = LiveVideoView.PLAYER_IJK;
        decodeType = DECODE_HARD;
    }

    public void setMediaCodec(int codec) {
        decodeType = codec;
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void seekTo(int position) {
        videoView.seekTo(position);
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void setMuted(boolean muted) {
        videoView.setMuted(muted);
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    public void release() {
        videoView.release();
    }

    @Override
    public void onPrepared() {
        PluginManager.onPrepared();
    }

    @Override
    public boolean onInfo(int what, int extra) {
        return PluginManager.onInfo(what, extra);
    }

    @Override
    public boolean onError(int what, int extra) {
        return PluginManager.onError(what, extra);
    }

    @Override
    public void onCompletion() {
        PluginManager.onCompletion();
    }

    /** The plugin takes no seek event. */
    @Override
    public void onSeekComplete() {
    }
}
