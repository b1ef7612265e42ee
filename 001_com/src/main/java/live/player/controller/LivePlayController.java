/*
 * Controls live TV playback: it picks a channel at startup, zaps between channels and groups, and
 * plays either live or time-shifted through PluginManager while feeding tracking data. Inside this
 * class, playing starts only through reportChannelPlay, which records tracking info and reaches
 * playCurrentChannel via refreshPlayState and updatePlayerState; playCurrentChannel plays
 * time-shifted when timeShiftPosition is positive and live otherwise. The plugin host calls back
 * into this object on prepare, buffering, time-shift failure and stream errors, and it updates
 * playState, streamInvalid and playStartTime and forwards the events to whichever listeners are
 * set. currentChannel, channelList and the static currentGroup are shared by all these paths, so
 * updateChannelGroup must resolve a group before zapping or tracking reads it.
 */
package live.player.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import api.live.Advertisement;
import api.live.Channel;
import api.live.ProgramOuterClass;

import app.account.CacheConfig;
import app.channel.ChannelUtil;
import app.channel.ChannelManager;
import app.config.AppConfig;
import callbacks.BoolCallback;
import app.live.main.player.MediaEventListener;
import app.live.core.player.LiveHostCallback;
import app.live.core.player.PlayController;
import app.channel2.ChannelActions;
import app.channel2.PlaybackTracker;
import app.live.ui.AdJumpHandler;
import app.live.ui.AdManager;
import app.core.base.util.NumberInputManager;
import app.live.ui.AppRuntime;
import app.live.ui.AppSettings;
import app.util.FavoriteManager;
import app.live.ui.NetworkUtils;
import app.live.ui.OfflineManager;
import app.util.ProgramManager;
import app.live.ui.RemotePinDaoSource;
import app.util.ToastUtil;
import app.live.media.view.LiveVideoView;

import com.norrovex.base.R;
import com.norrovex.base.data.DataUploader;
import com.norrovex.base.player.LiveHost;
import com.quatetec.tvsdk.plugin.PluginManager;
import app.live.ui.PrefStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the current channel, group and time-shift position, and drives the plugin player. It also
 * acts as the player's callback, and tells the home screen (StateListener, Callback) what plays.
 */
public class LivePlayController implements LiveHostCallback {

    /**
     * Static, so it outlives this controller; setCurrentChannel updates it together with
     * currentChannel, including to null.
     */
    public static Channel.PinDao lastPlayedChannel;
    public final Context appContext;
    public final PlayController player;
    public final LiveVideoView videoView;
    /**
     * The channel being played or about to be; zapping, tracking and playCurrentChannel all read
     * it, and playCurrentChannel needs it non-null.
     */
    public Channel.PinDao currentChannel;
    /**
     * Channels of currentGroup as returned by ChannelManager.getPinsOf; updateChannelGroup and
     * zapChannel replace it when the group changes.
     */
    public List<Channel.PinDao> channelList;
    /** The group of the playing channel, one for the app like lastPlayedChannel. */
    public static Channel.PGroup currentGroup;
    /**
     * Position carried between calls of findNextChannel and findPreviousChannel; -1 until one of
     * them or updateChannelIndex sets it.
     */
    public int channelIndex = -1;
    /**
     * Time-shift start handed to PluginManager.playTsChannel, with 0 meaning live; playProgramAt
     * stores a program start times 1000, so values from there are milliseconds.
     */
    public long timeShiftPosition = 0;
    /**
     * Wall-clock millis of the first onPrepared after a reset; getTimeShiftPosition adds the time
     * since then to timeShiftPosition.
     */
    public long playStartTime = 0;

    public ChannelListener channelListener;
    public PrefStore spUtils;
    /**
     * 0 for live, 2 when timeShiftPosition is at or before AppConfig's server time, 1 when after;
     * only updatePlayMode computes it.
     */
    public int timeShiftState = 0;

    /**
     * 0 after resetPlayback, 1 while buffering, 2 once prepared, paused or done buffering.
     */
    public int playState = 0;

    public MediaEventListener mediaListener;
    /**
     * Makes the fPlay upload happen once per controller, whether the first play came from
     * switchChannel or playProgramAt.
     */
    public boolean firstPlayReported = false;
    /**
     * Time of the last accepted zap; zapChannel ignores presses less than 500 ms after it.
     */
    public long lastKeyTime = 0;

    /**
     * Set only to 0 here, when switchToChannel is given null.
     */
    public long lastSwitchTime;

    /**
     * One-shot flag letting switchToChannel restart the channel that is already current;
     * switchToChannel clears it once past the same-channel check.
     */
    public boolean forceRefresh = false;
    public PlaybackListener playbackListener;
    public ExitListener exitListener;
    /**
     * Time of the first back press in handleBackPress's two-press window.
     */
    public long lastBackPressTime = 0;

    public Activity activity;
    public StateListener stateListener;
    public Callback callback;
    /** The group a channel was explicitly played from, when one was given. */
    public Channel.PGroup markedGroup;
    /** Set when the plugin reports the stream invalid or unobtainable, cleared when it plays. */
    public boolean streamInvalid = false;

