/*
 * Plays one audio URL at a time through a single MediaPlayer. Creating, starting and tearing down
 * that player all happen on one single-thread executor, so calls from any thread are serialized
 * and mediaPlayer is only ever touched by that worker. play encodes CJK characters in the URL and
 * queues startPlayback, which stops the previous player, prefers a locally cached copy of the file
 * and starts the new one. Completion and error callbacks queue a stop that applies only to their
 * own player. release stops playback, shuts the executor down and clears the singleton, so the
 * next getInstance builds a fresh one.
 */
package app.live.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import app.AppConstants;
import app.util.FileUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioPlayer {

    private MediaPlayer mediaPlayer;

    private static AudioPlayer instance;
    private ExecutorService executor = null;

    private AudioPlayer() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static AudioPlayer getInstance() {
        if (null == instance) {
            synchronized (AudioPlayer.class) {
                if (null == instance) {
                    instance = new AudioPlayer();
                }
            }
        }

        return instance;
    }

    // 优先使用本地缓存文件，没有缓存时先下载到缓存路径
    private String getCachedPath(String url) {
        try {
            String pathCache = FileUtils.getDownloadPath(AppConstants.context, url);

            if (TextUtils.isEmpty(pathCache)) {
                pathCache = url;
            } else {
                if (!new File(pathCache).exists()) {
                    FileUtils.downloadFile(url, pathCache);
                }
            }

            return pathCache;
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * 播放音频
     *
     * @param url 音频地址
     */
    public void play(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty url acts as a stop request for whatever is playing.
            stopOnExecutor(null);
            return;
        }

        try {
            url = encodeChineseChars(url);
            startPlayback(url);
        } catch (Exception ignored) {
        }
    }

    public void release() {
        if (executor != null) {
            // The stop is queued before shutdown, and shutdown still runs tasks that are already
            // queued, so the current player is released.
            stopOnExecutor(null);
            executor.shutdown();
            executor = null;
        }
        instance = null;
    }

    private void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopOnExecutor(final MediaPlayer mp) {
        ExecutorService current = executor;
        if (current == null) {
            return;
        }
        try {
            current.execute(new Runnable() {
                @Override
                public void run() {
                    // A null mp stops unconditionally. Otherwise the stop happens only if mp is
                    // still the current player, so a late completion from a replaced player cannot
                    // stop the newer one.
                    if (mp == null || mp == mediaPlayer) {
                        stop();
                    }
                }
            });
        } catch (RejectedExecutionException ignored) {
        }
    }

    /**
     * Collects every run of characters in the range U+4E00 to U+9FA5. It then percent-encodes each
     * character with the platform default charset (UTF-8 on Android) and replaces every occurrence
     * of it, so "a/中.mp3" becomes "a/%E4%B8%AD.mp3". A repeated character is already fully
     * replaced on its first pass.
     */
    public String encodeChineseChars(String url) {     // 需要抽出中文，再对中文进行编码替换
        Pattern p = Pattern.compile("([\u4e00-\u9fa5]+)");
        Matcher m = p.matcher(url);
        String chineseStr = "";
        while (m.find()) {
            chineseStr += m.group(0);
        }
        String[] titleArr = new String[chineseStr.length()];
        for (int i = 0; i < chineseStr.length(); i++) {
            titleArr[i] = chineseStr.substring(i, i + 1);
            //中文字符串转UTF-8
            String temp = URLEncoder.encode(titleArr[i]);
            url = url.replace(titleArr[i], temp);
        }
        return url;
    }

    private void startPlayback(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    stop();

                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.reset();

                    String playPath = getCachedPath(url);
                    // Falls back to the remote url when no cached file exists, for example after a
                    // failed download.
                    if (new File(playPath).exists()) {
                        mediaPlayer.setDataSource(playPath);
                    } else {
                        mediaPlayer.setDataSource(url);
                    }

                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopOnExecutor(mp);
                        }
                    });

                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int arg1, int arg2) {
                            if (mp != null) {
                                // Returning false below makes MediaPlayer call the completion
                                // listener as well, so clearing it first avoids a second stop
                                // request.
                                mp.setOnCompletionListener(null);
                            }

                            stopOnExecutor(mp);
                            return false;
                        }
                    });

                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    stop();
                }
            }
        });
    }

}
