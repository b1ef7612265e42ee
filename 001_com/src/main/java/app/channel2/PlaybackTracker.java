/*
 * Tracks one channel play at a time in static fields and reports it as analytics events when the
 * next switch happens. A switch calls switchChannel, which first flushes the previous play through
 * finishPlay, uploadStats and reset, then records the switch origin and time. setChannelInfo then
 * fills in the new channel, addStream logs each stream tried, and onPlaySuccess marks success and
 * the start time. Values passed to setPlayState and held in pendingPrevChannel stay pending until
 * reset promotes them to playState and prevChannel.
 */
package app.channel2;

import android.os.SystemClock;
import android.text.TextUtils;

import api.live.Channel;

import app.AppConstants;
import app.config.AppConfig;

import com.norrovex.base.data.DataUploader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaybackTracker {
    public static boolean channelRecorded;
    public static boolean channelLocked;
    /**
     * Set only by setChannelInfo; reset leaves it in place, so it keeps the last channel's type
     * until the next setChannelInfo.
     */
    public static String channelType = "";
    public static String prevChannel = "";
    /**
     * Outcome label of the play finished most recently: reset copies it from pendingPlayState, so
     * it lags one play behind the pending value.
     */
    public static String playState = "没有起播";
    /**
     * Origin of the switch like channelFrom, except that switchChannel does not overwrite it for
     * "频道刷新" or "回看失败返回直播", and reset does not clear it, so it keeps the origin from before such a
     * refresh.
     */
    public static String channelSource = "";
    /**
     * Origin label of the current play; reset puts back "未知", and getFromCode may rewrite it to
     * "启动频道列表".
     */
    public static String channelFrom = "未知";
    public static int channelCode = 0;
    public static String channelName = "";
    public static String channelId = "";
    public static String channelTag = "";
    public static String channelGroupName = "";
    public static String channelGroupId = "";
    public static String channelPage = "";
    /**
     * Staged during a play and promoted to prevChannel and playState by reset, which then restores
     * their defaults.
     */
    public static String pendingPrevChannel = "";
    public static String pendingPlayState = "没有起播";
    /**
     * Cleared by switchChannel; when set, finishPlay reads the server time before uploading.
     */
    public static boolean checkPending = false;
    /**
     * Timestamps use -1 for unset; reset restores -1, and uploadStats only computes a duration
     * when playStartUptime is at least 0.
     */
    public static long switchServerTime = -1;
    public static long switchUptime = -1;
    public static long playStartUptime = -1;
    public static long playStartServerTime = -1;
    public static boolean playSucceeded = false;
    /**
     * One record per addStream call since the last reset, in call order; uploadStats sends them
     * all as streamInfo.
     */
    public static final List<StreamRecord> streamRecords = new LinkedList<>();
    /**
     * Last record added, the one onPlaySuccess marks as successful; null after reset.
     */
    public static StreamRecord currentStream = null;
    public static String extraInfo = "";
    public static long timeoutUptime = -1;
    public static String extraTag = "";
    /**
     * When true, getFromCode relabels the "频道列表" origin as "启动频道列表".
     */
    public static boolean channelListLoaded = false;

    /**
     * One stream attempt of the current play, with the decoder type used and whether it reached
     * playback.
     */
    public static class StreamRecord {
        public String streamId;
        public int decodeType;
        public boolean success = false;

        public StreamRecord(String streamId, int decodeType) {
            this.streamId = streamId;
            this.decodeType = decodeType;
        }

        /**
         * Builds the streamInfo entry; a failing put is swallowed, leaving a partly filled object.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("streamId", streamId);
                // Decoder types 0, 1 and 2 get their own label; any other value, for example 3 or
                // -1, falls to "智能解码".
                switch (decodeType) {
                    case 0:
                        json.put("decode", "系统解码");
                        break;
                    case 1:
                        json.put("decode", "IJK硬解");
                        break;
                    case 2:
                        json.put("decode", "IJK软解");
                        break;
                    default:
                        json.put("decode", "智能解码");
                }
                json.put("play", success ? "成功" : "失败");
            } catch (Exception e) {
            }
            return json;
        }
    }

    /**
     * Replaces currentStream, so a later onPlaySuccess marks only this newest attempt.
     */
    public static void addStream(String streamId, int decodeType) {
        currentStream = new StreamRecord(streamId, decodeType);
        streamRecords.add(currentStream);
    }

    /**
     * Null, or a number outside 0 to 4, gives an empty label.
     */
    public static String getChannelTypeName(Channel.PType type) {
        if (type == null) {
            return "";
        }
        switch (type.getNumber()) {
            case 0:
                return "央视";
            case 1:
                return "卫视";
            case 2:
                return "地方台";
            case 3:
                return "购物台";
            case 4:
                return "轮播";
            default:
                return "";
        }
    }

    public static String getChannelFrom() {
        return channelFrom;
    }

    public static int getChannelCode() {
        return channelCode;
    }

    /**
     * Maps an origin label to the numeric code sent with a play; null or empty gives 0, and so
     * does any label not listed.
     */
    public static int getFromCode(String from) {
        if (TextUtils.isEmpty(from)) {
            return 0;
        }
        // Side effect: with the channel list loaded, both the returned code and channelFrom switch
        // to "启动频道列表", so a switch from "频道列表" gives 52 instead of 11.
        if ("频道列表".equals(from) && channelListLoaded) {
            channelFrom = "启动频道列表";
            from = channelFrom;
        }
        // Prefix checks come before the exact switch, so any label beginning "广告推荐频道" gives 24 and
        // any beginning "惊喜模式分类:" gives 51, whatever follows.
        if (!TextUtils.isEmpty(from) && from.startsWith("广告推荐频道")) {
            return 24;
        }
        if (!TextUtils.isEmpty(from) && from.startsWith("惊喜模式分类:")) {
            return 51;
        }
        // Exact labels only; any other spelling falls to the default 0.
        switch (from) {
            case "开机进入":
                return 1;
            case "上下键":
                return 2;
            case "数字键":
                return 3;
            case "下线推荐频道":
                return 4;
            case "下线指定频道":
                return 6;
            case "下线下一个":
                return 5;
            case "语音上下键":
                return 7;
            case "语音数字":
                return 8;
            case "语音id":
                return 9;
            case "语音名称":
                return 10;
            case "频道列表":
                return 11;
            case "启动频道列表":
                return 52;
            case "自建清理":
                return 12;
            case "自建刷新":
                return 13;
            case "流量提示":
                return 14;
            case "网络断开":
                return 15;
            case "频道刷新":
                return 16;
            case "退出推荐":
                return 17;
            case "时移":
                return 18;
            case "回看":
                return 19;
            case "抢先看":
                return 20;
            case "频道播放失败换台":
                return 21;
            case "投屏下一个":
                return 22;
            case "专享解锁下一个":
                return 23;
            case "专题页":
                return 36;
            case "退出页":
                return 37;
            case "简单模式":
                return 38;
            case "广告":
                return 39;
            case "我的-付费内容":
                return 46;
            case "回看返回直播":
                return 28;
            case "广告推荐频道":
                return 24;
            case "搜索无结果推荐":
                return 45;
            case "收藏":
                return 41;
            case "取消收藏":
                return 26;
            case "购物任务":
                return 27;
            case "高能片段":
                return 40;
            case "源失效推荐播放":
                return 31;
            case "频道推荐播放":
                return 32;
            case "搜索历史":
                return 45;
            case "回看失败返回直播":
                return 29;
            case "轮播推荐播放":
                return 30;
            case "投屏解锁成功":
                return 25;
            case "搜索推荐":
                return 35;
            case "搜索结果":
                return 34;
            case "续看提醒":
                return 44;
            case "新右键运营位推荐":
                return 56;
            case "信息流广告":
                return 61;
            case "右下角广告":
                return 60;
            case "开机广告":
                return 62;
            case "屏显":
                return 59;
            case "新惊喜模式直播位":
                return 58;
            case "新惊喜模式运营位":
                return 57;
            case "弹窗广告":
                return 103;
            case "提示框架":
                return 53;
            case "网页跳转":
                return 54;
            case "支付跳转":
                return 55;
            case "手势上下键":
                return 102;
            case "新个人中心-历史":
                return 65;
            case "新个人中心-收藏":
                return 66;
            case "新个人中心-预约":
                return 64;
            case "个人中心-内容推荐":
                return 43;
            case "个人中心大数据推荐":
                return 63;
            case "个人中心-历史记录":
                return 42;
            case "惊喜模式运营位":
                return 49;
            case "惊喜模式大数据推荐":
                return 50;
            case "惊喜模式banner":
                return 48;
            case "惊喜模式固定频道列表":
                return 47;
            case "节目单-回看":
                return 102;
            case "节目单-直播":
                return 101;
            default:
                return 0;
        }
    }

    /**
     * An empty list gives an empty array; if converting throws, the entries already added are
     * kept.
     */
    public static JSONArray getStreamsJson() {
        JSONArray arr = new JSONArray();
        if (streamRecords.isEmpty()) {
            return arr;
        }
        try {
            int i = 0;
            while (i < streamRecords.size()) {
                arr.put(streamRecords.get(i).toJson());
                i++;
            }
        } catch (Exception e) {
        }
        return arr;
    }

    /**
     * Must run before setChannelInfo for the new channel: its finishPlay flushes and resets the
     * old play, and would otherwise upload and wipe the new channel's fields.
     */
    public static void switchChannel(String fromWhere) {
        finishPlay();
        channelFrom = fromWhere;
        // Refreshes keep the previous channelSource so the refresh does not replace the real
        // origin.
        if (!TextUtils.equals(fromWhere, "频道刷新") && !TextUtils.equals(fromWhere, "回看失败返回直播")) {
            channelSource = fromWhere;
        }
        // Runs after channelFrom is set, because getFromCode may overwrite channelFrom when the
        // channel list is loaded.
        channelCode = getFromCode(fromWhere);
        // Switch moment on both the server clock and the uptime clock.
        switchServerTime = AppConfig.getInstance().getServerTime();
        switchUptime = SystemClock.uptimeMillis();
        checkPending = false;
    }

    /**
     * Only staged; the value becomes playState when reset runs at the end of this play.
     */
    public static void setPlayState(String playStateName) {
        pendingPlayState = playStateName;
    }

    /**
     * May be called many times per play: each call marks the current stream, but only the first,
     * while playStartUptime is still -1, stamps the start times.
     */
    public static void onPlaySuccess() {
        if (currentStream != null) {
            currentStream.success = true;
        }
        if (playStartUptime > 0) {
            return;
        }
        playSucceeded = true;
        setPlayState( "播放成功");
        playStartUptime = SystemClock.uptimeMillis();
        playStartServerTime = AppConfig.getInstance().getServerTime();
    }

    /**
     * Call after switchChannel, since reset clears these fields; channelType is derived from
     * pType, and channelLocked is not cleared by reset.
     */
    public static void setChannelInfo(String name, String id, String tag, String groupName, String groupId, String pageName, Channel.PType pType, boolean isRecord, boolean isLocked) {
        channelName = name;
        channelId = id;
        channelTag = tag;
        channelGroupName = groupName;
        channelGroupId = groupId;
        channelPage = pageName;
        channelType = getChannelTypeName(pType);
        channelRecorded = isRecord;
        channelLocked = isLocked;
    }

    /**
     * Does nothing while channelId is empty, so no stats are sent and no reset happens before a
     * channel has been set.
     */
    public static void finishPlay() {
        if (!TextUtils.isEmpty(channelId)) {
            if (checkPending) {
                AppConfig.getInstance().getServerTime();
            }
            // Upload failures are caught so that reset still runs for the next play.
            try {
                uploadStats();
            } catch (Exception e) {
                e.printStackTrace();
            }
            reset();
        }
    }

    /**
     * Clears per-play state after promoting the pending play state and previous channel;
     * channelType, channelSource, channelLocked, checkPending and the extra fields are left as
     * they are.
     */
    public static void reset() {
        streamRecords.clear();
        currentStream = null;
        playState = pendingPlayState;
        prevChannel = pendingPrevChannel;
        channelFrom = "未知";
        channelCode = 0;
        channelName = "";
        channelId = "";
        channelTag = "";
        channelGroupName = "";
        channelGroupId = "";
        pendingPrevChannel = "";
        channelPage = "";
        switchServerTime = -1;
        switchUptime = -1;
        playStartUptime = -1;
        playStartServerTime = -1;
        channelRecorded = false;
        pendingPlayState = "没有起播";
        playSucceeded = false;
    }

    /**
     * Attempts up to two events for the play being finished: tv_effective_play when it played long
     * enough, and tv_ergodic_play every time.
     */
    public static void uploadStats() {
        AppConfig.getInstance().getServerTime();
        long stopUptime = SystemClock.uptimeMillis();
        JSONArray streams = getStreamsJson();
        // A play that never succeeded keeps playStartUptime at -1 and skips the effective event.
        if (playStartUptime >= 0) {
            // Integer division gives whole seconds: start 5000 ms and stop 14999 ms gives 9, not
            // counted; stop 15000 ms gives 10, counted.
            long duration = (stopUptime - playStartUptime) / 1000;
            // Only plays lasting at least 10 seconds count as effective
            if (duration >= 10) {
                try {
                    if (TextUtils.isEmpty(channelFrom)) {
                        channelFrom = "未知";
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("channel_from", channelFrom);
                    params.put("channelType", channelType);
                    params.put("channelTag", channelTag);
                    params.put("channelId", channelId);
                    params.put("channelName", channelName);
                    params.put("channelgroupId", channelGroupId);
                    params.put("channelgroupName", channelGroupName);
                    params.put("playTime", duration);
                    params.put("streamInfo", streams);
                    DataUploader.uploadUm(AppConstants.context, "tv_effective_play", params);
                } catch (Exception e) {
                }
            }
        }
        // Sent whether or not the play succeeded; isSuccess carries "是" or "否" from playSucceeded,
        // and Throwable is caught so nothing escapes to finishPlay.
        try {
            Map<String, Object> ergodicParams = new HashMap<>();
            ergodicParams.put("channel_from", channelFrom);
            ergodicParams.put("channelType", channelType);
            ergodicParams.put("channelTag", channelTag);
            ergodicParams.put("channelId", channelId);
            ergodicParams.put("channelName", channelName);
            ergodicParams.put("channelgroupId", channelGroupId);
            ergodicParams.put("channelgroupName", channelGroupName);
            ergodicParams.put("isSuccess", playSucceeded ? "是" : "否");
            ergodicParams.put("streamInfo", streams);
            DataUploader.uploadUm(AppConstants.context, "tv_ergodic_play", ergodicParams);
        } catch (Throwable th) {
        }
    }
}
