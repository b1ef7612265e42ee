/*
 * Turns clicks on match and schedule entries into either a reservation toggle or a play broadcast,
 * and binds the status badges those entries show. Both play methods look up the channel by pid,
 * find the matching program and branch on server time in seconds: an upcoming program is reserved,
 * unreserved or only reported, while a started one, or a past start with no program found, yields
 * a playChannelTs_special broadcast. That broadcast's extras depend on whether the channel is
 * free, the replay status, VIP and login state, and playback rights. The two bind methods load
 * programs asynchronously and, when the callback arrives, pick the live, reservation or replay
 * look for the given views. Toasts go through showToast.
 */
package tv.ui.schedule;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.live.Channel;
import api.live.Olympic;
import api.live.ProgramOuterClass;
import api.live.Uefa;

import app.AppConstants;
import app.channel.ChannelManager;
import app.channel.ChannelUtil;
import app.live.ui.ServerClock;
import app.account.CacheConfig;
import app.channel2.PlaybackTracker;
import app.image.ImageLoader;
import app.renmelix.RenmeLixManager;
import app.util.DeviceUtil;
import app.live.ui.AppRuntime;
import app.util.ProgramManager;
import app.util.ToastUtil;

import com.audiovisual.live.R;
import com.norrovex.base.entity.OlympicData;

import app.live.reservation.ReservationManager;

public class ScheduleActionHelper {
    public static ScheduleActionHelper instance;

