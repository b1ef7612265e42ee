/*
 * Owns one SurfaceView inside a FrameLayout and at most one open media player at a time.
 * setVideoPath releases the previous player, builds a new one of the current type, forwards its
 * callbacks to the registered listeners and lets it start itself once prepared. The surface holder
 * arrives and leaves through the SurfaceHolder callbacks, which attach or detach whichever player
 * exists, so a player may be opened before the surface is ready. The display mode and the size the
 * player reports together drive applyDisplayMode, which sizes the surface inside the frame.
 */
package app.live.media.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import app.live.main.player.MediaEventListener;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video surface in the play container and the media player that draws on it: Android's
 * MediaPlayer (player type 0) or ijkplayer (1). Each setVideoPath opens a new player of the current
 * type, which starts as soon as it is prepared.
 */
public class LiveVideoView implements SurfaceHolder.Callback {
    /**
     * These are the values of playerType. Any value other than PLAYER_SYSTEM opens ijkplayer.
     */
    public static final int PLAYER_SYSTEM = 0;
    public static final int PLAYER_IJK = 1;

    private final Context context;
    private final FrameLayout frame;
    private final SurfaceView surfaceView;
    /**
     * Null before surfaceCreated and after surfaceDestroyed. A player opened while it is null gets
     * its display later, in surfaceCreated.
     */
    private SurfaceHolder holder;
    /**
     * playerType and decodeType are read only when a player is opened, so setPlayer takes effect
     * at the next setVideoPath.
     */
    private int playerType;
    private int decodeType;
    private final boolean refreshRender;
    private MediaPlayer systemPlayer;
    private IjkMediaPlayer ijkPlayer;
    /**
     * Each may be null. All five share one interface, so one object can be passed to every setter.
     */
    private MediaEventListener preparedListener, infoListener, errorListener, completionListener, seekListener;
    /**
     * The size the player last reported. It is 0 until the first report, and then mode 1 falls
     * back to filling the frame.
     */
    private int videoWidth, videoHeight;
    private int displayMode;
    /** The url playing (or opening) now. */
    public String videoPath;
    /**
     * Kept so that a player opened later starts silent too.
     */
    private boolean muted;

