/*
 * Lets plugin code drive playback through static methods that pass each call on to one
 * PlaybackControl. setPlayBack must run first, because every other method calls the stored
 * instance without checking it.
 */
package com.norrovex.base.remote;

import androidx.annotation.Keep;

import app.live.core.player.PlaybackControl;

import java.util.Map;

@Keep
public class RemotePlayHost {
    /**
     * Replaced on each setPlayBack call, so all later forwarded calls go to the most recently set
     * instance.
     */
    private static PlaybackControl sPlayBack;

    public static void setPlayBack(PlaybackControl playBack) {
        sPlayBack = playBack;
    }

    public static void setVideoPath(String path, Map<String, String> params) {
        sPlayBack.setVideoPath(path, params);
    }

    public static void seekTo(int msec) {
        sPlayBack.seekTo(msec);
    }

    public static void start() {
        sPlayBack.start();
    }

    public static void pause() {
        sPlayBack.pause();
    }

    public static void stopPlayback() {
        sPlayBack.stopPlayback();
    }

    public static void useSoftPlayer() {
        sPlayBack.useSoftPlayer();
    }

    public static void useHardPlayer() {
        sPlayBack.useHardPlayer();
    }

    public static void setMediaCodec(int codecType) {
        sPlayBack.setMediaCodec(codecType);
    }

    public static void onPlay() {
        sPlayBack.onPlay();
    }

    public static void onStreamInvalid() {
        sPlayBack.onStreamInvalid();
    }

    public static void onBufferStart() {
        sPlayBack.onBufferStart();
    }

    public static void onBufferEnd() {
        sPlayBack.onBufferEnd();
    }

    public static void nextChannel() {
        sPlayBack.nextChannel();
    }

    public static void onStreamLimited() {
        sPlayBack.onStreamLimited();

    }

    public static void onPlayTimeShiftFail() {
        sPlayBack.onPlayTimeShiftFail();

    }

    public static void onObtainStreamsFail() {
        sPlayBack.onObtainStreamsFail();
    }

    public static void onPlayDefaultStreams(Map<String, String> playParams) {
        sPlayBack.onPlayDefaultStreams(playParams);

    }

    public static void onNegativeChangeStream(int delay) {
        sPlayBack.onNegativeChangeStream(delay);
    }
}
