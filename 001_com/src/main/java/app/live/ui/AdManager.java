/*
 * Loads a list of pop-up ads and a start channel id over HTTP when the singleton is created, then,
 * each time a channel plays, picks at most one ad for it and shows it as a dialog after that ad's
 * delay. showAd filters the list through isAdShowable and through each ad's channel and type
 * targeting, which the ad's isRev flag inverts. It then takes the first ad whose impression count
 * in popCounts is below its nub limit. Two handler tasks carry the timing: the show task opens the
 * chosen dialog, and the poll task reruns showAd for the last played channel when a dialog already
 * on top forces a retry. cancelAds drops both tasks and each new schedule goes through it, so at
 * most one of each is pending.
 */
package app.live.ui;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import api.live.Advertisement.Ad;
import api.live.Advertisement.AdList;
import api.live.Advertisement.Pos;
import api.live.Advertisement.PosType;
import api.live.Channel.PinDao;

import c.g.a.ad.AdDialogFragment;
import callbacks.PlayerEventListener;
import app.config.AppConfig;
import app.channel.ChannelUtil;
import c.g.a.fragment.DialogCache;
import net.ellazo.ApiConfig;
import net.ellazo.HttpClient;
import net.ellazo.ProtoCodec;
import live.player.controller.LivePlayController;