    /**
     * Creates the shared instance lazily; the second null check inside the lock keeps two first
     * callers from each building one.
     */
    public static ScheduleActionHelper getInstance() {
        if (instance == null) {
            synchronized (ScheduleActionHelper.class) {
                if (instance == null) {
                    instance = new ScheduleActionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 处理赛事的播放或预约
     * @return 1-预约处理，-1-其他
     */
    public int playOrReserveMatch(Olympic.OlympicMatchRel data, boolean reservationChange) {
        // Returns -1 for every failure and also for the play path; only the reservation branch
        // returns 1.
        if (data == null)
            return -1;

        Channel.PinDao pinDao = ChannelManager.getInstance().findPinByPid(data.getPid());
        if (pinDao == null) {
            ToastUtil.show(AppConstants.context, "暂无相关资源");
            return -1;
        }

        // Server time in seconds; every comparison below against program start and end times uses
        // this unit.
        long currentTime = ServerClock.getInstance().currentTimeMillis() / 1000L;
        long programStartTime = OlympicData.getMatchRelTime(data);
        ProgramOuterClass.Program program = ProgramManager.getInstance().findProgram(pinDao, programStartTime);

        // No program found while the match's own start still lies ahead means there is nothing to
        // reserve or play yet. If that start has already passed with no program, the code falls
        // through and broadcasts with ts 0.
        if (program == null && data.getProgram().getStartTime() > currentTime) {
            ToastUtil.show(AppConstants.context, "节目还没有开始哦");
            return -1;
        }

        int action = -1;
        // Upcoming program: with reservationChange the reservation is toggled through
        // ReservationManager, otherwise the user is only told it has not started; both cases
        // return 1 without broadcasting.
        if (program != null && currentTime < program.getStart()) {
            //预约处理
            if (reservationChange) {
                if (ReservationManager.getInstance().isReserved(pinDao.getPid(), pinDao.getBuildId(), program)) {
                    ReservationManager.getInstance().cancelReservation(pinDao.getPid(), pinDao.getBuildId(), program);
                    showToast("已取消预约");
                } else {
                    ReservationManager.getInstance().addReservation(pinDao.getPid(), pinDao.getBuildId(), program);
                    showToast("预约成功");
                }
                return 1;
            } else {
                showToast("节目还没有开始哦");
                return 1;
            }
        }

        // ts is 0 when no program was found, so the broadcast then carries no start time.
        long ts = program != null ? programStartTime : 0;
        Intent intent = new Intent();
        intent.setAction("playChannelTs_special");
        intent.putExtra("cId", pinDao.getPid());

        // Rights are needed only on paid channels. With replay status 1 and no VIP, the result
        // follows RenmeLixManager for the channel and its group id, which is an empty string when
        // no group is found. Otherwise rights are waived when the status is neither -1 nor 0 with
        // ts above 0, or when the user is logged in. Examples: status 0, ts above 0, logged out
        // keeps requireRights true; status 0 with ts 0 waives it; status 1 with VIP is waived by
        // the second test.
        boolean requireRights = true;
        if (!ChannelUtil.isFree(pinDao)) {
            int status = ProgramManager.getInstance().getReplayStatus(program, pinDao.getPid());
            if (status == 1 && !CacheConfig.getInstance().isVip()) {
                Channel.PGroup group = ChannelManager.getInstance().findGroupOfPin(pinDao);
                boolean rightsValid = RenmeLixManager.getInstance().isPlayAllowed(pinDao.getPid(),
                        group == null ? "" : group.getGId());
                requireRights = !rightsValid;
            } else if ((status != -1 && (status != 0 || ts <= 0)) || CacheConfig.getInstance().isLoggedIn()) {
                requireRights = false;
            }
        } else {
            requireRights = false;
        }

        // When rights are needed, the start time moves from the ts extra to the rights extra and
        // ts is sent as 0.
        if (requireRights) {
            intent.putExtra("ts", 0);
            intent.putExtra("rights", ts);
        } else {
            intent.putExtra("ts", ts);
            if (ts > 0) {
                // A channel switch is recorded only when a start time is actually sent.
                PlaybackTracker.switchChannel("专题页");
            }
        }

        // Without a context the broadcast is skipped, yet the method still returns -1, as on the
        // play path.
        if (null != AppConstants.context) {
            AppConstants.context.sendBroadcast(intent);
        }

        return action;
    }

    /**
     * 处理赛程的播放或预约
     * @return 1-预约处理，-1-其他
     */
    public int playOrReserveSchedule(Uefa.Schedule data, boolean reservationChange) {
        // An empty pid is rejected before any lookup, which the match variant does not check.
        if (data == null || TextUtils.isEmpty(data.getPid())) {
            return -1;
        }

        Channel.PinDao pinDao = ChannelManager.getInstance().findPinByPid(data.getPid());
        if (pinDao == null) {
            ToastUtil.show(AppConstants.context, "查询频道失败");
            return -1;
        }

        long currentTime = ServerClock.getInstance().currentTimeMillis() / 1000L;
        // getProgramTime is taken as seconds: it is compared with currentTime directly, but
        // multiplied by 1000 for the program lookup and for ts. Example: a time of 3600 looks up
        // 3,600,000 and, when a program is found, sends ts 3,600,000.
        ProgramOuterClass.Program program = ProgramManager.getInstance().findProgram(pinDao, data.getProgramTime() * 1000L);

        if (program == null && data.getProgramTime() > currentTime) {
            ToastUtil.show(AppConstants.context, "节目还没有开始哦");
            return -1;
        }

        int action = -1;
        if (program != null && currentTime < program.getStart()) {
            //预约处理
            if (reservationChange) {
                if (ReservationManager.getInstance().isReserved(pinDao.getPid(), pinDao.getBuildId(), program)) {
                    ReservationManager.getInstance().cancelReservation(pinDao.getPid(), pinDao.getBuildId(), program);
                    showToast("已取消预约");
                } else {
                    ReservationManager.getInstance().addReservation(pinDao.getPid(), pinDao.getBuildId(), program);
                    showToast("预约成功");
                }
                return 1;
            } else {
                showToast("节目还没有开始哦");
                return 1;
            }
        }

        long ts = program != null ? data.getProgramTime() * 1000L : 0;
        Intent intent = new Intent();
        intent.setAction("playChannelTs_special");
        intent.putExtra("cId", pinDao.getPid());

        boolean requireRights = true;
        // Same rights rules as playOrReserveMatch; only the source of ts differs.
        if (!ChannelUtil.isFree(pinDao)) {
            int status = ProgramManager.getInstance().getReplayStatus(program, pinDao.getPid());
            if (status == 1 && !CacheConfig.getInstance().isVip()) {
                Channel.PGroup group = ChannelManager.getInstance().findGroupOfPin(pinDao);
                boolean rightsValid = RenmeLixManager.getInstance().isPlayAllowed(pinDao.getPid(),
                        group == null ? "" : group.getGId());
                requireRights = !rightsValid;
            } else if ((status != -1 && (status != 0 || ts <= 0)) || CacheConfig.getInstance().isLoggedIn()) {
                requireRights = false;
            }
        } else {
            requireRights = false;
        }

        if (requireRights) {
            intent.putExtra("ts", 0);
            intent.putExtra("rights", ts);
        } else {
            intent.putExtra("ts", ts);
            if (ts > 0) {
                PlaybackTracker.switchChannel("专题页");
            }
        }

        if (null != AppConstants.context) {
            AppConstants.context.sendBroadcast(intent);
        }

        return action;
    }

    /**
     * 绑定节目角标
     */
    public void bindProgramBadge(final String pid, final long startTime, final TextView textView, final View liveView, final ImageView callbackView, final View layoutView) {
        // Without a channel the badge area is hidden and no programs are requested.
        final Channel.PinDao pinDao = ChannelManager.getInstance().findPinByPid(pid);
        if (pinDao == null) {
            if (null != layoutView) {
                layoutView.setVisibility(View.INVISIBLE);
            }
            return;
        }

        ProgramManager.ProgramCallback programCallback = new ProgramManager.ProgramCallback() {
            @Override
            public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                if (textView == null) {
                    return;
                }
                // The callback acts only while textView carries the TAG_ProgramTv marker under
                // tag_program, so nothing is drawn unless the caller has set that tag, and
                // changing it before the load finishes makes the callback do nothing.
                Object object = textView.getTag(R.id.tag_program);
                if (object != null && TextUtils.equals(object.toString(), "TAG_ProgramTv")) {
                    ProgramOuterClass.Program program = ProgramManager.getInstance().findProgram(programs, startTime);
                    if (program == null) {
                        if (null != layoutView) {
                            layoutView.setVisibility(View.INVISIBLE);
                        }
                        return;
                    }

                    int bgResId = R.drawable.bg_specialtag_schedulelive;
                    int visibility = View.GONE;
                    long currentTime = ServerClock.getInstance().currentTimeMillis() / 1000L;

                    // Three states by server seconds: past the end shows replay, before the start
                    // shows the reservation state, and everything between, including exactly the
                    // start or end second, shows live with liveView visible; liveView is GONE in
                    // the other two.
                    if (currentTime > program.getEnd()) {
                        textView.setText("回看");
                        bgResId = R.drawable.bg_specialtag_schedulets;
                    } else if (currentTime < program.getStart()) {
                        bgResId = R.drawable.bg_specialtag_scheduleorder;
                        boolean isReserved = ReservationManager.getInstance().isReserved(pinDao.getPid(), pinDao.getBuildId(), program);
                        textView.setText(isReserved ? "已预约" : "立即预约");
                    } else {
                        textView.setText("正在直播");
                        visibility = View.VISIBLE;
                    }

                    if (null != layoutView) {
                        layoutView.setVisibility(View.VISIBLE);
                        layoutView.setBackgroundResource(bgResId);
                    }
                    if (null != liveView) {
                        liveView.setVisibility(visibility);
                    }
                }
            }
        };

        // Programs are requested by pid and startTime; all view changes happen in the callback.
        ProgramManager.getInstance().loadPrograms(pid, startTime, programCallback);
    }

    /**
     * 绑定节目状态（带状态图标）
     */
    public void bindProgramStatus(final String pid, final long startTime, final TextView textView, final View liveView, final ImageView callbackView, final View layoutView) {
        // Works like bindProgramBadge, but also hides the text view when nothing can be shown and
        // drives the callbackView icons.
        final Channel.PinDao pinDao = ChannelManager.getInstance().findPinByPid(pid);
        if (pinDao == null) {
            if (null != layoutView) {
                layoutView.setVisibility(View.INVISIBLE);
            }
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            return;
        }

        ProgramManager.ProgramCallback programCallback = new ProgramManager.ProgramCallback() {
            @Override
            public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                if (textView == null) {
                    return;
                }
                Object object = textView.getTag(R.id.tag_program);
                if (object != null && TextUtils.equals(object.toString(), "TAG_ProgramTv")) {
                    ProgramOuterClass.Program program = ProgramManager.getInstance().findProgram(programs, startTime);
                    if (program == null) {
                        if (null != layoutView) {
                            layoutView.setVisibility(View.INVISIBLE);
                        }
                        textView.setVisibility(View.INVISIBLE);
                        return;
                    }

                    // callbackView is hidden first, so only the replay and upcoming branches bring
                    // it back.
                    if (null != callbackView) {
                        callbackView.setVisibility(View.GONE);
                    }

                    int bgResId = R.drawable.bg_specialtag_schedulelive;
                    textView.setVisibility(View.VISIBLE);
                    long currentTime = ServerClock.getInstance().currentTimeMillis() / 1000L;

                    if (currentTime > program.getEnd()) {
                        bgResId = R.drawable.bg_specialtag_schedulets;
                        textView.setText("回看");

                        if (null != liveView) {
                            liveView.setVisibility(View.GONE);
                        }
                        // Simple style skips the icon, leaving callbackView GONE.
                        if (null != callbackView && !DeviceUtil.isSimpleStyle()) {
                            callbackView.setVisibility(View.VISIBLE);
                            ImageLoader.loadResource(callbackView, R.drawable.ic_special_playback);
                        }
                    } else if (currentTime < program.getStart()) {
                        bgResId = R.drawable.bg_specialtag_scheduleorder;
                        boolean isReserved = ReservationManager.getInstance().isReserved(pinDao.getPid(), pinDao.getBuildId(), program);
                        textView.setText(isReserved ? "已预约" : "预约");

                        if (null != liveView) {
                            liveView.setVisibility(View.GONE);
                        }
                        if (null != callbackView && !DeviceUtil.isSimpleStyle()) {
                            callbackView.setVisibility(View.VISIBLE);
                            // The icon follows the reservation: ic_special_order when reserved,
                            // ic_special_ordery when not.
                            ImageLoader.loadResource(callbackView, isReserved ? R.drawable.ic_special_order : R.drawable.ic_special_ordery);
                        }
                    } else {
                        textView.setText("正在直播");
                        // In simple style the live branch leaves liveView untouched, so it keeps
                        // whatever visibility an earlier bind gave it.
                        if (!DeviceUtil.isSimpleStyle()) {
                            if (null != liveView) {
                                liveView.setVisibility(View.VISIBLE);
                            }
                            if (null != callbackView) {
                                callbackView.setVisibility(View.GONE);
                            }
                        }
                    }

                    if (null != layoutView) {
                        layoutView.setVisibility(View.VISIBLE);
                        layoutView.setBackgroundResource(bgResId);
                    }
                }
            }
        };

        ProgramManager.getInstance().loadPrograms(pid, startTime, programCallback);
    }

    /**
     * 显示Toast提示
     */
    public final void showToast(final String content) {
        // A null context or empty text shows nothing.
        if (AppConstants.context == null || TextUtils.isEmpty(content)) {
            return;
        }
        // The toast is posted through AppRuntime instead of being shown inline; content is final
        // so the Runnable can read it.
        AppRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(AppConstants.context, content);
            }
        });
    }
}
