/*
 * All callbacks return void, so the player side gets no answer back. Every event, from stream
 * choice and VIP checks to buffering, time-shift and completion, has its own method, and an
 * implementer must fill in all of them.
 */
package app.live.core.player;

import java.util.Map;

/**
 * What the player side (LiveHost, for the plugin) reports to the screen that plays: play state,
 * stream problems, paid streams and time-shift.
 */
public interface LiveHostCallback {
    void showPayInfo();

    void setIsHighStream(int rateType, boolean isOK, boolean isMethod);

    /**
     * The two setHasVipStream overloads differ in their parameters: this one takes one flag and a
     * string, the next two flags and a message.
     */
    void setHasVipStream(boolean force, String serverService);

    void setHasVipStream(boolean isFullVip, boolean isVerticalVip, String showMessage);

    void onNextProgram(Map<String, String> program, long programEndTime);

    void onPlayDefaultStreams(Map<String, String> channelStreams);

    void onStreamInvalid();

    void onObtainStreamsFail();

    void onStreamLimited();

    void onBufferEnd();

    void onNegativeChangeStream(int channel);

    void onBackToLive();

    void onPrepared();

    void onProgress(int progress);

    void onPlayPaused();

    void onNextChannel();

    void stopPlay();

    void onPlayBuffering();

    void onTimeShiftFailed();

    void onCompleted();

    void onPlayStopped();

    void onPositionChanged(long timeSeconds);

    void onResumeLive();

    void onStateChanged(int state, boolean flag, boolean extraFlag);

    void onLoadResult(boolean success, String message);

    void onRenderStart();

    void onTrackEvent(Map<String, String> params);

    void onSourceChanged(boolean flag, boolean extraFlag, String message);

    /**
     * Takes the same map as onTrackEvent plus a long time value.
     */
    void onTrackEventAt(Map<String, String> params, long time);
}