    /**
     * The video view is built from the player's type and decode settings, bound to the player and
     * placed in the container; then the player is registered with LiveHost with this object as its
     * callback.
     */
    public LivePlayController(Context context, ViewGroup surfaceContainer) {
        // The application context serves prefs, toasts, uploads and network checks.
        appContext = context.getApplicationContext();
        spUtils = new PrefStore(appContext, "settings.prefs");
        player = new PlayController(appContext, null);
        player.setOptions(null);
        videoView = new LiveVideoView(context, player.getPlayerType(), player.getDecodeType(), PluginManager.getNeedRefreshRender());
        player.setVideoView(videoView);
        attachView(surfaceContainer);

        // The player receives the view's prepared, info, error, completion and seek events;
        // mediaListener records it so a second bind with the same object is skipped.
        bindMediaListeners(player);
        LiveHost.setPlayControl(player);
        LiveHost.setLiveHostCallback(this);
        DataUploader.uploadUm(context, "player_create", null);


        // This object also receives ad jump actions from AdJumpHandler.
        AdJumpHandler.getInstance().setCallback(this);
    }

    /**
     * Walks the favorites instead of channelList when the play_cate preference holds favroity_id;
     * an empty or missing favorites list gives null.
     */
    public final Channel.PinDao nextChannel() {
        if (!"favroity_id".equals(spUtils.getString("play_cate", ""))) {
            return findNextChannel(channelList);
        }

        List<Channel.PinDao> pinDaos = FavoriteManager.getInstance().getFavorites();
        if (pinDaos == null || pinDaos.size() == 0) return null;

        return findNextChannel(pinDaos);
    }

    /**
     * Checks channelList even in favorites mode, so with no group list loaded no next channel is
     * returned.
     */
    public Channel.PinDao getNextChannel() {
        if (channelList == null || channelList.isEmpty()) return null;
        return nextChannel();
    }

    /**
     * Finds the current channel by pid and build id, then returns the entry after it, wrapping
     * from the end to index 0. Example: list A, B, C with current B: index 0 does not match and is
     * skipped, index 1 matches so channelIndex goes to 2 and C is returned; with current C, index
     * 2 is last and wraps to 0, giving A. A null entry makes the next pass advance once more, so
     * it is skipped. If the current channel is null or absent, null comes back and channelIndex is
     * left as it was.
     */
    public final Channel.PinDao findNextChannel(List<Channel.PinDao> newList) {
        Channel.PinDao pinDao = null;
        int locateIndex = -1;
        for (int i = 0; i < newList.size(); i++) {
            Channel.PinDao dao = newList.get(i);
            if (currentChannel != null && dao != null && dao.getPid().equals(currentChannel.getPid())
                    && TextUtils.equals(dao.getBuildId(), currentChannel.getBuildId())) {
                channelIndex = i;
                locateIndex = channelIndex;
            }

            if (locateIndex == -1) continue;
            if (channelIndex == newList.size() - 1) {
                channelIndex = 0;
            } else {
                channelIndex += 1;
            }
            if (newList.size() > channelIndex) {
                pinDao = newList.get(channelIndex);
            }
            if (pinDao != null) return pinDao;
        }
        return pinDao;
    }


    /**
     * Same source choice as nextChannel, walking backwards.
     */
    public final Channel.PinDao previousChannel() {
        if (!"favroity_id".equals(spUtils.getString("play_cate", ""))) {
            return findPreviousChannel(channelList);
        }

        List<Channel.PinDao> pinDaos = FavoriteManager.getInstance().getFavorites();
        if (pinDaos == null || pinDaos.size() == 0) return null;

        return findPreviousChannel(pinDaos);
    }

    public Channel.PinDao getCurrentChannel() {
        return currentChannel;
    }

    public Channel.PinDao getPreviousChannel() {
        if (channelList == null || channelList.isEmpty()) return null;
        return previousChannel();
    }

    /**
     * Mirror of findNextChannel scanning from the end: the entry before the match is returned, and
     * index 0 wraps to the last index. Example: A, B, C with current A: the scan reaches index 0,
     * matches, wraps channelIndex to 2 and returns C.
     */
    public final Channel.PinDao findPreviousChannel(List<Channel.PinDao> newList) {
        Channel.PinDao pinDao = null;
        int locateIndex = -1;
        for (int i = newList.size() - 1; i >= 0; i--) {
            Channel.PinDao dao = newList.get(i);
            if (currentChannel != null && dao != null && dao.getPid().equals(currentChannel.getPid())
                    && TextUtils.equals(dao.getBuildId(), currentChannel.getBuildId())) {
                channelIndex = i;
                locateIndex = channelIndex;
            }

            if (locateIndex == -1) continue;
            if (channelIndex == 0) {
                channelIndex = newList.size() - 1;
            } else {
                channelIndex -= 1;
            }
            if (newList.size() > channelIndex) {
                pinDao = newList.get(channelIndex);
            }
            if (pinDao != null) return pinDao;
        }
        return pinDao;
    }