    /** decodeType 1 lets ijkplayer decode in hardware (MediaCodec), 0 in software. */
    public LiveVideoView(Context context, int playerType, int decodeType, boolean refreshRender) {
        this.context = context;
        this.playerType = playerType;
        this.decodeType = decodeType;
        this.refreshRender = refreshRender;
        frame = new FrameLayout(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        frame.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Re-fits the surface only when the frame's width or height changed, not when the frame
        // merely moves.
        frame.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) applyDisplayMode();
        });
    }

    public View getView() {
        return frame;
    }

    public void setPlayer(int playerType, int decodeType) {
        this.playerType = playerType;
        this.decodeType = decodeType;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setOnPreparedListener(MediaEventListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(MediaEventListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(MediaEventListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(MediaEventListener listener) {
        completionListener = listener;
    }

    public void setOnSeekCompleteListener(MediaEventListener listener) {
        seekListener = listener;
    }

    /**
     * release also clears videoPath, so the new url is set only after the old player is gone.
     */
    public void setVideoPath(String url, Map<String, String> headers) {
        release();
        videoPath = url;
        if (refreshRender) {
            // a fresh surface for each stream
            surfaceView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
        }
        // Any exception while opening becomes onError(1, -1004), posted to the main thread. The
        // listener therefore hears of it after setVideoPath returns, as it would a player error.
        try {
            if (playerType == PLAYER_SYSTEM) {
                openSystemPlayer(url, headers);
            } else {
                openIjkPlayer(url);
            }
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (errorListener != null) errorListener.onError(1, -1004);
            });
        }
    }

    private void openSystemPlayer(String url, Map<String, String> headers) throws Exception {
        MediaPlayer player = new MediaPlayer();
        // Stored before setup, so a later release can reach it even if a following step throws.
        systemPlayer = player;
        // Starts first, then notifies, so the listener sees a player that is already playing.
        player.setOnPreparedListener(mp -> {
            mp.start();
            if (preparedListener != null) preparedListener.onPrepared();
        });
        // With no listener, info returns false but error returns true, so the error counts as
        // handled. For MediaPlayer, returning false from onError would also lead to onCompletion.
        player.setOnInfoListener((mp, what, extra) -> infoListener != null && infoListener.onInfo(what, extra));
        player.setOnErrorListener((mp, what, extra) -> errorListener == null || errorListener.onError(what, extra));
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) completionListener.onCompletion();
        });
        player.setOnSeekCompleteListener(mp -> {
            if (seekListener != null) seekListener.onSeekComplete();
        });
        // Size reports feed applyDisplayMode, so mode 1 follows the real video aspect.
        player.setOnVideoSizeChangedListener((mp, width, height) -> setVideoSize(width, height));
        if (holder != null) player.setDisplay(holder);
        // Volume is applied before prepare, so a muted view never starts audible.
        if (muted) player.setVolume(0f, 0f);
        // Headers are used only on this path. The ijk path takes the url alone.
        player.setDataSource(context, Uri.parse(url), headers);
        player.prepareAsync();
    }

    private void openIjkPlayer(String url) {
        IjkMediaPlayer player = new IjkMediaPlayer();
        ijkPlayer = player;
        player.setOnPreparedListener(mp -> {
            mp.start();
            if (preparedListener != null) preparedListener.onPrepared();
        });
        player.setOnInfoListener((mp, what, extra) -> infoListener != null && infoListener.onInfo(what, extra));
        player.setOnErrorListener((mp, what, extra) -> errorListener == null || errorListener.onError(what, extra));
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) completionListener.onCompletion();
        });
        player.setOnSeekCompleteListener(mp -> {
            if (seekListener != null) seekListener.onSeekComplete();
        });
        player.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> setVideoSize(width, height));
        // Set before prepareAsync, while the player is still unprepared.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", decodeType);
        if (holder != null) player.setDisplay(holder);
        if (muted) player.setVolume(0f, 0f);
        player.setDataSource(url);
        player.prepareAsync();
    }

    /**
     * Each call goes to whichever player exists. With none they do nothing, and getCurrentPosition
     * returns 0.
     */
    public void start() {
        if (systemPlayer != null) systemPlayer.start();
        if (ijkPlayer != null) ijkPlayer.start();
    }

    public void pause() {
        // MediaPlayer is checked with isPlaying first, because pause is valid only in some of its
        // states. ijkplayer is paused unconditionally.
        if (systemPlayer != null && systemPlayer.isPlaying()) systemPlayer.pause();
        if (ijkPlayer != null) ijkPlayer.pause();
    }

    public void seekTo(int msec) {
        if (systemPlayer != null) systemPlayer.seekTo(msec);
        if (ijkPlayer != null) ijkPlayer.seekTo(msec);
    }

    public int getCurrentPosition() {
        if (systemPlayer != null) return systemPlayer.getCurrentPosition();
        if (ijkPlayer != null) return (int) ijkPlayer.getCurrentPosition();
        return 0;
    }

    /**
     * The flag is kept even with no player, so the next opened player honours it.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        float volume = muted ? 0f : 1f;
        if (systemPlayer != null) systemPlayer.setVolume(volume, volume);
        if (ijkPlayer != null) ijkPlayer.setVolume(volume, volume);
    }

    public void stopPlayback() {
        release();
    }

    /**
     * MediaPlayer is reset before release, ijkplayer is only released. Both fields are nulled, so
     * later calls skip them.
     */
    public void release() {
        videoPath = null;
        if (systemPlayer != null) {
            systemPlayer.reset();
            systemPlayer.release();
            systemPlayer = null;
        }
        if (ijkPlayer != null) {
            ijkPlayer.release();
            ijkPlayer = null;
        }
    }

    /**
     * 0 fills the container, 1 keeps the video's own aspect, 2 is 4:3 and 3 is 16:9, each as large
     * as fits and centred.
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        applyDisplayMode();
    }

    private void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        applyDisplayMode();
    }

    /**
     * Fits the largest box of the chosen aspect inside the frame. Example: frame 1920x1080 in mode
     * 2: 1920 > 1080*4/3 = 1440, so height 1080 and width 1440. Mode 3 on a 1280x1080 frame: 1280
     * < 1920, so width 1280 and height round(1280*9/16) = 720. Mode 0, mode 1 before a size is
     * known, and a frame not yet laid out all fill the frame.
     */
    private void applyDisplayMode() {
        int width = frame.getWidth(), height = frame.getHeight();
        float aspect = displayMode == 2 ? 4f / 3 : displayMode == 3 ? 16f / 9
                : displayMode == 1 && videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : 0;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        if (aspect == 0 || width == 0 || height == 0) {
            params.width = params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else if (width > height * aspect) {
            params.height = height;
            params.width = Math.round(height * aspect);
        } else {
            params.width = width;
            params.height = Math.round(width / aspect);
        }
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (systemPlayer != null) systemPlayer.setDisplay(surfaceHolder);
        if (ijkPlayer != null) ijkPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Players are detached from the destroyed surface. A player opened from now on waits for
        // the next surfaceCreated.
        holder = null;
        if (systemPlayer != null) systemPlayer.setDisplay(null);
        if (ijkPlayer != null) ijkPlayer.setDisplay(null);
    }
}
