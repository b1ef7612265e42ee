/*
 * Binds match schedule entries. Each row shows an optional day header, start time, match name,
 * both teams with logos and names, status, score with winner arrows, and an action label whose
 * state arrives asynchronously. onBindViewHolder fills the static parts, calls bindScore, hides
 * the live animation and action button, tags the views, and then calls bindProgramStatus.
 * bindProgramStatus looks up the channel by pid and asks ProgramManager for its programs. The
 * callback compares server time with the program it finds to show replay, reservation or live
 * state. It acts only while the action text still carries a marker tag, which onUnbindViewHolder
 * replaces when it cancels the pending request by pid.
 */
package app.live.olympic.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import api.live.Channel;
import api.live.ProgramOuterClass;
import api.live.Uefa;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.RhythmView;

import app.live.ui.ScaleAnimator;
import app.util.DeviceUtil;
import app.util.ProgramManager;
import app.util.TimeFormatter;
import app.channel.ChannelManager;
import app.live.ui.ServerClock;
import app.image.ImageLoader;
import app.live.ui.base.BasePresenter;
import app.live.reservation.ReservationManager;

public class UefaScheduleRowPresenter extends BasePresenter {
    public UefaScheduleRowPresenter() {

    }

    @Override
    public Presenter createPresenter() {
        return new SchedulePresenter();
    }

    public static class ScheduleViewHolder extends Presenter.ViewHolder {
        /**
         * Target of the focus scale animation, and carrier of the pid tag that unbinding reads to
         * cancel the program request.
         */
        public View rootView;
        public TextView titleView;
        public TextView timeView;        // 赛事时间
        public TextView matchView;        // 赛事名称
        public TextView leftNameView;        // 左，比赛队名
        public TextView rightNameView;        // 右，比赛队名
        public TextView leftScoreView;        // 左,比分
        public TextView rightScoreView;        // 右,比分
        public TextView statusView;        // 比赛进行状态
        public TextView actionTextView;
        public ImageView leftIconView;        // 左队 图标
        public ImageView rightIconView;        // 右队 图标
        public ImageView leftArrowView;        // 左侧箭头
        public ImageView rightArrowView;    // 右侧箭头
        public ImageView streamIconView;

        public View actionButton;        // 预定等功能
        /**
         * Stays null until getRhythmView first inflates the stub; a failed inflation leaves it
         * null, so the next call tries again.
         */
        public RhythmView rhythmView;    //正在直播动效