    /**
     * Returns -1 without a channel and 0 when live; otherwise the shift start plus the time played
     * since onPrepared set playStartTime. Example: timeShiftPosition 1,000,000 with playback
     * prepared 30,000 ms ago gives 1,030,000. Before the first onPrepared, playStartTime is 0 and
     * the start alone is returned.
     */
    public long getTimeShiftPosition() {
        if (currentChannel == null) return -1;

        long realPosition = playStartTime == 0 ? 0 : System.currentTimeMillis() - playStartTime;
        if (timeShiftPosition == 0) return 0;
        return timeShiftPosition + realPosition;
    }

    /**
     * Maps a channel-change intent to a channel: previous and next follow the current group or
     * favorites, the other actions look the channel up by id, number or name. The action must be
     * non-null; an unknown action, or a lookup that finds nothing, gives null.
     */
    public final Channel.PinDao channelFromIntent(Intent intent) {
        String action = intent.getAction();
        Channel.PinDao channel = null;

        if (action.equals(ChannelActions.actionChangePre)) {
            channel = getPreviousChannel();

        } else if (action.equals(ChannelActions.actionChangeNext)) {
            channel = getNextChannel();

        } else if (action.equals(ChannelActions.actionChangeById)) {
            String pid = intent.getStringExtra(ChannelActions.keyChannelId);

            channel = ChannelManager.getInstance().findPinByPid(pid);


        } else if (action.equals(ChannelActions.actionChangeByNum)) {
            int number = intent.getIntExtra(ChannelActions.keyChannelNum, -1);

            channel = ChannelManager.getInstance().findPinByNumber(number);


        } else if (action.equals(ChannelActions.actionChangeByName)) {
            String name = intent.getStringExtra(ChannelActions.keyChannelName);
            channel = ChannelManager.getInstance().findPinByName(name);

        }
        return channel;
    }

    /**
     * True only when the current channel is the last of channelList and its group is the last one
     * ChannelManager reports; false when the list or channel is missing.
     */
    public boolean isLastChannelInGroup() {
        boolean isLastChannel = false;
        if (channelList != null && currentChannel != null) {
            isLastChannel = channelList.indexOf(currentChannel) == channelList.size() - 1;
        }
        return isLastChannel && ChannelManager.getInstance().isLastGroup(currentGroup);
    }

