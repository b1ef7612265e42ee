/*
 * Runs three kinds of timed trial for non-VIP users: a VIP stream on an ordinary channel (source
 * trial), a VIP channel, and timeshift playback, all driven by config fetched from
 * renmelixRequest. Playback callbacks such as onChannelStart, switchStream, onPlayFailure,
 * onStreamEvent and checkPlayPermission decide whether a trial starts. A started trial schedules
 * what-codes on a main-looper handler that show a sale image, tick a default-UI countdown and
 * finally switch back to a normal source or end the trial. State lives in public mutable fields of
 * one lazily created instance shared by these callbacks and the handler, and resetUi drops every
 * pending message, so any reset cancels a running timeline. Daily usage counters sit under keys
 * made from a channel or fixed prefix plus the formatted current time, read and written through
 * ServerClock.
 */
package app.renmelix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import api.live.Channel;
import api.live.ProgramOuterClass;
import api.market.TryWatchOuterClass;

import app.AppConstants;
import app.account.CacheConfig;
import callbacks.BoolCallback;
import app.channel.ChannelUtil;
import live.player.controller.LivePlayController;
import api.ApiManager;
import api.HttpRequestHelper;
import net.ellazo.ProtoCodec;
import app.live.ui.ServerClock;
import app.util.AdManager;
import app.util.AppConfig;
import app.util.DeviceUtil;
import app.live.ui.AppRuntime;
import app.live.ui.NetworkUtils;
import app.util.ProgramManager;
import app.util.TimeFormatter;
import app.util.ToastUtil;

