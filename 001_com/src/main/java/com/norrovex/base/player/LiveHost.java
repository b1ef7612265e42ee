/*
 * Acts as a static relay between the player controller and the UI-side LiveHostCallback. Playback
 * requests are debounced: setVideoPath cancels any pending play and posts a new task 60 ms later
 * on the app handler. stopPlayback notifies the callback at once and schedules onPlayStopped 3000
 * ms later, and a later setVideoPath or onPlay cancels it. Invalid-stream and play-error counts
 * build up between successful onPlay calls and feed needFix. Most forwarders dereference the
 * stored controller or callback directly, so setPlayControl and setLiveHostCallback must run
 * before them.
 */
package com.norrovex.base.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.live.core.player.LiveHostCallback;
import app.live.core.player.PlayController;
import app.live.ui.AppRuntime;
import app.live.splayer.SplayerManager;

import com.quatetec.tvsdk.plugin.PluginManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveHost {
    public static final String TAG = "LiveHost";
    /**
     * Remembered so stopPlayback can tell the splayer to release this URL when it is an sce URL.
     */
    private static String currentUrl;
    private static LiveHostCallback sLiveHostCallback;
    private static int rateType;
    /**
     * This counter and playErrorCount are reset only by onPlay, so they count failures since the
     * last successful start.
     */
    private static AtomicInteger invaildCount = new AtomicInteger();
    private static AtomicInteger playErrorCount = new AtomicInteger();
    private static PlayController sPlayController;
    /**
     * The single pending play task, kept so a newer request can remove it from the handler before
     * it runs.
     */
    private static PlayTask playRun = null;

    public static void setPlayControl(PlayController playController) {
        sPlayController = playController;
    }
    /**
     * Clearing the pending play first means calls less than 60 ms apart start only the last URL,
     * and clearing the stop cancels a pending onPlayStopped from an earlier stopPlayback.
     */
    public static void setVideoPath(String url, Map<String,String> headers,int playerType) {
        Log.i("LivePlayController","Host setVideoPath,url====>" + url+",player:"+playerType);
        currentUrl = url;
        seekPause = false;
        clearPlay();
        clearStop();
        AppRuntime.getInstance().getHandler().postDelayed(getPlayRun(url,headers,playerType),60);
    }

    public static void setVideoPath(String url, Map<String,String> headers) {
        Log.i("LivePlayController","Host setVideoPath,url====>" + url);
        seekPause = false;
        currentUrl = url;
        clearPlay();
        clearStop();
        // Integer.MAX_VALUE marks "no player type", which makes PlayTask use the two-argument
        // controller call.
        AppRuntime.getInstance().getHandler().postDelayed(getPlayRun(url, headers,Integer.MAX_VALUE),60);
    }

    public static int getCurrentPosition() {
        return sPlayController.getCurrentPosition();
    }

    public static void seekTo(int position) {
        sPlayController.seekTo(position);
    }

    public static void start() {
        sPlayController.start();
    }

    public static void pause() {
        sPlayController.pause();
    }

    public static void showPayInfo() {
        sLiveHostCallback.showPayInfo();
    }

    public static void setIsHighStream(int rateType, boolean isOK, boolean isMethod) {
        LiveHost.rateType = rateType;
        sLiveHostCallback.setIsHighStream(rateType, isOK, isMethod);
    }

    public static void setHasVipStream(boolean force, String serverService) {
        sLiveHostCallback.setHasVipStream(force, serverService);
    }

    public static void setHasVipStream(boolean isFullVip, boolean isVerticalVip, String showMessage) {
        sLiveHostCallback.setHasVipStream(isFullVip, isVerticalVip, showMessage);
    }

    public static void onNextProgram(Map<String, String> program, long programPrograssEndTime) {
        sLiveHostCallback.onNextProgram(program, programPrograssEndTime);
    }

    public static void onPlayDefaultStreams(Map<String, String> channelStreams) {
        sLiveHostCallback.onPlayDefaultStreams(channelStreams);
    }

    public static void onStreamInvalid() {
        Log.i("LivePlayController","host onStreamInvalid...");
        invaildCount.incrementAndGet();
        sLiveHostCallback.onStreamInvalid();
    }

    public static void playError(String url, int code, String message) {
        playErrorCount.incrementAndGet();
    }

    /**
     * Example: the sixth onStreamInvalid (count 6 > 5) or the thirty-first playError (31 > 30)
     * since the last onPlay makes this return true.
     */
    public static boolean needFix(){
        if(invaildCount != null && invaildCount.get() > 5){
            return true;
        }
        if(playErrorCount != null && playErrorCount.get() > 30){
            return true;
        }
        return false;
    }

    public static void onObtainStreamsFail() {
        sLiveHostCallback.onObtainStreamsFail();
    }

    /**
     * A successful start cancels any delayed stop notification and zeroes both failure counters
     * before the callback is told.
     */
    public static void onPlay() {
        Log.i("LivePlayController","host onPlay===========>");
        clearStop();
        invaildCount.set(0);
        playErrorCount.set(0);
        sLiveHostCallback.onPrepared();
    }

    public static void onPlayStart() {
        sLiveHostCallback.onPlayBuffering();
    }

    public static void onStreamStart() {
        // onPlayBuffering is deferred through AppRuntime.post here, while the other callbacks are
        // called inline.
        AppRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                sLiveHostCallback.onPlayBuffering();
            }
        });
    }

    public static void onStreamLimited() {
        sLiveHostCallback.onStreamLimited();
    }

    public static void nextChannel() {
        sLiveHostCallback.onNextChannel();
    }

    public static void onPlayTimeShiftFail() {
        sLiveHostCallback.onTimeShiftFailed();
    }

    public static void onBufferStart() {
        Log.i("LivePlayController","host onBufferStart===========>");
        sLiveHostCallback.onPlayBuffering();
    }

    public static void onBufferEnd() {
        Log.i("LivePlayController","host onBufferEnd===========>");
        sLiveHostCallback.onBufferEnd();
    }

    public static void onNegativeChangeStream(int channel) {
        sLiveHostCallback.onNegativeChangeStream(channel);
    }

    public static void setLiveHostCallback(LiveHostCallback liveHostCallback) {
        sLiveHostCallback = liveHostCallback;
    }

    /**
     * Only this forwarder tolerates a missing callback, so position updates before
     * setLiveHostCallback are dropped.
     */
    public static void updateShiftPlayTime(long playTime) {
        if (sLiveHostCallback != null) {
            sLiveHostCallback.onPositionChanged(playTime);
        }
    }

    public static void resetRateType() {
        rateType = 0;
    }

    /**
     * Carries one request's arguments so run can choose between the controller's two setVideoPath
     * overloads.
     */
    public static class PlayTask implements  Runnable{
        public String url;
        public Map<String,String> headers;
        public int playerType = Integer.MAX_VALUE;
        public PlayTask(String url, Map<String,String> headers,int playerType){
            this.url = url;
            this.headers = headers;
            this.playerType = playerType;
        }
        @Override
        public void run() {
            // The controller is read when the task runs, not when it is posted, and nothing
            // happens if it is still unset.
            if (sPlayController != null) {
                if(playerType!= Integer.MAX_VALUE){
                    sPlayController.setVideoPath(url, headers,playerType);
                }else{
                    sPlayController.setVideoPath(url, headers);
                }
            }
        }
    }
    /**
     * The sce URL is released before callbacks fire, and clearPlay keeps a play request that is
     * still pending from starting after the stop.
     */
    public static void stopPlayback() {
        if(!TextUtils.isEmpty(currentUrl)&&PluginManager.isSceUrl(currentUrl)){
            SplayerManager.getInstance().stopSceUrl(currentUrl);
        }
        clearPlay();

        LiveHostCallback liveHostCallback = sLiveHostCallback;
        if (liveHostCallback != null) {
            liveHostCallback.stopPlay();
        }
        // stopPlay fires now and onPlayStopped 3000 ms later, unless onPlay or setVideoPath
        // cancels it first.
        stopRun();
    }
    /**
     * Both setVideoPath overloads clear this public flag when a new URL is requested.
     */
    public static boolean seekPause = false;

    private static void clearPlay(){
        if(playRun!=null){
            AppRuntime.getInstance().getHandler().removeCallbacks(playRun);
            playRun = null;
        }

    }
    /**
     * Callers clear playRun first, so in their path this always builds a fresh task with the new
     * arguments.
     */
    private static PlayTask getPlayRun(String url, Map<String,String> headers,int playerType){
        if(playRun==null){
            playRun = new PlayTask(url, headers,playerType);
        }
        return playRun;
    }

    /**
     * Removing any earlier stopRun first keeps at most one onPlayStopped pending, timed from the
     * latest stop.
     */
    private static void stopRun(){
        clearStop();
        AppRuntime.getInstance().getHandler().postDelayed(stopRun,3000);
    }
    private static Runnable stopRun = new Runnable() {
        @Override
        public void run() {
            LiveHostCallback liveHostCallback = sLiveHostCallback;
            if (liveHostCallback != null) {
                liveHostCallback.onPlayStopped();
            }
        }
    };

    private static void clearStop(){
        AppRuntime.getInstance().getHandler().removeCallbacks(stopRun);
    }

    public static void toggleAspectRatio(int ratio) {
        sPlayController.toggleAspectRatio(ratio);
    }

    public static void useSoftPlayer() {
        sPlayController.useSoftPlayer();
    }

    public static void useHardPlayer() {
        sPlayController.useHardPlayer();
    }

    public static void setMediaCodec(int codec) {
        sPlayController.setMediaCodec(codec);
    }

    public static void updateTsPlayTime(long time){
    }

    public static void initSce(Context context){
    }
}
