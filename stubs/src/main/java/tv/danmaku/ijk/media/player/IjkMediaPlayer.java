// Stand-in for ijkplayer's IjkMediaPlayer, which no registry serves. It decodes nothing: it opens the
// data source URL (an HLS .m3u8 playlist: the playlist, a variant's playlist and the first segment),
// reads it, and reports prepared, video size, render start, completion and errors from what it read,
// on the looper of the thread that created it (the main looper otherwise), as Android's player does.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Playback is only a clock: start and pause move the position by uptime. The generation counter
 * drops any posted event that belongs to a source stopped, reset or released since then.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;
    private final Handler handler;
    private String dataSource;
    /** Bumped by stop/reset/release so that work of an older source is dropped. */
    private volatile int generation;
    private boolean prepared, playing, ended, renderStarted;
    private int videoWidth, videoHeight;
    private long position, startedAt;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnInfoListener onInfo;
    private OnErrorListener onError;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
    }

    /** Decoder options (e.g. "mediacodec"): nothing is decoded here, so they change nothing. */
    public void setOption(int category, String name, long value) {
    }

    /** There is no sound to set. */
    public void setVolume(float left, float right) {
    }

    /**
     * Ignored, so nothing is ever drawn, unlike ijkplayer, which renders to the given surface.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    /**
     * Ignored, unlike ijkplayer: playback never restarts at the end, and completion is reported
     * instead.
     */
    @Override
    public void setLooping(boolean looping) {
    }

    @Override
    public void prepareAsync() {
        final String url = dataSource;
        final int gen = ++generation;
        prepared = ended = renderStarted = false;
        new Thread(() -> open(url, gen), "ijk-standin").start();
    }

    @Override
    public void start() {
        if (!prepared || playing) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (!renderStarted) {
            renderStarted = true;
            final int gen = generation;
            post(gen, () -> {
                if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            });
        }
        if (ended) complete(generation);
    }

    @Override
    public void pause() {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
    }

    @Override
    public void stop() {
        pause();
        generation++;
        prepared = false;
    }

    @Override
    public void reset() {
        stop();
        dataSource = null;
        position = 0;
        videoWidth = videoHeight = 0;
    }

    @Override
    public void release() {
        reset();
        onPrepared = null;
        onCompletion = null;
        onInfo = null;
        onError = null;
        onSeekComplete = null;
        onVideoSizeChanged = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    /**
     * Only moves the position clock and then reports the seek as complete; nothing in the stream
     * is skipped, and ended stays set.
     */
    @Override
    public void seekTo(long msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
        post(generation, () -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete(this);
        });
    }

    /**
     * Gives the RESOLUTION of the playlist's first variant, or 0 when it has none or after a
     * reset, not the size of a decoded frame.
     */
    @Override
    public int getVideoWidth(Context context) {
        return videoWidth;
    }

    @Override
    public int getVideoHeight(Context context) {
        return videoHeight;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChanged = listener;
    }

    /** Runs on the reading thread: reads the source, then reads on to its end (a live playlist has none). */
    private void open(String url, int gen) {
        try {
            if (url == null || url.isEmpty()) throw new IOException("no data source");
            List<String> rest = new ArrayList<>();
            int[] size = new int[3];
            byte[] first = read(url);
            String text = new String(first, 0, Math.min(first.length, 7), StandardCharsets.ISO_8859_1);
            if (text.equals("#EXTM3U") || url.contains(".m3u8")) {
                String segment = firstSegment(url, new String(first, StandardCharsets.UTF_8), size, rest);
                read(segment);
            }
            post(gen, () -> {
                prepared = true;
                videoWidth = size[0];
                videoHeight = size[1];
                if (onVideoSizeChanged != null) onVideoSizeChanged.onVideoSizeChanged(this, size[0], size[1], 1, 1);
                if (onPrepared != null) onPrepared.onPrepared(this);
            });
            for (String segment : rest) {
                if (gen != generation) return;
                read(segment);
            }
            if (size[2] == 1) return;
            // Completion comes once the last segment has been downloaded, not after the stream's
            // play time; a live playlist never completes.
            post(gen, () -> {
                ended = true;
                if (playing) complete(gen);
            });
        } catch (IOException e) {
            post(gen, () -> {
                if (onError != null) onError.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            });
        }
    }

    /**
     * Follows a master playlist to its first variant (its RESOLUTION gives the video size) and returns the
     * first segment's URL. The other segments go to rest when the playlist ends (#EXT-X-ENDLIST); a live
     * playlist (no end) marks size[2].
     */
    private String firstSegment(String url, String playlist, int[] size, List<String> rest) throws IOException {
        List<String> segments = new ArrayList<>();
        boolean variant = false, endList = false;
        for (String line : playlist.split("\\r?\\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                variant = true;
                int at = line.indexOf("RESOLUTION=");
                if (at >= 0) {
                    String[] wh = line.substring(at + 11).split("[,\\s]")[0].split("x");
                    size[0] = Integer.parseInt(wh[0]);
                    size[1] = Integer.parseInt(wh[1]);
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                endList = true;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                String target = URI.create(url).resolve(line).toString();
                if (variant) {
                    return firstSegment(target, new String(read(target), StandardCharsets.UTF_8), size, rest);
                }
                segments.add(target);
            }
        }
        if (segments.isEmpty()) throw new IOException("playlist without segments: " + url);
        if (endList) rest.addAll(segments.subList(1, segments.size()));
        else size[2] = 1;
        return segments.get(0);
    }

    private static byte[] read(String url) throws IOException {
        URLConnection connection = (url.contains("://") ? new URL(url) : new File(url).toURI().toURL()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private void complete(int gen) {
        post(gen, () -> {
            position = getCurrentPosition();
            playing = false;
            if (onCompletion != null) onCompletion.onCompletion(this);
        });
    }

    private void post(int gen, Runnable event) {
        handler.post(() -> {
            if (gen == generation) event.run();
        });
    }
}