        public ScheduleViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.item_specialchild_scheduleroot);
            titleView = view.findViewById(R.id.item_specialchild_scheduletitle);
            timeView = view.findViewById(R.id.item_specialchild_scheduletime);
            matchView = view.findViewById(R.id.item_specialchild_schedulename);
            leftNameView = view.findViewById(R.id.item_specialchild_scdleftname);
            rightNameView = view.findViewById(R.id.item_specialchild_scdrightname);
            leftScoreView = view.findViewById(R.id.item_specialchild_leftscore);
            rightScoreView = view.findViewById(R.id.item_specialchild_rightscore);
            statusView = view.findViewById(R.id.item_specialchild_schedulestate);
            actionTextView = view.findViewById(R.id.item_specialchild_schedulebtntv);
            leftIconView = view.findViewById(R.id.item_specialchild_scdlefticon);
            rightIconView = view.findViewById(R.id.item_specialchild_scdrighticon);
            leftArrowView = view.findViewById(R.id.item_specialchild_leftarrow);
            rightArrowView = view.findViewById(R.id.item_specialchild_rightarrow);
            streamIconView = view.findViewById(R.id.item_specialchild_scheduletsicon);
            actionButton = view.findViewById(R.id.item_specialchild_schedulebtn);
        }

        // 动效视图在首次使用时才从 ViewStub 加载
        public RhythmView getRhythmView() {
            // The new view copies the item view's current selection state and has its animation
            // enabled before it is cached. Any throwable during this step leaves the field null,
            // and null is returned.
            try {
                if (rhythmView == null) {
                    rhythmView = (RhythmView) inflateStub(R.id.item_specialchild_scheduleplicon);
                    rhythmView.setSelected(view.isSelected());
                    rhythmView.setOpenAnimation(true);
                }
            } catch (Throwable throwable) {

            }

            return rhythmView;
        }

        public final View inflateStub(int viewId) {
            // A ViewStub can be inflated only once and removes itself from the hierarchy when it
            // is, so callers must keep the returned view, as getRhythmView does.
            return ((ViewStub) view.findViewById(viewId)).inflate();
        }
    }

    public static class SchedulePresenter extends Presenter {
        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_uefachild_schedule, parent, false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new ScheduleViewHolder(view);
        }

        /**
         * onBindViewHolder passes the rhythm view as focusView and programTime in milliseconds.
         * When no channel matches pid, the action button and label become INVISIBLE, keeping their
         * layout space, and no program request is made.
         */
        public final void bindProgramStatus(final String pid, final long programTime, final TextView actionTextView, final View focusView, final ImageView streamIconView, final View actionButton) {
            Channel.PinDao pinDao = ChannelManager.getInstance().findPinByPid(pid);
            if (pinDao == null) {
                if (actionButton != null) {
                    actionButton.setVisibility(View.INVISIBLE);
                }

                if (actionTextView != null) {
                    actionTextView.setVisibility(View.INVISIBLE);
                }

                return;
            }

            ProgramManager.ProgramCallback callback = new ProgramManager.ProgramCallback() {
                @Override
                public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                    if (actionTextView == null) {
                        return;
                    }
                    Object obj = actionTextView.getTag(R.id.tag_program);
                    // onUnbindViewHolder replaces this tag with "-", so a result that arrives
                    // after the holder is unbound leaves its views untouched.
                    boolean verify = obj != null && TextUtils.equals(obj.toString(), "TAG_ProgramTv");
                    if (!verify) {
                        return;
                    }
                    ProgramOuterClass.Program program = null;
                    program = ProgramManager.getInstance().findProgram(programs, programTime);
                    if (program == null) {
                        if (actionButton != null) {
                            actionButton.setVisibility(View.INVISIBLE);
                        }
                        actionTextView.setVisibility(View.INVISIBLE);
                    } else {
                        // The stream icon is hidden first; only the replay and reservation
                        // branches show it again, and only outside simple style.
                        if (streamIconView != null) {
                            streamIconView.setVisibility(View.GONE);
                        }
                        actionTextView.setVisibility(View.VISIBLE);
                        // Server time is cut to whole seconds and compared with the program's
                        // start and end as they come. For example, at 1000 a program ending at 900
                        // shows "回看", one starting at 1200 shows "预约" or "已预约", and one running
                        // from 900 to 1200 shows "正在直播". A time exactly equal to start or end
                        // counts as live.
                        long currentTimer = ServerClock.getInstance().currentTimeMillis() / 1000;
                        if (currentTimer > program.getEnd()) { //播放回看

                            actionTextView.setText("回看");
                            if (focusView != null) {
                                focusView.setVisibility(View.GONE);
                            }
                            if (streamIconView != null && !DeviceUtil.isSimpleStyle()) {
                                streamIconView.setVisibility(View.VISIBLE);
                                ImageLoader.loadResource(streamIconView, R.drawable.ic_special_playback);
                            }
                        } else if (currentTimer < program.getStart()) { //预约
                            ReservationManager mFavoriteManager = ReservationManager.getInstance();
                            // The reservation lookup uses the channel's own pid and build id
                            // together with the program that was found.
                            boolean ordered = mFavoriteManager.isReserved(pinDao.getPid(), pinDao.getBuildId(), program);
                            actionTextView.setText(ordered ? "已预约" : "预约");
                            if (focusView != null) {
                                focusView.setVisibility(View.GONE);
                            }

                            if (streamIconView != null && !DeviceUtil.isSimpleStyle()) {
                                streamIconView.setVisibility(View.VISIBLE);
                                int ordr = ordered ? R.drawable.ic_special_order : R.drawable.ic_special_ordery;
                                ImageLoader.loadResource(streamIconView, ordr);
                            }
                        } else {
                            actionTextView.setText("正在直播");
                            // In simple style this branch leaves the rhythm view hidden, as
                            // onBindViewHolder set it, and the stream icon hidden, as the step
                            // above set it.
                            if (!DeviceUtil.isSimpleStyle()) {
                                if (focusView != null) {
                                    focusView.setVisibility(View.VISIBLE);
                                }
                                if (streamIconView != null) {
                                    streamIconView.setVisibility(View.GONE);
                                }
                            }
                        }

                        // The button becomes visible for any found program, whichever of the three
                        // states applies.
                        if (actionButton != null) {
                            actionButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };

            // The request is keyed by pid, which is the same key onUnbindViewHolder passes to
            // cancelRequest.
            ProgramManager.getInstance().loadPrograms(pid, programTime, callback);
        }

        /**
         * Fills both score views and shows at most one winner arrow; for "未开赛" both arrows are
         * hidden and scores read "-".
         */
        public final void bindScore(Uefa.ScoreInfo info, ScheduleViewHolder viewHolder, String gameStatus) {
            if (viewHolder == null) {
                return;
            }

            if (TextUtils.equals(gameStatus, "未开赛")) {
                viewHolder.leftScoreView.setText("-");
                viewHolder.leftArrowView.setVisibility(View.INVISIBLE);
                viewHolder.rightScoreView.setText("-");
                viewHolder.rightArrowView.setVisibility(View.INVISIBLE);
                return;
            }
            int leftScore = 0; // 左队常规比分
            int rightScore = 0; // 右队常规比分

            int leftPenaltyScore = 0; // 左队点球比分
            int rightPenaltyScore = 0; // 右队点球比分
            // Parsing stops at the first bad value, and every value not yet parsed stays 0. A bad
            // left penalty value therefore also zeroes the right penalty score.
            try {
                leftScore = Integer.parseInt(info.getLeftRegularScore());
                rightScore = Integer.parseInt(info.getRightRegularScore());
                leftPenaltyScore = Integer.parseInt(info.getLeftPenaltyScore());
                rightPenaltyScore = Integer.parseInt(info.getRightPenaltyScore());
            } catch (Exception e) {
            }
            // Example: regular "2" and "2" with penalties "4" and "3" shows "2[4]" and "2[3]" with
            // only the left arrow. Regular "1" and "1" with no penalties shows "1" and "1" and
            // hides both arrows. A null info throws inside the try, so all four scores stay 0 and
            // both sides read "0".
            boolean hasPenalty = leftPenaltyScore > 0 || rightPenaltyScore >0; // 判断有没有点球数据
            viewHolder.leftScoreView.setText(hasPenalty ? String.format("%s[%s]", leftScore, leftPenaltyScore) :String.valueOf(leftScore));
            viewHolder.rightScoreView.setText(hasPenalty ? String.format("%s[%s]", rightScore, rightPenaltyScore) :String.valueOf(rightScore));
            // With penalties, equal penalty scores mark the left team. Without them, the left
            // arrow needs a strictly higher regular score, and so does the right arrow.
            boolean isLeftTeamWin = hasPenalty ? leftPenaltyScore >= rightPenaltyScore : leftScore > rightScore; // 判断左队是否胜利
            boolean isRightTeamWin = hasPenalty ? !isLeftTeamWin : rightScore > leftScore;
            viewHolder.leftArrowView.setVisibility(isLeftTeamWin ? View.VISIBLE : View.INVISIBLE);
            viewHolder.rightArrowView.setVisibility(isRightTeamWin ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            // Both the holder type and the item type must match; otherwise the holder keeps
            // whatever it showed before.
            if (!(viewHolder instanceof ScheduleViewHolder) || !(item instanceof Uefa.Schedule)) {
                return;
            }

            final ScheduleViewHolder scheduleViewHolder = (ScheduleViewHolder) viewHolder;
            Uefa.Schedule schedule = (Uefa.Schedule) item;
            // 每日赛事标题头
            if (TextUtils.isEmpty(schedule.getTitle())) {
                scheduleViewHolder.titleView.setVisibility(View.GONE);
            } else {
                scheduleViewHolder.titleView.setVisibility(View.VISIBLE);
                scheduleViewHolder.titleView.setText(schedule.getTitle());
            }
            // The start time is multiplied by 1000L, so the product is computed as a long in
            // milliseconds before formatting.
            scheduleViewHolder.timeView.setText(TimeFormatter.formatTime(schedule.getStartTime() * 1000L));
            scheduleViewHolder.matchView.setText(schedule.getMatch());

            Context context = scheduleViewHolder.timeView.getContext();
            // 加载图片
            ImageLoader.load(context, schedule.getLeft().getLogo(), scheduleViewHolder.leftIconView, null);
            ImageLoader.load(context, schedule.getRight().getLogo(), scheduleViewHolder.rightIconView, null);
            // 名称和比赛状态
            scheduleViewHolder.leftNameView.setText(schedule.getLeft().getName());
            scheduleViewHolder.rightNameView.setText(schedule.getRight().getName());
            scheduleViewHolder.statusView.setText(schedule.getStatus());

            bindScore(schedule.getScore(), scheduleViewHolder, schedule.getStatus()); // 比分和左右向右的箭头

            // The rhythm view and action button are hidden before the asynchronous program result
            // arrives, so a recycled row does not show the previous match's state while loading.
            // The first bind also inflates the rhythm stub here.
            scheduleViewHolder.getRhythmView().setVisibility(View.GONE);
            scheduleViewHolder.actionButton.setVisibility(View.INVISIBLE);

            scheduleViewHolder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    ScaleAnimator.animateScale(scheduleViewHolder.rootView, hasFocus, 1.1f, 1.06f);
                }
            });

            // The marker is set before bindProgramStatus because the callback checks it and would
            // otherwise discard the result. Setting it here also undoes the "-" left by a previous
            // unbind. Storing pid on rootView lets unbinding cancel the right request.
            scheduleViewHolder.actionTextView.setTag(R.id.tag_program, "TAG_ProgramTv");
            final String pid = schedule.getPid();
            scheduleViewHolder.rootView.setTag(R.id.tag_program, pid);
            bindProgramStatus(pid, schedule.getProgramTime()*1000L, scheduleViewHolder.actionTextView, scheduleViewHolder.getRhythmView(), scheduleViewHolder.streamIconView, scheduleViewHolder.actionButton);
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
            // Cancels the request for the pid stored at bind time, then overwrites the marker so a
            // callback already in flight is ignored. Exceptions are swallowed, so unbinding never
            // throws.
            try {
                if (viewHolder instanceof ScheduleViewHolder) {
                    Object tagObj = ((ScheduleViewHolder) viewHolder).rootView.getTag(R.id.tag_program);
                    if (tagObj != null) {
                        String pid = tagObj.toString();
                        ProgramManager.getInstance().cancelRequest(pid);
                    }
                    ((ScheduleViewHolder) viewHolder).actionTextView.setTag(R.id.tag_program, "-");
                }
            } catch (Exception e) {

            }
        }
    }
}