import com.alravo.core.utils.GsonHelper;
import com.norrovex.base.entity.StartChannelResp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class AdManager {

    private static AdManager instance;

    /**
     * Times each ad code has been shown, kept only in memory; showAd compares it with the ad's nub
     * limit.
     */
    private Map<String, Integer> popCounts;
    /**
     * Replaced as a whole by setAds when the request finishes; until then it is empty and showAd
     * returns without showing anything.
     */
    private List<Ad> adList;
    /**
     * Set by showAd once its checks pass; scheduleAd and the poll task do nothing while it is
     * null.
     */
    private FragmentManager fragmentManager = null;
    /**
     * Nulled by cancelAds so the getter builds a new task next time.
     */
    private Runnable pollTask = null;
    private Runnable showTask = null;
    private PlayerEventListener listener;

    private AdManager(Context context) {
        this.popCounts = new HashMap<>();
        this.adList = new ArrayList<>();

        // Both requests run asynchronously, so the constructor returns before the ad list or the
        // start channel is filled.
        loadPopAds();
        loadStartChannel();
    }

    /**
     * Only the first call builds the instance and starts the requests; later calls return it
     * whatever context they pass.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Also dismisses any ad dialog, so every reschedule closes an ad that is still open.
     */
    public void cancelAds () {
        if (null != pollTask) {
            AppRuntime.getInstance().getHandler().removeCallbacks(pollTask);
            pollTask = null;
        }
        if (null != showTask) {
            AppRuntime.getInstance().getHandler().removeCallbacks(showTask);
            showTask = null;
        }

        DialogCache.dismiss(AdDialogFragment.TAG);
    }

    private Runnable getPollTask () {
        if (pollTask == null) {
            pollTask = new AdPollTask();
        }
        return pollTask;
    }

    private class AdPollTask implements Runnable {
        @Override
        public void run () {
            // Uses LivePlayController.lastPlayedChannel as read at run time, so a retry targets
            // the channel playing then, not the one showing when it was scheduled.
            if (getFragmentManager() == null) return;
            showAd(getFragmentManager(), LivePlayController.lastPlayedChannel);
        }
    }

    /**
     * A still-pending task is returned with its own ad; showAd always cancels first, so on that
     * path a new task is built from the arguments.
     */
    private Runnable getShowTask (Ad ad, FragmentManager fragmentManager) {
        if (showTask == null) {
            showTask = new AdShowTask(ad, fragmentManager);
        }
        return showTask;
    }

    private class AdShowTask implements Runnable {
        private Ad ad;
        private FragmentManager fragmentManager;
        public AdShowTask (Ad ad, FragmentManager fragmentManager) {
            this.ad = ad;
            this.fragmentManager = fragmentManager;
        }
        @Override
        public void run () {
            // Cleared first so a later getShowTask builds a fresh task even if this one returns
            // early.
            showTask = null;
            try {
                log("展示广告——1");
                if (null != ad && null != fragmentManager) {
                    if (DialogCache.showTop()) {
                        // Another dialog is on top, so the whole selection reruns after the ad's
                        // interval, at least 5 seconds: an interval of 3 waits 5 s, one of 12
                        // waits 12 s.
                        int delay = ad.getInterval();
                        if (delay < 5) {
                            delay = 5;
                        }
                        scheduleAd(delay);
                        log("showAd 正在展示弹窗2，延迟: " + delay);
                        return;
                    }
                    log("展示广告——2: " + ad.getName());
                    DialogCache.show(new AdDialogFragment(ad), fragmentManager, AdDialogFragment.TAG);
                    // Counted only when the dialog is actually shown, not when the ad was chosen.
                    recordImpression(ad);
                    if (listener != null) listener.onAdShown(ad);
                }
            } catch (Exception e) {}
        }
    }

    private FragmentManager getFragmentManager () {
        return fragmentManager;
    }

    public void dismissAd() {
        DialogCache.dismiss(AdDialogFragment.TAG);
    }

    public static void log (String msg) {
    }

    /**
     * Cleared before the check, so a failed, unparsable or empty response leaves an empty list
     * rather than the previous ads.
     */
    private void setAds(AdList adList) {
        this.adList.clear();
        if (adList == null
                || adList.getListList() == null
                || adList.getListList().isEmpty()) return;
        this.adList.addAll(adList.getListList());
    }

    public void loadPopAds() {
        ApiConfig apiConfig = ApiConfig.getInstance();
        HttpClient.enqueue(apiConfig.buildAdRequest("pop"), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Call call, Response response) {
                AdList adList = null;
                try {
                    // A parse failure leaves adList null, which setAds turns into an empty list.
                    adList = ProtoCodec.parseResponse(AdList.class, response.body().bytes());
                } catch (Exception e) {
                }
                setAds(adList);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                setAds(null);
            }
        });
    }

    /** The ad shown at start-up, whose jump may choose the first channel; set by the splash when it shows one. */
    public Ad startupAd;

    public Ad getStartupAd() {
        return startupAd;
    }

    /**
     * Stays empty until the response arrives, then holds the first id of its data array; a failed
     * request, malformed body or empty array leaves the old value because the exception is caught.
     */
    public static String startChannelId = "";
    private void loadStartChannel() {
        ApiConfig apiConfig = ApiConfig.getInstance();
        HttpClient.enqueue(apiConfig.buildStartCnRequest(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Call call, Response response) {
                try {
                    String startId = GsonHelper.instance.fromJson(response.body().string(), StartChannelResp.class).getData()[0];
                    startChannelId = startId;
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {}
        });
    }

    /**
     * Takes seconds, so 5 becomes 5000 ms. Cancels first, which also closes an open ad dialog,
     * then reruns showAd through the poll task.
     */
    public void scheduleAd (int delay) {
        if (getFragmentManager() == null) return;
        cancelAds();
        AppRuntime.getInstance().getHandler().postDelayed(getPollTask(), delay * 1000L);
    }

    /**
     * A missing or null count starts at 0, so the first show stores 1; ads without a code are not
     * counted.
     */
    public void recordImpression(Ad ad) {
        try {
            if (null != ad && !TextUtils.isEmpty(ad.getCode())) {
                String adCode = ad.getCode();
                Integer adPopCount = null;
                if (popCounts.containsKey(adCode)) {
                    adPopCount = popCounts.get(adCode);
                }
                if (null == adPopCount) adPopCount = 0;
                adPopCount++;
                popCounts.put(adCode, adPopCount);
            }
        } catch (Exception e) {}
    }

    /**
     * Checks run in order and the first failure returns false.
     */
    public static boolean isAdShowable(Ad ad) {
        if (null == ad || TextUtils.isEmpty(ad.getCode())) {
            return false;
        }

        // Divided by 1000 to compare with the ad's start and end times; both bounds are inclusive,
        // so a time equal to the end time still passes.
        long now =  AppConfig.getInstance().getServerTime() / 1000;
        if (ad.getStartTime() > now || ad.getEndTime() < now) {
            log(ad.getName() + ": 时间失效: " + now + ", [" + ad.getStartTime() + ", " + ad.getEndTime() + "]");
            return false;
        }
        // Width, height, duration and nub must all be positive and the url non-empty.
        if (ad.getWide() <= 0 || ad.getHigh() <= 0 || TextUtils.isEmpty(ad.getUrl()) || ad.getDuration() <= 0 || ad.getNub() <= 0 || ad.getPos() == null) {
            log(ad.getName() + ": " + String.format("其他失效宽: %s, 高: %s, 地址: %s, 展示时长: %s, 展示次数: %s", ad.getWide(), ad.getHigh(), ad.getUrl(), ad.getDuration(), ad.getNub()));
            if (ad.getPos() == null) {
                log(ad.getName() + ": 没有pos数据");
            }
            return false;
        }

        Pos pos = ad.getPos();
        // The position is accepted only if its enum number lies between Center and DownRight
        // inclusive.
        if (pos.getPos().getNumber() < PosType.Center.getNumber() || pos.getPos().getNumber() > PosType.DownRight.getNumber()) {
            log(ad.getName() + ": pos数据有误");
            return false;
        }
        // A forward ad needs a channel or type target; a reversed ad may have none, and then
        // showAd keeps it on every channel.
        if (!pos.getIsRev() && (pos.getPindaosList() == null || pos.getPindaosList().isEmpty()) && (pos.getPtypeList() == null || pos.getPtypeList().isEmpty())) {
            log(ad.getName() + ": 正向投放，但是没有频道数据，且没有标签数据");
            return false;
        }

        List<String> timeRages = pos.getTimesList();
        boolean inTimeRage = false;
        if (null == timeRages || timeRages.isEmpty()) {
            log(ad.getName() + ": 投放时间区间为空");
            return false;
        }

        // Each entry is "start,end"; an entry without a comma throws on the second index and is
        // skipped, like any failed range check. The first matching range ends the scan.
        for (String str : timeRages) {
            try {
                String[] rage = str.split(",");
                if(ServerClock.isInTimeRange(rage[0], rage[1])){
                    inTimeRage = true;
                    break;
                }
            } catch (Exception e) {
            }
        }

        // A reversed ad is showable only when the time lies in none of its ranges.
        if (pos.getIsRev()) {
            if (inTimeRage) {
                log(ad.getName() + "反向: 投放时间区间未命中");
            }
            return !inTimeRage;
        }

        if (!inTimeRage) {
            log(ad.getName() + "正向: 投放时间区间未命中");
        }
        return inTimeRage;
    }



    /**
     * The home screen starts the pop-ad schedule for each channel it plays; the listener is told
     * of each ad shown.
     */
    public void startUpdates(FragmentManager fragmentManager, PinDao pinDao, PlayerEventListener listener) {
        // The listener stays set for later shows started by the poll task.
        this.listener = listener;
        showAd(fragmentManager, pinDao);
    }

    /**
     * Cancels and dismisses first, so each call restarts the cycle even when it then returns
     * early.
     */
    public void showAd(FragmentManager fragmentManager, PinDao pinDao) {
        cancelAds();
        dismissAd();

        log("showAd start1");

        if (null == fragmentManager || null == pinDao || adList.isEmpty()) return;


        log("showAd start2");


        // Stored only after the guards, so a null channel or an empty list leaves the previous
        // manager in place.
        this.fragmentManager = fragmentManager;

        List<Ad> processedAdList = new ArrayList<>();

        for (Ad ad : adList) {
            if (!isAdShowable(ad)) {
                log(ad.getName() + ": " + ad.getCode() + ": 失效");
                continue;
            }
            Pos pos = ad.getPos();
            if (null == pos) {
                log(ad.getName() + ": 无pos信息，不展示");
                continue;
            }

            boolean postHit = false;

            boolean typeHit = ChannelUtil.matchesTypes(pos.getPtypeList(), pinDao);

            List<String> channelList = pos.getPindaosList();
            boolean listHit = false;
            if (null != channelList) {
                // Channels match by pid, types through ChannelUtil. A hit on either counts.
                listHit = channelList.contains(pinDao.getPid());
            }

            // Example: a forward ad targeting pid A is kept on A and dropped elsewhere; a reversed
            // ad targeting A is dropped on A and kept on every other channel.
            postHit = typeHit || listHit;
            if (pos.getIsRev()) {
                if (postHit) {
                    log(ad.getName() + ": 反向且命中，不展示");
                    continue;
                }
            } else {
                if (!postHit) {
                    log(ad.getName() + ": 正向且未命中，不展示");
                    continue;
                }
            }

            processedAdList.add(ad);
        }

        if (processedAdList.isEmpty()) {
            log(": 无有效广告，不展示");
            return;
        }

        StringBuilder adNames = new StringBuilder();
        adNames.append("广告加载逻辑开始，频道：" + pinDao.getPName()  + ", " + pinDao.getPid());

        for (Ad ad : processedAdList) {
            adNames.append("\n").append(ad.getName());
        }
        log(adNames.toString() + ", " + popCounts.toString());

        Ad postAd = null;

        // 尝试按照获取到的顺序展示一个
        for (Ad ad : processedAdList) {
            if (ad.getNub() <= 0) continue;
            // 该广告已经展示过了
            if (popCounts.containsKey(ad.getCode())) {
                Integer adCount = popCounts.get(ad.getCode());
                if (adCount == null) adCount = 0;
                // Example: with nub 3, an ad shown 3 times is skipped and one shown 2 times is
                // chosen; an ad never shown is chosen at once below, so the first ad in server
                // order that is under its limit wins.
                if (adCount >= ad.getNub()) continue;
                log("命中1: " + ad.getName());
                postAd = ad;
                break;
            }
            log("命中2: " + ad.getName());
            postAd = ad;
            break;
        }

        // 需要重置未命中的广告
        if (postAd == null) {
            log("未命中1，清理数据");
            // 重置该广告
            for (Ad ad : processedAdList) {
                if (ad.getIsRepeat()) {
                    popCounts.put(ad.getCode(), 0);
                }
                if (postAd == null && ad.getIsRepeat()) {
                    log("命中5: " + ad.getName());
                    postAd = ad;
                }
            }
        }

        // 还是没命中，说明这次不用展示广告
        if (postAd == null) {
            // With no repeatable ad nothing is shown and no retry is scheduled; the next showAd
            // call tries again.
            log("未命中2，中断");
            return;
        }

        if (DialogCache.showTop()) {
            // Same retry as in the show task: the ad's interval, at least 5 seconds.
            int delay = Math.max(postAd.getInterval(), 5);
            scheduleAd(delay);
            log("showAd 正在展示弹窗，延迟: " + delay);
            return;
        }

        log("延迟展示: " + postAd.getName() + ", delay: " + postAd.getDelay());
        // The delay is in seconds; the show task may still defer if another dialog appears
        // meanwhile.
        AppRuntime.getInstance().getHandler().postDelayed(getShowTask(postAd, fragmentManager), postAd.getDelay() * 1000L);
    }
}