import com.norrovex.base.data.DataUploader;
import com.quatetec.tvsdk.plugin.PluginManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class RenmeLixManager {
    /**
     * Config from the last fetch; both are null until a response is handled and again after
     * clearTrialData, and most readers null-check them first.
     */
    public TryWatchOuterClass.SourceRenmeLix sourceRenmeLix = null;
    public TryWatchOuterClass.HuikanRenmeLix huikanRenmeLix = null;
    /**
     * Master switch: initPlugin copies AppConfig.vipOpen into it, and while it is false most entry
     * points return before touching any trial state.
     */
    public boolean enabled = true;

    /**
     * Callbacks the UI supplies; resetUi sends onCountdown(-1) and then onReset, and
     * onShowDefaultUi receives the trial seconds still left.
     */
    public interface RenmeLixListener {
        void onStateChanged(boolean finished);

        void onReset();

        void onCountdown(int second);

        void onSaleImage(String url);

        void onVipStart();

        void onSwitchToLive();

        void onShowDefaultUi(int second);
    }

    public RenmeLixListener listener;

    public static RenmeLixManager instance;

    /**
     * Creates the shared instance lazily under a class lock; the public static field can also be
     * read or replaced directly.
     */
    public static RenmeLixManager getInstance() {
        if (instance == null) {
            synchronized (RenmeLixManager.class) {
                if (instance == null) {
                    instance = new RenmeLixManager();
                }
            }
        }
        return instance;

    }

    /**
     * Seconds shown by the pre-switch MSG_TIMER countdown; previewCountdown holds the starting
     * value so the first tick can be recognised, after which it becomes -1.
     */
    public int countdown = -1;
    public int previewCountdown = -1;
    /**
     * Channel pid and stream index of the last ordinary-channel start that was handled;
     * onChannelStart compares them to skip a repeated start of the same channel and stream, and
     * -1, empty or null mean nothing is recorded.
     */
    public String lastChannelId = null;
    public int lastStreamIndex = -1;
    public String vipChannelId = null;
    public String timeshiftChannelId = null;
    public boolean vipTrialActive = false;
    public TryWatchOuterClass.PindaoRenmeLix pindaoWatch = null;
    public Channel.PGroup group;
    public boolean timeshiftPending = false;
    /**
     * True when the current source trial was not chosen by the user; it selects which daily
     * counter (PASSIVE_KEY or ACTIVE_KEY) and which limit apply, and is reported as isActive.
     */
    public boolean passive = true;
    /**
     * Stream index recorded by a user or app switch; onChannelStart compares it with the playing
     * index to set passive, then clears it to -1.
     */
    public int switchStreamIndex = -1;
    /**
     * Playback failures counted during the current source trial; onPlayFailure compares it with
     * the number of VIP streams.
     */
    public int failCount = 0;
    public String saleImageUrl;
    /**
     * Seconds passed to onShowDefaultUi; each MSG_SHOW_DEFAULT_UI tick decrements it until it
     * drops below zero.
     */
    public int remainingSeconds = 0;

    public boolean trialActive = false;
    public boolean timeshiftActive = false;
    /**
     * Cleared when a timeshift trial starts and set again on an ordinary live start; isReady
     * exposes it.
     */
    public boolean ready = true;

    // 0: 视频源试看 1: vip 频道试看 2: 会员回看试看
    public int trialType = 0;

    /**
     * Channel trial configs in server order; findPindaoWatch returns the first valid match, so
     * list order decides which config wins when several cover the same channel.
     */
    public List<TryWatchOuterClass.PindaoRenmeLix> pindaoWatchList = new ArrayList<>();

    /**
     * VIP users and a disabled manager get no request: config is dropped and the UI is reset
     * instead. Otherwise the request runs asynchronously, and both the success and failure
     * callbacks end in handleWatch, which always replaces the old config.
     */
    public void fetchRenmeLixData() {
        // 会员无需调用
        if (CacheConfig.getInstance().isVip() || !enabled) {
            clearTrialData();
            resetUi();
            return;
        }
        HttpRequestHelper.enqueue(ApiManager.getInstance().renmelixRequest(), new HttpRequestHelper.HttpCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                TryWatchOuterClass.RenmeLix renmeLix = null;
                // Any exception, including one thrown while reading the body, is swallowed and
                // leaves renmeLix null, so a bad response behaves like a failed request.
                try {
                    renmeLix = ProtoCodec.parseResponse(TryWatchOuterClass.RenmeLix.class, response.body().bytes());
                } catch (Exception e) {
                }
                handleWatch(renmeLix);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handleWatch(null);
            }

            private void handleWatch(TryWatchOuterClass.RenmeLix renmeLix) {
                RenmeLixManager.log("init datas: " + (renmeLix == null ? "null" : renmeLix.toString()));
                // Old config is cleared first, so a null result leaves no stale trial data behind.
                clearTrialData();
                if (renmeLix == null) {
                    return;
                }
                List<TryWatchOuterClass.PindaoRenmeLix> pindaoTryWatches = renmeLix.getPindaoRenmeLixList();
                // Without channel entries the list stays the empty one left by clearTrialData; a
                // non-empty list is copied into an ArrayList so clearTrialData can later clear it
                // in place.
                if (pindaoTryWatches != null && !pindaoTryWatches.isEmpty()) {
                    pindaoWatchList = new ArrayList<>(renmeLix.getPindaoRenmeLixList());
                }
                sourceRenmeLix = renmeLix.getSourceList();
                huikanRenmeLix = renmeLix.getHuikanRenmeLix();
            }
        });

    }

    /**
     * A user who has become VIP gets the whole trial state reset; the fetch that follows then
     * either drops config for VIPs or reloads it for everyone else.
     */
    public void onAppResume() {
        if (CacheConfig.getInstance().isVip()) {
            resetTrialState();
        }
        // 重新请求一次试看接口
        fetchRenmeLixData();
    }

    /**
     * Sorts a playback start into one of three paths: a VIP channel runs the channel trial, a
     * positive second argument runs the timeshift trial (the value goes to program lookup), and
     * anything else is an ordinary live start that may begin a source trial. VIP channels are
     * checked first, so they never reach the timeshift branch.
     */
    public void onChannelStart(Channel.PGroup group, long channelId) {
        if (!enabled) {
            return;
        }

        // Every start clears the failure count and the VIP-channel flag before it branches.
        this.group = group;
        vipTrialActive = false;
        failCount = 0;

        Channel.PinDao pinDao = LivePlayController.lastPlayedChannel;
        // 是否是会员频道
        if (ChannelUtil.isVip(pinDao)) {
            log("会员频道起播成功");
            timeshiftPending = false;
            resetPlaybackState();
            resetTimeshiftFlags();
            // 会员频道起播成功, 进入会员频道试看流程
            startVipPindaoTrial(pinDao);
            return;
        } else if (channelId > 0) {
            log("普通频道回看起播成功");
            // 准备进入回看流程
            resetPlaybackState();
            resetVipFlags();
            startTimeshiftTrial(pinDao, channelId);
            return;
        }

        // Ordinary live start: leftover channel and timeshift flags are cleared before the
        // source-trial checks.
        timeshiftPending = false;
        ready = true;
        resetVipFlags();
        resetTimeshiftFlags();

        // 普通频道起播成功, 进行vip源首次起播操作
        int currentIndex = PluginManager.getCurrentStreamIndex();

        boolean sameStream = (lastStreamIndex == currentIndex);

        // Example: a start of pid A on stream 2 right after a handled start of A on stream 2
        // returns below without resetUi, so a trial timeline that is already running keeps going.
        boolean sameChannel = (pinDao != null && !TextUtils.isEmpty(lastChannelId) && TextUtils.equals(lastChannelId, pinDao.getPid()));
        // 同一频道的同一个源不重复处理
        if (pinDao == null || (sameChannel && sameStream)) {
            log("相同的源 中断流程: " + currentIndex + ", " + lastStreamIndex);
            return;
        }
        // From here the start counts as new: pending messages are dropped, and the channel and
        // stream are recorded before any eligibility check, so an ineligible start still marks
        // this pair as handled.
        resetUi();
        trialActive = false;
        // If the playing index is the one switchStream or markTrialStart recorded, the user or app
        // chose it (active); any other index means the source came from elsewhere (passive).
        // Example: switchStreamIndex 3 and current 3 gives false, current 1 gives true.
        passive = (switchStreamIndex != currentIndex);
        switchStreamIndex = -1;
        lastChannelId = pinDao.getPid();
        lastStreamIndex = currentIndex;


        if (CacheConfig.getInstance().isVip()) {
            log("VIP用户，中断流程");
            return;
        }
        // 如果没有vip源, 直接中断流程
        if (!hasVipSourceLevel()) {
            log("无vip源");
            return;
        }
        // This check depends on the passive flag set above, because it compares the passive or the
        // active daily count with its own limit.
        if (!isSourceTrialAvailable()) {
            log("无效数据");
            return;
        }
        // On the same channel only the stream changed, so a trial starts only when the new stream
        // is a VIP one; a switch to a normal stream just ends here and never triggers the passive
        // path.
        if (sameChannel) {
            log("同一个频道，起播成功触发");
            if (isCurrentStreamVip()) {
                log("起播VIP源");
                if (listener != null) {
                    listener.onVipStart();
                }
                startSourceTrial();
            }
            return;
        }


        log("不同的频道，起播成功触发");

        // 不是vip源, 走被动观看源逻辑
        if (!isCurrentStreamVip()) {
            log("触发被动换源");
            startPassiveTrial();
            return;
        }

        // 是vip源 并且可以走试看流程
        if (isCurrentStreamVip()) {
            log("起播VIP源");
            if (listener != null) {
                listener.onVipStart();
            }
            startSourceTrial();
        }
    }

    /**
     * Skipped on low-performance devices and for a channel that already has today's FAIL_KEY flag,
     * which onPlayFailure sets once every VIP stream has failed.
     */
    public final void startPassiveTrial() {
        if (DeviceUtil.isLowPerformance()) {
            log("低性能设备 不走被动试看");
            return;
        }
        Channel.PinDao pinDao = LivePlayController.lastPlayedChannel;
        if (pinDao != null && !TextUtils.isEmpty(pinDao.getPid())) {
            String key = buildBaseKey(pinDao.getPid()) + FAIL_KEY;
            if (ServerClock.getInstance().getBoolean(key, false)) {
                log("当天播放失败过");
                return;
            }
            // sourceRenmeLix is non-null here because onChannelStart only calls this after
            // isSourceTrialAvailable passed.
            long delay = sourceRenmeLix.getBeforeSeconds() * 1000L;
            log("被动试看源延迟: " + delay);
            // A zero or negative beforeSeconds switches at once, with no countdown.
            if (delay <= 0L) {
                startPassiveSource();
                return;
            }
            // 切换前的倒计时提示
            int previewSeconds = Math.min(sourceRenmeLix.getPreviewCountdown(), sourceRenmeLix.getBeforeSeconds());
            if (previewSeconds > 0) {
                countdown = previewSeconds;
                previewCountdown = previewSeconds;
                sendDelayedMessage(MSG_TIMER, (sourceRenmeLix.getBeforeSeconds() - previewSeconds) * 1000L);
            }
            sendDelayedMessage(MSG_START_PASSIVE_SOURCE, delay);
        }
    }

    /**
     * Finds a config covering the channel or its group, then, only when the channel differs from
     * the last one handled, runs the timeline: sale image, default-UI countdown, trial end at
     * limitSeconds and a play count after 10 s.
     */
    public final void startVipPindaoTrial(Channel.PinDao pinDao) {
        if (CacheConfig.getInstance().isVip()) {
            log("会员用户，不触发提示");
            return;
        }
        log("开始会员频道试看提示流程");

        pindaoWatch = findPindaoWatch(pinDao, group);
        if (pindaoWatch == null) {
            log("没有找到试看数据");
            return;
        }
        // These are set before the duplicate check, so a repeat start on the same channel keeps
        // vipTrialActive true while its earlier timeline continues.
        saleImageUrl = pindaoWatch.getSaleImage();
        vipTrialActive = true;
        trialType = TRIAL_TYPE_VIP_PINDAO;
        // 去重,不同频道切换才触发
        if (pinDao != null && !TextUtils.equals(this.vipChannelId, pinDao.getPid())) {
            resetUi();
            vipChannelId = pinDao.getPid();
            AdManager.getInstance().reportEvent("id_renmelix_channel", "renmelix_channel");
            // 上报数据
            uploadPlayTrial();

            // 先展示运营图
            int saleImageDelay = pindaoWatch.getSaleImageDelay();
            // A zero or negative delay still waits 500 ms before the sale image appears.
            if (saleImageDelay <= 0) {
                sendDelayedMessage(MSG_SHOW_SALE_IMAGE_VIP_PINDAO, 500);
            } else {
                sendDelayedMessage(MSG_SHOW_SALE_IMAGE_VIP_PINDAO, saleImageDelay * 1000L);
            }

            // Example: saleImageDelay 2, saleImageShows 5 and limitSeconds 30 give the image at 2
            // s, the default UI at 7 s starting from 23, and the trial end at 30 s.
            int totalTime = saleImageDelay + pindaoWatch.getSaleImageShows();
            remainingSeconds = pindaoWatch.getLimitSeconds() - totalTime;
            sendDelayedMessage(MSG_SHOW_DEFAULT_UI, totalTime * 1000L);
            // 总时长时结束试看
            sendDelayedMessage(MSG_SWITCH_TO_NORMAL_PINDAO, pindaoWatch.getLimitSeconds() * 1000L);

            // The play is counted only if the trial lasts 10 s; a resetUi before then cancels the
            // count.
            sendDelayedMessage(MSG_SAVE_VIP_PLAY_COUNT, 10 * 1000);
            log("延迟" + pindaoWatch.getSaleImageDelay() + "S展示运营图，" + (pindaoWatch.getSaleImageDelay() + pindaoWatch.getSaleImageShows()) + "S展示默认UI，" + "总试看" + pindaoWatch.getLimitSeconds() + "S");
            return;
        }
        log("相同的起播 中断频道试看流程");
    }

    /**
     * Needs timeshift config, a non-VIP user, vipOpen and a positive value. Programs load
     * asynchronously, and the trial starts only when the program found at that value has replay
     * status 1 and the channel passes isHuikanAllowed.
     */
    public final void startTimeshiftTrial(Channel.PinDao pinDao, long duration) {
        // 检查对应配置
        if (huikanRenmeLix == null || CacheConfig.getInstance().isVip() || !AppConfig.getInstance().vipOpen || duration <= 0) {
            resetTimeshiftFlags();
            return;
        }

        // A null group is passed as an empty id, so configs ranged by channel group cannot match
        // it.
        if (pinDao != null && isHuikanAllowed(pinDao.getPid(), group == null ? "" : group.getGId())) {
            ProgramManager.getInstance().loadPrograms(pinDao.getPid(), duration, new ProgramManager.ProgramCallback() {
                @Override
                public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                    ProgramOuterClass.Program target = ProgramManager.getInstance().findProgram(programs, duration);
                    if (ProgramManager.getInstance().getReplayStatus(target, pinDao.getPid()) != 1) {
                        resetTimeshiftFlags();
                        resetUi();
                        return;
                    }
                    // A second start for the same channel while a timeshift trial is active leaves
                    // the running timeline alone.
                    if (timeshiftActive && pinDao != null && TextUtils.equals(timeshiftChannelId, pinDao.getPid())) {
                        return;
                    }
                    ready = false;
                    timeshiftPending = true;
                    timeshiftChannelId = pinDao.getPid();
                    timeshiftActive = true;
                    trialType = TRIAL_TYPE_TIMESHIFT;
                    resetUi();
                    AdManager.getInstance().reportEvent("id_renmelix_timeshift", "renmelix_timeshift");
                    uploadPlayTrial();
                    // 先展示运营图
                    int saleImageDelay = huikanRenmeLix.getSaleImageDelay();
                    if (saleImageDelay <= 0) {
                        sendDelayedMessage(MSG_SHOW_SALE_IMAGE_TIMESHIFT, 500);
                    } else {
                        sendDelayedMessage(MSG_SHOW_SALE_IMAGE_TIMESHIFT, saleImageDelay * 1000L);
                    }

                    // Same timing as the channel trial: the default UI starts after the delay plus
                    // the display time, with the rest of limitSeconds left to count down.
                    int totalTime = saleImageDelay + huikanRenmeLix.getSaleImageShows();
                    remainingSeconds = huikanRenmeLix.getLimitSeconds() - totalTime;
                    sendDelayedMessage(MSG_SHOW_DEFAULT_UI, totalTime * 1000L);
                    // 总时长时切换回直播
                    sendDelayedMessage(MSG_TIMESHIFT_TRIAL_END, huikanRenmeLix.getLimitSeconds() * 1000L);
                    sendDelayedMessage(MSG_SAVE_TIMESHIFT_PLAY_COUNT, 10 * 1000);
                    log("延迟" + huikanRenmeLix.getSaleImageDelay() + "S展示运营图，" + (huikanRenmeLix.getSaleImageDelay() + huikanRenmeLix.getSaleImageShows()) + "S展示默认UI，" + "总试看" + huikanRenmeLix.getLimitSeconds() + "S");

                }
            });
        }
        return;
    }

    /**
     * Counts failures only during a source trial on an ordinary channel for a non-VIP user. It
     * returns false only when this call has given up and switched back to a normal source itself;
     * every other case returns true.
     */
    public boolean onPlayFailure(int index) {
        if (!trialActive) {
            return true;
        }
        if (!enabled) {
            return true;
        }
        if (CacheConfig.getInstance().isVip()) {
            return true;
        }
        Channel.PinDao pinDao = LivePlayController.lastPlayedChannel;
        if (pinDao == null) {
            return true;
        }
        if (ChannelUtil.isVip(pinDao)) {
            return true;
        }
        failCount += 1;
        // The failure limit is the number of VIP streams. Example: with two streams at level "2"
        // and dLevel "3", the second failure sets today's FAIL_KEY for the channel, which blocks
        // startPassiveTrial there, and switches away. With no matching streams the first failure
        // already reaches the limit.
        int maxFail = countMatchingLevels();
        if (failCount >= maxFail) {
            failCount = 0;
            String key = buildBaseKey(pinDao.getPid()) + FAIL_KEY;
            ServerClock.getInstance().putBoolean(key, true);
            log("记录播放失败: " + key);
            // 切换回原播放源
            switchToNormalSource(false);
            return false;
        }

        // 非被动触发时记录当前切换的源
        if (!passive) {
            switchStreamIndex = index;
        }
        return true;
    }

    /**
     * trialType values; buildUploadParams maps them to the reported label and to the id of the
     * matching config.
     */
    private static final int TRIAL_TYPE_VIP_SOURCE = 0;
    private static final int TRIAL_TYPE_VIP_PINDAO = 1;
    private static final int TRIAL_TYPE_TIMESHIFT = 2;

    /**
     * Prefixes of the daily source-trial counters; buildBaseKey appends the formatted current
     * time. FAIL_KEY is appended after buildBaseKey(pid) to flag a channel whose VIP streams all
     * failed.
     */
    private static final String ACTIVE_KEY = "ktrySouce_a";
    private static final String PASSIVE_KEY = "ktrySouce_p";
    private static final String FAIL_KEY = "_streamFail";

    /**
     * Marks an app-driven switch to streamIndex as an active source trial; because the channel and
     * index are recorded, the next onChannelStart sees the same channel with switchStreamIndex
     * equal to the playing stream.
     */
    public void markTrialStart(int streamIndex) {
        switchStreamIndex = streamIndex;
        trialActive = true;
        trialType = TRIAL_TYPE_VIP_SOURCE;
        Channel.PinDao pinDao = LivePlayController.lastPlayedChannel;
        if (pinDao != null) {
            lastChannelId = pinDao.getPid();
        }
    }

    // 源试看中收到播放事件时重置切源记录
    public void onStreamEvent(String message, long type) {
        // Any event type other than 2 makes the trial passive again; clearing both indexes makes
        // the next onChannelStart treat the stream as new, even on the same channel and stream.
        if (enabled && trialActive) {
            if (type != 2L) {
                passive = true;
            }
            switchStreamIndex = -1;
            lastStreamIndex = -1;
        }
    }

    /**
     * Refuses when both ids are empty; otherwise isHuikanAllowed checks timeshift config, range
     * and today's count.
     */
    public boolean isPlayAllowed(String channelId, String channelGroupId) {
        if (TextUtils.isEmpty(channelId) && TextUtils.isEmpty(channelGroupId)) {
            return false;
        }
        return isHuikanAllowed(channelId, channelGroupId);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isTrialActive() {
        // True while any of the three trial kinds is running.
        return trialActive || timeshiftActive || vipTrialActive;
    }

    /**
     * Returns whether the product dialog request was sent, so the caller can tell if a trial
     * consumed the action.
     */
    public boolean showProductIfActive() {
        if (!isTrialActive()) {
            return false;
        }
        showProductDialog(-1);
        return true;
    }

    /**
     * Unlike showProductIfActive, this also needs the manager enabled and at least one VIP stream
     * on the current channel.
     */
    public void showProductIfNeeded() {
        if (!enabled) {
            return;
        }
        if (!hasVipSourceLevel()) {
            return;
        }

        if (isTrialActive()) {
            showProductDialog(-1);
        }
    }

    /**
     * Gate for a stream switch. It reports true for VIP channels, a disabled manager, VIP users,
     * or any lastIndex other than 2. From lastIndex 2 it refuses every curIndex except 3, and 3 is
     * allowed only while the active-trial config and quota allow it.
     */
    public void checkPlayPermission(int lastIndex, int curIndex, BoolCallback callback) {
        if (callback == null) {
            return;
        }
        Channel.PinDao pinDao = LivePlayController.lastPlayedChannel;
        if (ChannelUtil.isVip(pinDao)) {
            callback.onEnabledChanged(true);
            return;
        }
        // 不需要检查的情况直接回调true
        if (lastIndex != 2 || !enabled || CacheConfig.getInstance().isVip()) {
            callback.onEnabledChanged(true);
            return;
        }

        if (curIndex != 3) {
            callback.onEnabledChanged(false);
            return;
        }
        // 校验合法性
        passive = false;
        if (!isSourceTrialAvailable()) {
            passive = true;
            log("数据不合法");
            callback.onEnabledChanged(false);
            return;
        }
        // 校验当天次数
        passive = true;
        // sourceRenmeLix is non-null here because isSourceTrialAvailable passed.
        if (!hasActiveQuota()) {
            log("超过主动试看次数");
            callback.onEnabledChanged(false);
            return;
        }
        callback.onEnabledChanged(true);
    }

    /**
     * A stream counts as VIP when, at the same index, the levels list holds "2" and the dLevel
     * list holds "3"; the two lists are read as parallel per-stream values, and VIP users never
     * see a VIP stream.
     */
    public boolean isCurrentStreamVip() {
        Map<String, List<String>> levelMap = PluginManager.getCurrentStreams();
        if (levelMap == null || levelMap.isEmpty() || !levelMap.containsKey(LEVELS) || !levelMap.containsKey(DLEVEL) || CacheConfig.getInstance().isVip()) {
            return false;
        }
        List<String> levels = levelMap.get(LEVELS);
        List<String> dLevels = levelMap.get(DLEVEL);
        if (levels == null || levels.isEmpty() || dLevels == null || dLevels.isEmpty()) {
            return false;
        }
        int index = PluginManager.getCurrentStreamIndex();
        return index >= 0 && index < levels.size() && index < dLevels.size() && TextUtils.equals(levels.get(index), LEVEL_HIGH_INTRO) && TextUtils.equals(dLevels.get(index), DLEVEL_HIGH_TRY);

    }

    private static final String LEVELS = "levels";
    private static final String DLEVEL = "dLevel";
    private static final String SPEED = "speed";
    private static final String LEVEL_HIGH_INTRO = "2";
    private static final String DLEVEL_HIGH_TRY = "3";

    /**
     * Lists of different length give 0 rather than a partial count.
     */
    public final int countMatchingLevels() {
        Map<String, List<String>> levelMap = PluginManager.getCurrentStreams();
        if (levelMap == null || levelMap.isEmpty() || !levelMap.containsKey(LEVELS) || !levelMap.containsKey(DLEVEL) || CacheConfig.getInstance().isVip()) {
            return 0;
        }
        List<String> levels = levelMap.get(LEVELS);
        List<String> dLevels = levelMap.get(DLEVEL);
        if (levels == null || levels.isEmpty() || dLevels == null || dLevels.isEmpty()) {
            return 0;
        }
        if (levels.size() != dLevels.size()) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < levels.size(); i++) {
            if (TextUtils.equals(levels.get(i), LEVEL_HIGH_INTRO) && TextUtils.equals(dLevels.get(i), DLEVEL_HIGH_TRY)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The label and id follow trialType, and the id is empty when the matching config is null;
     * isActive is filled in only for source trials.
     */
    public final Map<String, Object> buildUploadParams() {
        Map<String, Object> map = new HashMap<>();
        String trialTypeStr = "";
        if (trialType == TRIAL_TYPE_TIMESHIFT) {
            trialTypeStr = "会员回看试看";
        } else if (trialType == TRIAL_TYPE_VIP_PINDAO) {
            trialTypeStr = "VIP频道试看";
        } else {
            trialTypeStr = "VIP源试看";
        }
        String trialId = "";
        if (trialType == TRIAL_TYPE_VIP_SOURCE) {
            if (sourceRenmeLix != null) {
                trialId = String.valueOf(sourceRenmeLix.getId());
            }
        } else if (trialType == TRIAL_TYPE_VIP_PINDAO) {
            if (pindaoWatch != null) {
                trialId = String.valueOf(pindaoWatch.getId());
            }
        } else if (trialType == TRIAL_TYPE_TIMESHIFT) {
            if (huikanRenmeLix != null) {
                trialId = String.valueOf(huikanRenmeLix.getId());
            }
        }
        map.put("trialType", trialTypeStr);
        Channel.PinDao pinDao = LivePlayController.lastPlayedChannel;
        map.put("channelId", pinDao == null ? "" : pinDao.getPid());
        map.put("channelName", pinDao == null ? "" : pinDao.getPName());
        map.put("channelgroupId", group == null ? "" : group.getGId());
        map.put("trialId", trialId);
        map.put("isActive", trialType == TRIAL_TYPE_VIP_SOURCE ? (passive ? "被动" : "主动") : "");
        map.put("sessionId", AdManager.getSessionId());
        return map;
    }

    public final void uploadPlayTrial() {
        Map<String, Object> map = buildUploadParams();
        DataUploader.uploadUm(AppConstants.context, "play_trial", map);
    }

    /**
     * Sent once per countdown, on the first MSG_TIMER tick; without a current channel nothing is
     * uploaded.
     */
    public final void uploadTrialCountdown() {
        Channel.PinDao pinDao = LivePlayController.lastPlayedChannel;
        if (pinDao == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("channelId", pinDao.getPid());
        map.put("channelName", pinDao.getPName());
        map.put("channelgroupId", group == null ? "" : group.getGId());
        DataUploader.uploadUm(AppConstants.context, "trial_countdown", map);
    }

    public void uploadMemberPopupShow() {
        Map<String, Object> map = buildUploadParams();
        DataUploader.uploadUm(AppConstants.context, "member_popup_show", map);
    }

    /**
     * Same test as isCurrentStreamVip, applied to a given index, and false while the manager is
     * disabled.
     */
    public boolean isVipStreamAt(int streamIndex) {
        if (!enabled) {
            return false;
        }
        Map<String, List<String>> levelMap = PluginManager.getCurrentStreams();
        if (levelMap == null || levelMap.isEmpty() || !levelMap.containsKey(LEVELS) || !levelMap.containsKey(DLEVEL) || CacheConfig.getInstance().isVip()) {
            return false;
        }
        List<String> levels = levelMap.get(LEVELS);
        List<String> dLevels = levelMap.get(DLEVEL);
        if (levels == null || levels.isEmpty() || dLevels == null || dLevels.isEmpty()) {
            return false;
        }
        return streamIndex >= 0 && streamIndex < levels.size() && streamIndex < dLevels.size() && TextUtils.equals(levels.get(streamIndex), LEVEL_HIGH_INTRO) && TextUtils.equals(dLevels.get(streamIndex), DLEVEL_HIGH_TRY);
    }

    /**
     * enabled stays at its initial true until this runs; the plugin is told the same flag.
     */
    public void initPlugin() {
        enabled = AppConfig.getInstance().vipOpen;
        PluginManager.initSupportRenmeLix(enabled);
    }

    /**
     * A stream is a speed-up source when its entry in the speed list is "1"; a missing list or an
     * index out of range gives false.
     */
    public boolean isSpeedUpSource(int streamIndex) {
        Map<String, List<String>> levelMap = PluginManager.getCurrentStreams();
        if (streamIndex < 0 || levelMap == null || levelMap.isEmpty() || !levelMap.containsKey(SPEED)) {
            return false;
        }

        List<String> speeds = levelMap.get(SPEED);
        if (speeds == null || speeds.isEmpty()) {
            return false;
        }
        if (streamIndex >= speeds.size()) {
            return false;
        }

        return TextUtils.equals(speeds.get(streamIndex), "1");
    }

    /**
     * Returns the first config in list order that is valid and covers the channel or its group, or
     * null.
     */
    public final TryWatchOuterClass.PindaoRenmeLix findPindaoWatch(Channel.PinDao pinDao, Channel.PGroup pGroup) {
        if (pindaoWatchList == null || pindaoWatchList.isEmpty()) {
            return null;
        }
        for (TryWatchOuterClass.PindaoRenmeLix renmeLix : pindaoWatchList) {
            if (!isValidPindaoWatch(renmeLix)) {
                continue;
            }
            if (isPindaoWatchApplicable(renmeLix, pinDao, pGroup)) {
                return renmeLix;
            }
        }
        return null;
    }

    /**
     * Valid means a positive daily limit, a positive duration and a non-empty range string.
     */
    public final boolean isValidPindaoWatch(TryWatchOuterClass.PindaoRenmeLix renmeLix) {
        return renmeLix != null && renmeLix.getLimitNum() > 0 && renmeLix.getLimitSeconds() > 0 && !TextUtils.isEmpty(renmeLix.getRanges());
    }

    /**
     * Ranges are split on commas and matched exactly, without trimming: "12, 34" does not match
     * pid "34". Range type 1 matches the channel pid, 2 matches the group id, and any other type
     * matches nothing.
     */
    public final boolean isPindaoWatchApplicable(TryWatchOuterClass.PindaoRenmeLix renmeLix, Channel.PinDao pinDao, Channel.PGroup pGroup) {
        if (renmeLix == null) {
            return false;
        }
        String ranges = renmeLix.getRanges();
        if (TextUtils.isEmpty(ranges)) {
            return false;
        }
        List<String> rangeList = Arrays.asList(ranges.split(","));

        // 1: 频道 2: 频道组
        if (renmeLix.getRangeType() == 1) {
            if (pinDao == null || TextUtils.isEmpty(pinDao.getPid())) {
                return false;
            }
            return rangeList.contains(pinDao.getPid());
        }

        if (renmeLix.getRangeType() == 2) {
            if (pGroup == null || TextUtils.isEmpty(pGroup.getGId())) {
                return false;
            }
            return rangeList.contains(pGroup.getGId());
        }
        return false;
    }

    // 会员频道保存播放次数
    private void savePindaoPlayCount() {
        // Adds one to today's count for the channel that was last given a channel trial;
        // hasPindaoQuota compares this count with limitNum.
        if (TextUtils.isEmpty(vipChannelId)) {
            return;
        }
        // 记录频道播放次数
        String countKey = buildPCountKey(vipChannelId);
        int recordCount = ServerClock.getInstance().getInt(countKey, 0);
        recordCount = recordCount + 1;
        ServerClock.getInstance().putInt(countKey, recordCount);
        log("保存播放次数: " + countKey + ", playCount: " + recordCount);
    }

    // 对应频道的回看记录次数的key
    public final String buildTsCountKey(String channelId) {
        // Key shape is pid, underscore, formatted current time, then "_TsCount"; a new formatted
        // time starts a fresh count.
        return channelId + "_" + TimeFormatter.format(ServerClock.getInstance().currentTimeMillis()) + "_TsCount";
    }

    // 保存回看频道播放次数
    private void saveTimeshiftPlayCount() {
        // Adds one to today's timeshift count for the channel; isHuikanAllowed compares it with
        // limitNum.
        if (TextUtils.isEmpty(timeshiftChannelId)) {
            return;
        }
        // 记录频道播放次数
        String countKey = buildTsCountKey(timeshiftChannelId);
        int recordCount = ServerClock.getInstance().getInt(countKey, 0);
        recordCount = recordCount + 1;
        ServerClock.getInstance().putInt(countKey, recordCount);
        log("保存回看试看播放次数: " + countKey + ", playCount: " + recordCount);
    }

    // 每个频道依赖对应的key和当天的pCount的次数来进行校验
    public final String buildPCountKey(String channelId) {
        return channelId + "_" + TimeFormatter.format(ServerClock.getInstance().currentTimeMillis()) + "_pCount";
    }

    /**
     * User-initiated switch. On ordinary channels the whole trial state is reset, which cancels
     * timers, and a switch to a VIP stream becomes an active trial while any other switch is
     * passive. VIP channels skip that reset. The switch is then reported and performed.
     */
    public void switchStream(int streamIndex) {
        Channel.PinDao pinDao = LivePlayController.lastPlayedChannel;
        // 1. 检查是否是Vip频道
        if (enabled) {
            if (!ChannelUtil.isVip(pinDao)) {
                // 切换前清空试看状态
                resetTrialState();
                boolean vipStream = isVipStreamAt(streamIndex);
                passive = !vipStream;
                trialActive = vipStream;
                switchStreamIndex = streamIndex;
            }
        }
        // 上报手动切换源
        if (pinDao != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("channelId", pinDao.getPid());
            params.put("channelName", pinDao.getPName());
            params.put("isSpeedupsource", isSpeedUpSource(streamIndex) ? true : false);
            DataUploader.uploadUm(AppConstants.context, "manual_switch_stream", params);
        }
        PluginManager.changeStreamByIndex(streamIndex);
    }

    public final String buildBaseKey(String channel) {
        // No separator sits between the channel and the formatted time.
        return channel + TimeFormatter.format(ServerClock.getInstance().currentTimeMillis());
    }

    /**
     * True when any index holds the level "2" and dLevel "3" pair; lists of different length count
     * as none.
     */
    public boolean hasVipSourceLevel() {
        if (!enabled) {
            return false;
        }
        Map<String, List<String>> levelMap = PluginManager.getCurrentStreams();
        if (levelMap == null || levelMap.isEmpty() || !levelMap.containsKey(LEVELS) || !levelMap.containsKey(DLEVEL) || CacheConfig.getInstance().isVip()) {
            return false;
        }
        List<String> levels = levelMap.get(LEVELS);
        List<String> dLevels = levelMap.get(DLEVEL);
        if (levels == null || levels.isEmpty() || dLevels == null || dLevels.isEmpty()) {
            return false;
        }
        int count = levels.size();
        if (count != dLevels.size()) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(levels.get(i), LEVEL_HIGH_INTRO) && TextUtils.equals(dLevels.get(i), DLEVEL_HIGH_TRY)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasActiveQuota() {
        if (!enabled) {
            return false;
        }
        // Compares today's active count with limitActiveNum; a count already at the limit returns
        // false.
        String activeKey = buildBaseKey(ACTIVE_KEY);
        int activePlayCount = ServerClock.getInstance().getInt(activeKey, 0);
        if (activePlayCount < sourceRenmeLix.getLimitActiveNum()) {
            return true;
        }
        return false;
    }

    /**
     * Compares today's count for the channel with the limitNum of the first config that covers the
     * channel or its group.
     */
    public boolean hasPindaoQuota(Channel.PinDao pinDao, Channel.PGroup pGroup) {
        if (pinDao == null || TextUtils.isEmpty(pinDao.getPid())) {
            return false;
        }
        if (pindaoWatchList == null || pindaoWatchList.isEmpty()) {
            return false;
        }
        TryWatchOuterClass.PindaoRenmeLix pindaoWatch = findPindaoWatch(pinDao, pGroup);
        if (pindaoWatch == null) {
            return false;
        }
        String countKey = buildPCountKey(pinDao.getPid());
        int recordCount = ServerClock.getInstance().getInt(countKey, 0);
        return recordCount < pindaoWatch.getLimitNum();
    }


    /**
     * The use is counted at once under today's passive or active key, before the duration check,
     * and then the timeline is laid out. Example: saleImageDelay 0, saleImageShows 5 and
     * limitSeconds 20 show the image at once, the default UI at 5 s from 15, and switch back at 20
     * s.
     */
    public final void startSourceTrial() {
        trialActive = true;
        trialType = TRIAL_TYPE_VIP_SOURCE;
        String baseKey = buildBaseKey(passive ? PASSIVE_KEY : ACTIVE_KEY);
        int activePlayCount = ServerClock.getInstance().getInt(baseKey, 0);
        activePlayCount += 1;
        ServerClock.getInstance().putInt(baseKey, activePlayCount);
        log((passive ? "被动" : "主动") + "试看次数已使用: " + activePlayCount);
        String saleImage = sourceRenmeLix == null ? "" : sourceRenmeLix.getSaleImage();
        int saleImageDelay = sourceRenmeLix == null ? 0 : sourceRenmeLix.getSaleImageDelay();
        int saleImageShows = sourceRenmeLix == null ? 0 : sourceRenmeLix.getSaleImageShows();
        int totalTime = saleImageShows + saleImageDelay;
        int limitSeconds = sourceRenmeLix == null ? 0 : sourceRenmeLix.getLimitSeconds();

        // With no config or a non-positive duration the trial is abandoned at once, though the use
        // was already counted.
        if (limitSeconds <= 0) {
            log("试看总时长为0，切换到普通源");
            switchToNormalSource(false);
            return;
        }
        AdManager.getInstance().reportEvent("id_renmelix_stream", "renmelix_stream");
        // 上报数据
        uploadPlayTrial();

        remainingSeconds = limitSeconds;
        // Without a sale image phase the default UI is shown directly with the full duration, and
        // the handler carries on the countdown from 1 s.
        if (totalTime <= 0) {
            log("直接展示默认UI");
            if (listener != null) {
                listener.onShowDefaultUi(remainingSeconds);
            }
            sendDelayedMessage(MSG_SHOW_DEFAULT_UI, 1000L);
        } else {
            // 先展示运营图
            if (TextUtils.isEmpty(saleImage)) {
                log("运营图为空，不展示");
            } else {
                log(String.format("延迟%sS展示运营图: %s", saleImageDelay, saleImage));
                // 无延迟时立即展示运营图
                if (saleImageDelay <= 0) {
                    if (listener != null) {
                        listener.onSaleImage(saleImage);
                    }
                } else {
                    sendDelayedMessage(MSG_SHOW_SALE_IMAGE_VIP_SOURCE, saleImageDelay * 1000L);
                }
            }
            log(String.format("延迟%sS展示默认UI", totalTime));
            remainingSeconds = remainingSeconds - totalTime;
            sendDelayedMessage(MSG_SHOW_DEFAULT_UI, totalTime * 1000L);
        }
        // 总时长时切换回去
        log(String.format("延迟%sS切回普通源", limitSeconds));
        sendDelayedMessage(MSG_SWITCH_TO_NORMAL_SOURCE, limitSeconds * 1000L);
    }

    /**
     * Neither this nor the other two flag resets touches the handler; only resetUi cancels pending
     * messages.
     */
    public final void resetPlaybackState() {
        lastStreamIndex = -1;
        lastChannelId = "";
        trialActive = false;
    }

    public final void resetTimeshiftFlags() {
        timeshiftActive = false;
        timeshiftChannelId = "";
        timeshiftPending = false;
    }

    public final void resetVipFlags() {
        vipChannelId = "";
        vipTrialActive = false;
    }

    /**
     * The list is cleared in place, so a caller holding it sees it empty.
     */
    public void clearTrialData() {
        if (pindaoWatchList != null) {
            pindaoWatchList.clear();
        }
        sourceRenmeLix = null;
        huikanRenmeLix = null;
    }

    /**
     * Full reset of every trial field and the current group, ending with resetUi so any running
     * timeline is cancelled.
     */
    public void resetTrialState() {
        countdown = -1;
        lastChannelId = null;
        vipChannelId = null;
        group = null;
        failCount = 0;
        saleImageUrl = null;
        passive = false;
        switchStreamIndex = -1;
        remainingSeconds = 0;
        timeshiftPending = false;
        resetTimeshiftFlags();
        resetPlaybackState();
        resetVipFlags();
        resetUi();
    }


    /**
     * removeCallbacksAndMessages(null) drops every pending what-code, including counters still
     * waiting for their 10 s mark.
     */
    public void resetUi() {
        if (listener != null) {
            listener.onCountdown(-1);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (listener != null) {
            listener.onReset();
        }
    }

    // 检测对应的limitNum和limitSeconds合法性
    public final boolean isSourceTrialAvailable() {
        // Needs config with a positive duration, the channel or group inside its ranges, and
        // today's count for the current passive flag below its limit. Example: passive true,
        // limitPassiveNum 2 and count 2 give false.
        if (sourceRenmeLix == null || sourceRenmeLix.getLimitSeconds() <= 0 || CacheConfig.getInstance().isVip()) {
            log(sourceRenmeLix == null ? "source data null" : "[" + sourceRenmeLix.toString() + "]");
            return false;
        }
        Channel.PinDao pinDao = LivePlayController.lastPlayedChannel;
        String ranges = sourceRenmeLix.getRanges();
        if (!checkRanges(ranges, pinDao == null ? "" : pinDao.getPid(), group != null ? group.getGId() : "", true)) {
            log("投放无效");
            return false;
        }

        String key = buildBaseKey(passive ? PASSIVE_KEY : ACTIVE_KEY);
        int activePlayCount = ServerClock.getInstance().getInt(key, 0);
        int limitNum = passive ? sourceRenmeLix.getLimitPassiveNum() : sourceRenmeLix.getLimitActiveNum();
        if (activePlayCount >= limitNum) {
            log("超过试看次数: ");
            return false;
        }
        return true;
    }

    // 检测回看试看的limitNum、limitSeconds、投放范围和当天次数
    public final boolean isHuikanAllowed(String channelId, String channelGroup) {
        // Needs a positive daily limit and duration, the channel or group inside the ranges, and
        // today's timeshift count for the channel below limitNum.
        if (huikanRenmeLix == null || huikanRenmeLix.getLimitNum() <= 0 || huikanRenmeLix.getLimitSeconds() <= 0) {
            return false;
        }
        if (!checkRanges(huikanRenmeLix.getRanges(), channelId, channelGroup, false)) {
            log("投放无效");
            return false;
        }
        String countKey = buildTsCountKey(channelId);
        int recordCount = ServerClock.getInstance().getInt(countKey, 0);
        return recordCount < huikanRenmeLix.getLimitNum();
    }

    /**
     * Re-checks the chosen config before matching. Range type 1 matches the channel id; any other
     * type matches the group id, unlike isPindaoWatchApplicable, where other types match nothing.
     */
    public final boolean checkRanges(String ranges, String channelId, String channelGroup, boolean isSourceRenmeLix) {
        int trialRangeType;
        if (TextUtils.isEmpty(ranges)) {
            return false;
        }

        if (isSourceRenmeLix) {
            if (sourceRenmeLix == null || sourceRenmeLix.getLimitSeconds() <= 0 || CacheConfig.getInstance().isVip()) {
                log(sourceRenmeLix != null ? "[" + sourceRenmeLix.toString() + "]" : "source data null");
                return false;
            }
            trialRangeType = sourceRenmeLix.getRangeType();
        } else {
            if (huikanRenmeLix == null || huikanRenmeLix.getLimitSeconds() <= 0 || CacheConfig.getInstance().isVip()) {
                log(huikanRenmeLix != null ? "[" + huikanRenmeLix.toString() + "]" : "source data null");
                return false;
            }
            trialRangeType = huikanRenmeLix.getRangeType();
        }

        String[] rangeArray = ranges.split(",");
        // A string made only of commas splits to an empty array, which is refused here.
        if (rangeArray == null || rangeArray.length <= 0) {
            log("试看数据没有投放频道、频道组");
            return false;
        }
        List<String> rangeList = Arrays.asList(rangeArray);
        if (trialRangeType == 1) {
            if (TextUtils.isEmpty(channelId) || !rangeList.contains(channelId)) {
                log("当前频道不支持试看1");
                return false;
            }
        } else {
            if (TextUtils.isEmpty(channelGroup) || !rangeList.contains(channelGroup)) {
                log("当前频道组不支持试看1");
                return false;
            }
        }
        return true;
    }

    // 被动试看切换到超清源
    public void startPassiveSource() {
        log("被动试看源开始: ");
        Map<String, List<String>> levelMap = PluginManager.getCurrentStreams();
        if (levelMap == null || levelMap.isEmpty() || !levelMap.containsKey(LEVELS) || !levelMap.containsKey(DLEVEL) || CacheConfig.getInstance().isVip()) {
            log("被动试看没有超清源1");
            return;
        }
        List<String> levels = levelMap.get(LEVELS);
        List<String> dLevels = levelMap.get(DLEVEL);
        if (levels == null || levels.isEmpty() || dLevels == null || dLevels.isEmpty()) {
            log("被动试看没有超清源2");
            return;
        }
        if (dLevels.size() != levels.size()) {
            log("被动试看没有超清源3");
            return;
        }
        int highIntro = -1;
        for (int i = 0; i < levels.size(); i++) {
            if (TextUtils.equals(levels.get(i), LEVEL_HIGH_INTRO) && TextUtils.equals(DLEVEL_HIGH_TRY, dLevels.get(i))) {
                highIntro = i;
                break;
            }
        }
        log("被动试看源 index: " + highIntro);
        if (highIntro >= 0) {
            trialActive = true;
            trialType = TRIAL_TYPE_VIP_SOURCE;
            // 被动试看有超清源
            PluginManager.changeStreamByIndex(highIntro);
        }
    }

    // 切回普通源
    public final void switchToNormalSource(boolean isTimeout) {
        trialActive = false;
        log("切回普通源");
        resetUi();

        Map<String, List<String>> levelMap = PluginManager.getCurrentStreams();
        if (levelMap == null || levelMap.isEmpty() || !levelMap.containsKey(LEVELS) || CacheConfig.getInstance().isVip()) {
            return;
        }
        // 查找第一个非超清源
        List<String> levels = levelMap.get(LEVELS);
        if (levels == null || levels.isEmpty()) {
            return;
        }
        int normalSourceIndex = -1;
        for (int i = 0; i < levels.size(); i++) {
            if (!TextUtils.equals(levels.get(i), LEVEL_HIGH_INTRO)) {
                normalSourceIndex = i;
                break;
            }
        }

        showToast(isTimeout ? "超清画质试看结束" : "超清画质试看失败");
        if (normalSourceIndex < 0) {
            endTrial(true);
            return;
        }
        PluginManager.changeStreamByIndex(normalSourceIndex);
        if (isTimeout) {
            showProductDialog(15);
        }
    }

    // 试看提示框倒计时
    private static final int MSG_TIMER = 101;
    // 开始被动试看源回调
    private static final int MSG_START_PASSIVE_SOURCE = 102;
    // 切回普通源
    private static final int MSG_SWITCH_TO_NORMAL_SOURCE = 105;

    // 延迟展示vip源运营图
    private static final int MSG_SHOW_SALE_IMAGE_VIP_SOURCE = 103;

    // 延迟展示vip频道运营图
    private static final int MSG_SHOW_SALE_IMAGE_VIP_PINDAO = 106;

    // 延迟展示回看试看运营图
    private static final int MSG_SHOW_SALE_IMAGE_TIMESHIFT = 109;

    // 展示默认UI
    private static final int MSG_SHOW_DEFAULT_UI = 104;

    // 会员频道试看总时长
    private static final int MSG_SWITCH_TO_NORMAL_PINDAO = 107;

    // 会员频道试看播放10秒之后 保存播放次数
    private static final int MSG_SAVE_VIP_PLAY_COUNT = 108;

    // 回看试看总时长
    private static final int MSG_TIMESHIFT_TRIAL_END = 110;

    // 回看试看播放10秒之后 保存播放次数
    private static final int MSG_SAVE_TIMESHIFT_PLAY_COUNT = 111;

    /**
     * Bound to the main looper, so every scheduled step runs on the main thread.
     */
    public final Handler handler = new RenmeLixHandler();

    /**
     * Broadcasts the request with the countdown value; this class uses -1 and 15.
     */
    public void showProductDialog(int type) {
        log("展示套餐: " + type);
        Intent intent = new Intent("ACTION_SHOW_PRODUCTDIALOG");
        intent.putExtra("product_countdown", type);
        AppConstants.context.sendBroadcast(intent);
    }

    /**
     * When offline, the switch to live goes through AppRuntime.post instead of a direct call, and
     * the listener is checked again there. The reset runs either way, after the toast.
     */
    public void onMemberTrialEnded() {
        if (listener != null) {
            showToast("会员专属回看试看结束，已切换至直播");
            if (NetworkUtils.isNetworkConnected(AppConstants.context)){
                listener.onSwitchToLive();
            } else {
                AppRuntime.getInstance().post(()->{
                    if (listener != null) {
                        listener.onSwitchToLive();
                    }
                });
            }

        }
        resetUi();
        resetVipFlags();
        resetPlaybackState();
        resetTimeshiftFlags();
    }

    /**
     * Reports the end with success to the listener, deferred through AppRuntime.post when offline,
     * then clears channel, playback and timeshift state.
     */
    public void endTrial(boolean success) {
        if (listener != null) {
            if (NetworkUtils.isNetworkConnected(AppConstants.context)){
                listener.onStateChanged(success);
            } else {
                AppRuntime.getInstance().post(()->{
                    if (listener != null) {
                        listener.onStateChanged(success);
                    }
                });
            }
        }
        resetUi();
        resetVipFlags();
        resetPlaybackState();
        resetTimeshiftFlags();
    }

    @SuppressLint("HandlerLeak")
    public class RenmeLixHandler extends Handler {
        public RenmeLixHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Kept as a guard; the handler receives each what-code it or sendDelayedMessage
            // queued.
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_START_PASSIVE_SOURCE:
                    startPassiveSource();
                    break;
                case MSG_TIMER:
                    if (listener != null) {
                        listener.onCountdown(countdown);
                    }
                    // The first tick uploads the countdown event and clears previewCountdown, so
                    // it is sent once per countdown.
                    if (previewCountdown == countdown) {
                        previewCountdown = -1;
                        uploadTrialCountdown();
                    }
                    // Ticks continue down to 0 and stop after showing it.
                    countdown -= 1;
                    if (countdown >= 0) {
                        sendDelayedMessage(MSG_TIMER, 1000);
                    }
                    break;

                // 展示vip源、频道或回看的运营图
                case MSG_SHOW_SALE_IMAGE_VIP_SOURCE:
                case MSG_SHOW_SALE_IMAGE_VIP_PINDAO:
                case MSG_SHOW_SALE_IMAGE_TIMESHIFT:
                    String url = "";
                    if (msg.what == MSG_SHOW_SALE_IMAGE_VIP_SOURCE) {
                        url = sourceRenmeLix != null ? sourceRenmeLix.getSaleImage() : "";
                    } else if (msg.what == MSG_SHOW_SALE_IMAGE_VIP_PINDAO) {
                        // The channel trial uses the URL saved at its start, while the source and
                        // timeshift cases read the current config, which a later fetch may have
                        // cleared.
                        url = saleImageUrl;
                    } else if (msg.what == MSG_SHOW_SALE_IMAGE_TIMESHIFT) {
                        url = huikanRenmeLix != null ? huikanRenmeLix.getSaleImage() : "";
                    }
                    showSaleImage(url);
                    break;

                // 展示默认UI
                case MSG_SHOW_DEFAULT_UI:
                    if (listener != null) {
                        listener.onShowDefaultUi(remainingSeconds);
                    }
                    remainingSeconds--;
                    if (remainingSeconds < 0) {
                        return;
                    }
                    sendDelayedMessage(MSG_SHOW_DEFAULT_UI, 1000);
                    break;
                // 切回普通源
                case MSG_SWITCH_TO_NORMAL_SOURCE:
                    switchToNormalSource(true);
                    break;
                // Ends the channel trial and asks for the product dialog with -1.
                case MSG_SWITCH_TO_NORMAL_PINDAO:
                    // 会员频道试看结束
                    endTrial(false);
                    showProductDialog(-1);
                    break;
                case MSG_SAVE_VIP_PLAY_COUNT:
                    savePindaoPlayCount();
                    break;
                // Ends the timeshift trial, switches to live and asks for the product dialog with
                // 15.
                case MSG_TIMESHIFT_TRIAL_END:
                    // 回看试看结束, 切回直播
                    onMemberTrialEnded();
                    showProductDialog(15);
                    break;
                case MSG_SAVE_TIMESHIFT_PLAY_COUNT:
                    saveTimeshiftPlayCount();
                    break;
                default:
                    break;
            }
        }

        /**
         * Empty URLs are ignored, so a missing config shows nothing.
         */
        public final void showSaleImage(String url) {
            // 展示运营图
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (listener != null) {
                listener.onSaleImage(url);
            }
        }
    }

    /**
     * A non-positive delay sends at once; the same what-code can be queued more than once, and
     * only resetUi removes them.
     */
    public final void sendDelayedMessage(int what, long time) {
        Handler handle = handler;
        if (handle == null){
            return;
        }
        if (time <= 0) {
            handle.sendEmptyMessage(what);
            return;
        }
        handle.sendEmptyMessageDelayed(what, time);
    }

    public void setListener(RenmeLixListener listener) {
        this.listener = listener;
    }

    public static void log(String message) {
    }

    /**
     * The toast is posted through AppRuntime, and nothing is shown when no context is set.
     */
    public final void showToast(String message) {
        if (AppConstants.context == null) {
            return;
        }
        AppRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(AppConstants.context, message);
            }
        });
    }
}