    /**
     * While time-shifted, the first back press shows a toast asking for a second one and is
     * consumed; a second press within 2000 ms returns to live by resetting playback, re-announcing
     * the same channel and playing it again. Example: presses at 10,000 and 11,500 ms are 1,500
     * apart, so the second returns to live; one at 13,000 would only restart the window. Returns
     * false when live so the caller handles the key.
     */
    public boolean handleBackPress() {
        if (timeShiftPosition > 0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2000) {
                showToast("再按一次退出回到直播");
                lastBackPressTime = currentTime;
            } else {
                showToast("已回到直播");
                resetPlayback();
                setCurrentChannel(currentChannel);
                reportChannelPlay(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Picks the startup channel in this order: the startup ad's channel jump, a program jump with
     * a positive start_time (played time-shifted, returning early), the intent's action, the
     * stored channel, the remote last-played channel, and the first channel of the first visible
     * group that has any.
     */
    public void startPlayback(Intent intent) {
        // Labels the coming switch as a startup entry for PlaybackTracker.
        PlaybackTracker.switchChannel("开机进入");
        Channel.PinDao channel = null;
        Advertisement.Ad ad = AdManager.getInstance(appContext).getStartupAd();
        if (ad != null && ad.getJump() != null) {
            Advertisement.Jump jump = ad.getJump();
            Advertisement.JumpType type = jump.getType();
            if (type.getNumber() == Advertisement.JumpType.TypePindao.getNumber()) {
                String pid = jump.getUrl();
                if (!TextUtils.isEmpty(pid)) {
                    channel = ChannelManager.getInstance().findPinByPid(pid);
                }
            } else if (type.getNumber() == Advertisement.JumpType.TypeProgram.getNumber()) {
                String pid = jump.getUrl();
                if (!TextUtils.isEmpty(pid)) {
                    channel = ChannelManager.getInstance().findPinByPid(pid);
                }
                if (channel != null) {
                    long timeSeconds = 0;
                    // A missing or non-numeric start_time leaves 0, so the program jump falls
                    // through to playing its channel live; the intent and stored fallbacks are
                    // skipped because channel is already set.
                    try {
                        timeSeconds = Long.parseLong(jump.getParamsMap().get("start_time"));
                    } catch (Exception e) {
                    }

                    if (timeSeconds > 0) {
                        playProgramAt(channel, timeSeconds);
                        return;
                    }
                }

            }
        }
        if (channel == null && intent != null && intent.getAction() != null) {
            channel = channelFromIntent(intent);
        }
        if (channel == null) {

            channel = ChannelManager.getInstance().findStoredPinDao();
        }
        if (channel == null) {
            channel = RemotePinDaoSource.getInstance().getLastPlayed();

        }
        // Null groups and groups without channels are skipped; the first channel of the first
        // usable group wins.
        if (channel == null) {
            List<Channel.PGroup> groups = ChannelManager.getInstance().getVisibleGroups();
            for (Channel.PGroup group : groups) {
                if (group == null) continue;

                List<Channel.PinDao> channelList = group.getPsList();
                if (channelList == null || channelList.isEmpty()) continue;

                channel = channelList.get(0);
                break;
            }
        }
        // If every source failed, channel is null here: fPlay is still reported once with the name
        // null, and switchToChannel returns false without playing.
        switchChannel(channel);
    }

    public void stopPlayer() {
        player.release();
    }

    /**
     * Remembers group as markedGroup, read by getMarkedGroup and isRecommendEnabled, and uses it
     * as the channel's group instead of a lookup. Returns whether playing started.
     */
    public boolean playChannelInGroup(Channel.PinDao channel, Channel.PGroup group) {
        markedGroup = group;
        updateChannelGroup(channel, group);
        return switchToChannel(channel);
    }

    /**
     * Resolves the channel's own group, reports fPlay the first time any channel plays, and plays
     * it live unless it is already current and no refresh is forced.
     */
    public final void switchChannel(Channel.PinDao channel) {
        updateChannelGroup(channel, null);

        if (!firstPlayReported) {
            firstPlayReported = true;
            String cName = channel == null ? "null" : channel.getPName();
            Map<String, Object> params = new HashMap<>();
            params.put("CName", cName);
            DataUploader.uploadUm(appContext, "fPlay", params);
        }

        switchToChannel(channel);
    }

    /**
     * Loads the channel's programs for the time (seconds, passed on in milliseconds) and, when
     * they arrive, picks the program where start <= time < end. Example: time 1,000 matches a
     * program running 900 to 1,200 but not one ending at 1,000. The match plays time-shifted from
     * its own start in milliseconds, not from the requested time; no programs or no match plays
     * the channel live.
     */
    public final void playProgramAt(Channel.PinDao channel, long timeSeconds) {
        if (channel == null) return;

        ProgramManager.getInstance().loadPrograms(channel, timeSeconds * 1000L, new ProgramManager.ProgramCallback() {
            @Override
            public void onProgramsLoaded(ProgramOuterClass.Programs p) {
                ProgramOuterClass.Program targetProgram = null;
                if (p == null) {
                    switchChannel(channel);
                    return;
                }
                List<ProgramOuterClass.Program> programsList = p.getProgramsList();
                if (programsList != null && !programsList.isEmpty()) {
                    for (ProgramOuterClass.Program program : programsList) {
                        if (program == null) continue;
                        if (program.getStart() > timeSeconds) continue;
                        if (program.getEnd() <= timeSeconds) continue;

                        targetProgram = program;
                        break;
                    }
                }
                if (targetProgram == null) {
                    switchChannel(channel);
                } else {
                    // switchChannel is not used on this path, so the one-time fPlay report is made
                    // here.
                    if (!firstPlayReported) {
                        firstPlayReported = true;
                        String cName = channel == null ? "null" : channel.getPName();
                        Map<String, Object> params = new HashMap<>();
                        params.put("CName", cName);
                        DataUploader.uploadUm(appContext, "fPlay", params);
                    }
                    playChannelAt(channel, targetProgram.getStart() * 1000L);
                }
            }
        });
    }


    /**
     * Non-positive positions and a missing channel are ignored; the value goes to playChannelAt
     * unchanged.
     */
    public void seekTimeShift(long timeSeconds) {
        if (timeSeconds <= 0) return;
        if (currentChannel == null) return;
        playChannelAt(currentChannel, timeSeconds);
    }

    public void playChannelAt(Channel.PinDao channel, long timeSeconds) {
        playChannelAtPosition(channel, null, timeSeconds);
    }

    /** Plays the channel at its shift when there is one, else live (also the current channel). */
    public void playTimeshift(Channel.PinDao channel, long shiftTime) {
        if (shiftTime > 0) {
            playChannelAt(channel, shiftTime);
        } else {
            // Forcing refresh makes switchChannel restart the channel even when it is current, so
            // a time-shifted current channel returns to live.
            setForceRefresh(true);
            switchChannel(channel);
        }
    }

    /**
     * Clears the old shift and then stores the new one, so playStartTime is 0 and the next
     * onPrepared starts counting anew. The channel is set only when it differs, the group comes
     * from group or a lookup, and reportChannelPlay then plays from timeShiftPosition.
     * timeShiftState stays 0 from resetTimeShift until updatePlayerState recomputes it on that
     * play call.
     */
    public void playChannelAtPosition(Channel.PinDao channel, Channel.PGroup group, long timeSeconds) {
        if (channel == null || timeSeconds <= 0) return;
        this.resetTimeShift();
        timeShiftPosition = timeSeconds;
        boolean isSame = ChannelUtil.isSameChannel(currentChannel, channel);
        if (!isSame) setCurrentChannel(channel);
        updateChannelGroup(channel, group);
        if (channelListener != null) channelListener.onChannelSelected(channel);
        reportChannelPlay(true);
    }

    public void refreshPlayState() {
        updatePlayerState();
    }

    /**
     * A null group is looked up in ChannelManager; if none is found, currentGroup and channelList
     * keep their old values. currentGroup is static, so the assignment is seen by every
     * controller.
     */
    public void updateChannelGroup(Channel.PinDao channel, Channel.PGroup pGroup) {
        if (channel == null) return;

        if (pGroup == null) {

            pGroup = ChannelManager.getInstance().findGroupOfPin(channel);
        }

        if (pGroup != null) {
            this.currentGroup = pGroup;
            this.channelList = ChannelManager.getInstance().getPinsOf(pGroup);
        }
    }

    /**
     * Back to live: the shift and its start time are cleared and timeShiftState drops to 0.
     */
    public void resetTimeShift() {
        timeShiftPosition = 0;
        playStartTime = 0;
        updatePlayMode();
    }

    /**
     * Compares the shift with AppConfig's server time; 2 marks a position at or before it and 1 a
     * position after it.
     */
    public void updatePlayMode() {
        if (timeShiftPosition <= 0) {
            timeShiftState = 0;

        } else if (timeShiftPosition <= AppConfig.getInstance().getServerTime()) {
            timeShiftState = 2;
        } else if (timeShiftPosition > AppConfig.getInstance().getServerTime()) {
            timeShiftState = 1;
        }
    }

    /**
     * The mode is applied to the player and also stored in AppConfig.
     */
    public void setDisplayMode(int newMode) {
        player.setDisplayMode(newMode);
        AppConfig.getInstance().setDisplayMode(newMode);
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setChannelListener(ChannelListener listener) {
        this.channelListener = listener;
    }

    public final void bindMediaListeners(MediaEventListener controller) {
        if (mediaListener == controller) return;

        videoView.setOnPreparedListener(controller);
        videoView.setOnInfoListener(controller);
        videoView.setOnErrorListener(controller);
        videoView.setOnCompletionListener(controller);
        videoView.setOnSeekCompleteListener(controller);
        mediaListener = controller;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    /**
     * Stops playback and clears the shift before telling the exit listener.
     */
    @Override
    public void onBackToLive() {
        resetPlayback();
        if (exitListener != null) exitListener.onSwitchToLive();
    }

    public void setExitListener(ExitListener listener) {
        this.exitListener = listener;
    }

    /**
     * playStartTime is kept when already set, so getTimeShiftPosition counts from the first
     * prepare after a reset. The channel is saved as last played both remotely and as the last
     * channel id in AppSettings.
     */
    @Override
    public void onPrepared() {
        if (playbackListener != null) playbackListener.onPrepared();
        if (playStartTime == 0) playStartTime = System.currentTimeMillis();
        PlaybackTracker.onPlaySuccess();
        playState = 2;
        streamInvalid = false;
        if (stateListener != null) stateListener.onPinLoaded(currentChannel);
        // the stream plays: the home's loading view, shown since onPlayStarted, goes
        if (stateListener != null) stateListener.onPlayStopped();
        RemotePinDaoSource.getInstance().setLastPlayed(currentChannel);
        if (currentChannel != null) {
            Log.e("lastChannel", "mCurChannel ==  " + currentChannel.getPid());
            AppSettings.setLastChannelId(currentChannel.getPid());
        } else {
            Log.e("lastChannel", "mCurChannel == null ");
        }
    }

    /**
     * Null or empty messages are dropped; the toast is shown through AppRuntime.post rather than
     * directly.
     */
    public final void showToast(String message) {
        if (TextUtils.isEmpty(message)) return;

        AppRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(appContext, message);
            }
        });
    }

    /**
     * Recomputes timeShiftState from timeShiftPosition before playing, so the mode matches what
     * playCurrentChannel plays.
     */
    public void updatePlayerState() {
        this.updatePlayMode();
        this.playCurrentChannel();
    }

    @Override
    public void onProgress(int progress) {
        if (channelListener != null) channelListener.onProgress(progress);
    }

    /**
     * Without a network, or without a current channel, the tracker is reset and nothing plays.
     * Otherwise the channel and its group (empty strings when there is no group) go to
     * PlaybackTracker, and the channel is played live or shifted as timeShiftPosition says.
     */
    public void reportChannelPlay(boolean networkCheck) {
        if (!NetworkUtils.isNetworkConnected(appContext)) {
            PlaybackTracker.reset();
            return;
        }

        Channel.PinDao channel = currentChannel;
        if (channel == null) {
            PlaybackTracker.reset();
            return;
        }
        String categoryName = currentGroup != null ? currentGroup.getGName() : "";
        String categoryId = currentGroup != null ? currentGroup.getGId() : "";
        PlaybackTracker.setChannelInfo(channel.getPName(), channel.getPid(), channel.getTagCode(), categoryName, categoryId, "", channel.getPType(), ChannelUtil.isSelfBuilt(channel), false);
        refreshPlayState();
    }

    /**
     * Full stop: playState 0, shift cleared and the player stopped, while the current channel
     * stays set.
     */
    public void resetPlayback() {
        playState = 0;
        playStartTime = 0;
        resetTimeShift();
        stopPlay();
    }


    @Override
    public void onPlayPaused() {
        playState = 2;
        if (playbackListener != null) playbackListener.onPaused();
    }

    /**
     * Plays a channel live. Null gives false; the same channel by equals also gives false unless
     * forceRefresh is set, which is consumed here. Listeners hear of the switch before playback
     * resets and currentChannel changes, so during onChannelSwitched and onPinChanged
     * currentChannel is still the old one. An offline channel becomes current but is not played,
     * and the result is false.
     */
    public final boolean switchToChannel(Channel.PinDao channel) {
        if (channel == null) {
            lastSwitchTime = 0;
            return false;
        }
        // Pending number entry is cleared for any non-null channel, even one that will not switch.
        NumberInputManager.getInstance().reset();

        boolean mustRefresh = forceRefresh;
        if (channel.equals(currentChannel) && !mustRefresh) {

            return false;
        }
        setForceRefresh(false);
        boolean useOfflinePage = OfflineManager.getInstance().isChannelOffline(channel);
        if (channelListener != null) channelListener.onChannelSwitched(channel, useOfflinePage);
        // the home shows the new channel's bill; an offline channel shows only its image
        if (stateListener != null) stateListener.onPinChanged(channel, useOfflinePage);

        resetPlayback();
        setCurrentChannel(channel);
        if (stateListener != null) stateListener.onPinAvailable(channel, useOfflinePage);
        if (useOfflinePage) {
            return false;
        } else {
            reportChannelPlay(true);
            return true;
        }
    }


    @Override
    public void onNextChannel() {
        zapChannel(true, null);
    }

    /**
     * moved (may be null) hears whether a new channel started.
     */
    public void zapChannel(boolean isNext, BoolCallback moved) {
        boolean switched = zapChannel(isNext);
        if (moved != null) moved.onEnabledChanged(switched);
    }

    /**
     * Moves one channel up or down within channelList, crossing into the next or previous
     * non-empty group at either end. Returns false without a current channel, within 500 ms of the
     * last accepted press, when no group can be resolved, or past the first or last group, which
     * also shows a toast.
     */
    public final boolean zapChannel(boolean isNext) {
        if (currentChannel == null) return false;

        long currentTime = System.currentTimeMillis();
        // Example: presses at 1,000 and 1,300 ms: the second is dropped and lastKeyTime stays
        // 1,000, so a third at 1,520 is accepted.
        if (currentTime - lastKeyTime < 500) return false;
        lastKeyTime = currentTime;

        int direction = isNext ? 1 : -1;
        // The user can swap the meaning of the channel up/down keys
        boolean invertKeys = AppConfig.getInstance().getBoolean("KEY_Turn_Key", false);
        if (invertKeys) {
            direction *= -1;
        }

        // A missing group or list is resolved from the current channel before moving.
        if (currentGroup == null || channelList == null || channelList.isEmpty()) {
            updateChannelGroup(currentChannel, currentGroup);
        }

        if (currentGroup == null || channelList == null) return false;

        ChannelManager channelManager = ChannelManager.getInstance();
        // An empty current group: next goes to the first channel of the next non-empty group,
        // previous to the last channel of the previous one.
        if (channelList.isEmpty()) {
            Channel.PinDao target = null;

            if (direction > 0) {
                Channel.PGroup nextGroup = channelManager.nextNonEmptyGroup(currentGroup);
                if (nextGroup == null) {
                    showToast("已经到最后了");
                    return false;
                }
                currentGroup = nextGroup;
                channelList = ChannelManager.getInstance().getPinsOf(currentGroup);
                target = channelList.get(0);
            } else {
                Channel.PGroup previousGroup = channelManager.previousNonEmptyGroup(currentGroup);
                if (previousGroup == null) {
                    showToast("已经是第一个了");
                    return false;
                }
                currentGroup = previousGroup;
                channelList = ChannelManager.getInstance().getPinsOf(currentGroup);
                target = channelList.get(channelList.size() - 1);
            }
            return this.switchToChannel(target);
        }

        // indexOf gives -1 when the current channel is not in the list, so next lands on index 0
        // and previous on -2, which moves to the previous group. Example: five channels with the
        // current at index 4: next gives 5, past the end, so the first channel of the next
        // non-empty group plays.
        int targetIndex = channelList.indexOf(currentChannel) + direction;
        Channel.PinDao target = null;
        if (targetIndex >= channelList.size()) {
            Channel.PGroup newGroup = channelManager.nextNonEmptyGroup(currentGroup);
            if (newGroup == null) {
                showToast("已经到最后了");
                return false;
            }
            currentGroup = newGroup;
            channelList = ChannelManager.getInstance().getPinsOf(currentGroup);
            target = channelList.get(0);
        } else if (targetIndex < 0) {
            Channel.PGroup newGroup = channelManager.previousNonEmptyGroup(currentGroup);
            if (newGroup == null) {
                showToast("已经是第一个了");
                return false;
            }
            currentGroup = newGroup;
            channelList = ChannelManager.getInstance().getPinsOf(currentGroup);
            target = channelList.get(channelList.size() - 1);
        } else {
            target = channelList.get(targetIndex);
        }
        return switchToChannel(target);
    }


    @Override
    public void stopPlay() {
        // Listeners hear of the stop before the player stops.
        if (playbackListener != null) playbackListener.onPlayerStopped();
        player.stopPlayback();
    }

    @Override
    public void onPlayBuffering() {
        playState = 1;
        if (playbackListener != null) playbackListener.onBuffering();
    }

    @Override
    public void onTimeShiftFailed() {

        String failedText = "播放回看失败，已为您返回直播！";
        try {
            playStartTime = 0;
            Resources resources = appContext.getResources();
            failedText = resources.getString(R.string.live_time_shift_play_failed);
        } catch (Exception e) {
            // ignored
        }
        showToast(failedText);
        if (stateListener != null) stateListener.onPlayFailed();
        resetTimeShift();
        reportChannelPlay(true);
        if (channelListener != null) channelListener.onTimeShiftFailed();
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onPlayStopped() {
        resetPlayback();
        if (exitListener != null) exitListener.onStopped();
        if (stateListener != null) stateListener.onPlayStopped();
    }

    @Override
    public void onPositionChanged(long timeSeconds) {

    }

    @Override
    public void onResumeLive() {
        if (exitListener != null) exitListener.onResumeLive();
    }

    /**
     * Empties the container and fills it with the video view; keep-screen-on is set even when no
     * container is given.
     */
    public void attachView(ViewGroup parentView) {
        if (parentView != null) {
            parentView.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            parentView.addView(videoView.getView(), layoutParams);
        }
        videoView.getView().setKeepScreenOn(true);
    }


    /**
     * Requires currentChannel to be non-null. Tracking parameters are pushed to the plugin before
     * the play call, and "空" stands in for a missing group. A channel that needs sign-in is not
     * played while the user is signed out: the last stream stops and the home is asked for the login view instead.
     */
    public final void playCurrentChannel() {
        Channel.PinDao pinDao = currentChannel;
        if (ChannelUtil.needsLogin(pinDao) && !CacheConfig.getInstance().isLoggedIn()) {
            stopPlay();
            if (callback != null) callback.onLoginRequested();
            return;
        }
        HashMap<String, String> trackParams = new HashMap<>();

        trackParams.put("channelNum", String.valueOf(pinDao.getPNumber()));
        trackParams.put("channelName", pinDao.getPName());

        trackParams.put("categoryName", currentGroup == null ? "空" : currentGroup.getGName());
        trackParams.put("categoryId", currentGroup == null ? "空" : currentGroup.getGId());
        trackParams.put("categoryType", currentGroup == null ? "空" : currentGroup.getTagCode());

        trackParams.put("channelTag", pinDao.getTagCode());
        trackParams.put("channelArea", pinDao.getArea());
        // Passes on how and from where the play was started, as PlaybackTracker recorded it.
        trackParams.put("startModel", String.valueOf(PlaybackTracker.getChannelCode()));
        trackParams.put("startType", PlaybackTracker.getChannelFrom());
        PluginManager.setTrackParams(trackParams);

        String key = pinDao.getPid();
        if (playbackListener != null) playbackListener.onPlayStart();
        if (stateListener != null) stateListener.onPlayStarted();

        // A positive shift plays time-shifted from that position; otherwise the shift is cleared
        // again and the channel plays live, its result only logged.
        if (timeShiftPosition > 0) {
            PluginManager.playTsChannel(key, timeShiftPosition);
        } else {
            resetTimeShift();
            Log.i("LivePlayController", "PluginManager playChannel: " + key + ",result:" + PluginManager.playChannel(key));
        }
    }

    /**
     * changed compares by reference, so an equal but distinct object counts as a change. The
     * static lastPlayedChannel is updated and streamInvalid cleared; the result is always true.
     */
    public boolean setCurrentChannel(Channel.PinDao channel) {
        boolean changed = channel != currentChannel;
        currentChannel = channel;
        lastPlayedChannel = channel;
        streamInvalid = false;
        if (channelListener != null) channelListener.onChannelChanged(channel, changed);
        if (stateListener != null) stateListener.onChannelChanged();
        return true;
    }


    /**
     * A channel not in the list, or no list, gives 0 rather than -1.
     */
    public int updateChannelIndex() {
        channelIndex = channelList == null ? -1 : channelList.indexOf(currentChannel);
        if (channelIndex < 0) channelIndex = 0;
        return channelIndex;
    }

    public Channel.PGroup getCurrentGroup() {
        return currentGroup;
    }

    @Override
    public void onStateChanged(int state, boolean flag, boolean extraFlag) {
    }

    @Override
    public void onLoadResult(boolean success, String message) {
    }

    @Override
    public void onRenderStart() {
    }

    @Override
    public void onTrackEvent(Map<String, String> params) {
    }

    @Override
    public void onSourceChanged(boolean flag, boolean extraFlag, String message) {
    }

    @Override
    public void onTrackEventAt(Map<String, String> params, long time) {
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    public void bindListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void bindCallback(Callback callback) {
        this.callback = callback;
    }

    /** The channel's own group in the channel list, whichever group it was played from. */
    public Channel.PGroup getDefaultGroup() {
        return currentChannel == null ? null : ChannelManager.getInstance().findGroupOfPin(currentChannel);
    }

    public Channel.PGroup getMarkedGroup() {
        return markedGroup;
    }

    /**
     * True when the last playChannelInGroup call gave a group; nothing in this class clears
     * markedGroup otherwise.
     */
    public boolean isRecommendEnabled() {
        return markedGroup != null;
    }

    /** The player's settings are locked while the home screen blocks playback (VIP background, invalid stream). */
    public boolean isLocked() {
        return callback != null && callback.isBlockingOverlay();
    }

    public boolean isStreamInvalid() {
        return streamInvalid;
    }

    public void setAudioMuted(boolean muted) {
        player.setMuted(muted);
    }

    public void showDefaultUi() {
        if (callback != null) callback.onClearBackgrounds();
    }

    /** Plays the current channel again, at its time-shift position if it has one. */
    public void replay() {
        reportChannelPlay(true);
    }

    /**
     * Stores the new activity, clears the home's backgrounds and plays the current channel again.
     */
    public void onLoggedIn(Activity activity) {
        this.activity = activity;
        showDefaultUi();
        replay();
    }

    /** Plays a channel by id, from any group; a positive ts (epoch ms) plays it time-shifted from there. */
    public void playSpecial(String id, long ts) {
        // An unknown id gives null, which playChannelAt ignores and switchChannel turns into a
        // switch that returns false.
        Channel.PinDao channel = ChannelManager.getInstance().findPinByPid(id);
        if (ts > 0) {
            playChannelAt(channel, ts);
        } else {
            switchChannel(channel);
        }
    }

    @Override
    public void showPayInfo() {
        if (callback != null) callback.onVipChanged();
    }

    @Override
    public void setIsHighStream(int rateType, boolean isOK, boolean isMethod) {
    }

    @Override
    public void setHasVipStream(boolean force, String serverService) {
        // Only a forced VIP stream notifies the home.
        if (force && callback != null) callback.onVipChanged();
    }

    @Override
    public void setHasVipStream(boolean isFullVip, boolean isVerticalVip, String showMessage) {
        // Only shows the message; showToast drops an empty one.
        showToast(showMessage);
    }

    @Override
    public void onNextProgram(Map<String, String> program, long programEndTime) {
    }

    @Override
    public void onPlayDefaultStreams(Map<String, String> channelStreams) {
    }

    /**
     * Each of the three stream failures sets streamInvalid, which onPrepared or setCurrentChannel
     * clears, and sends its own signal to the state listener: invalid sends onStreamMessage,
     * unobtainable onStreamClosed, limited onStreamStart.
     */
    @Override
    public void onStreamInvalid() {
        streamInvalid = true;
        if (stateListener != null) stateListener.onStreamMessage();
    }

    @Override
    public void onObtainStreamsFail() {
        streamInvalid = true;
        if (stateListener != null) stateListener.onStreamClosed();
    }

    @Override
    public void onStreamLimited() {
        streamInvalid = true;
        if (stateListener != null) stateListener.onStreamStart();
    }

    @Override
    public void onBufferEnd() {
        playState = 2;
        if (stateListener != null) stateListener.onPinLoaded(currentChannel);
        if (stateListener != null) stateListener.onPlayStopped();
    }

    @Override
    public void onNegativeChangeStream(int channel) {
    }

    /** What the home screen shows for the playing channel. */
    public interface StateListener {
        /** A play request went out: loading begins. */
        void onPlayStarted();

        /** The stream plays, or the player stopped: loading ends. */
        void onPlayStopped();

        void onPlayFailed();

        void onStreamStart();

        void onStreamMessage();

        void onStreamDismissed();

        void onStreamPause();

        void onStreamClosed();

        void onPinLoaded(Channel.PinDao pin);

        void onPinChanged(Channel.PinDao pin, boolean imageOnly);

        void onPinAvailable(Channel.PinDao pin, boolean isInvalid);

        void onChannelChanged();
    }

    /** What the controller asks of the home screen. */
    public interface Callback {
        void onNumberPressed(int key);

        void onVipChanged();

        void onUserActivity();

        void onLoginRequired();

        /**
         * Sent by playCurrentChannel when a channel needs sign-in and the user is signed out.
         */
        void onLoginRequested();

        void onClearBackgrounds();

        boolean isBlockingOverlay();
    }

    /**
     * Events about channel choice and time shift, sent only while a listener is set.
     */
    public interface ChannelListener {
        /**
         * changed is true when the channel object differs by reference from the previous one.
         */
        void onChannelChanged(Channel.PinDao channel, boolean changed);

        void onTimeShiftFailed();

        void onChannelSwitched(Channel.PinDao channel, boolean offline);

        void onProgress(int percent);

        void onChannelSelected(Channel.PinDao channel);
    }

    /**
     * Player lifecycle events: a play request starting, buffering, prepared, paused and stopped.
     */
    public interface PlaybackListener {
        void onPrepared();

        void onPlayerStopped();

        void onPlayStart();

        void onBuffering();

        void onPaused();
    }

    /**
     * Exit-related events: the player stopped, live resumed from the host, or a return to live.
     */
    public interface ExitListener {
        void onStopped();

        void onResumeLive();

        void onSwitchToLive();
    }
}
