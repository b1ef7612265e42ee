/*
 * Shows one match row of an Olympic schedule, then fills in a status button asynchronously from
 * the channel's program guide. On bind, the row shows the title, start time, match name and medal
 * marker from an OlympicMatchRel. It tags buttonText with "TAG_ProgramTv" and scheduleRoot with
 * the pid. For valid matches it calls bindProgramStatus, which asks ProgramManager for programs.
 * When programs arrive, the callback compares server time in seconds with the program's start and
 * end and picks "回看" (replay), "预约"/"已预约" (reserve/reserved) or "正在直播" (live), with matching
 * icons. Unbind cancels the pending request by pid and overwrites the buttonText tag, so a late
 * callback for a recycled row drops its result.
 */
package app.live.olympic.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import api.live.Channel;
import api.live.Olympic;
import api.live.ProgramOuterClass;

import com.audiovisual.live.R;
import com.norrovex.base.entity.OlympicData;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.RhythmView;

import app.channel.ChannelManager;
import app.image.ImageLoader;
import app.live.ui.base.BasePresenter;
import app.live.ui.ServerClock;
import app.live.reservation.ReservationManager;
import app.util.DeviceUtil;
import app.live.ui.ScaleAnimator;
import app.util.ProgramManager;
import app.util.TimeFormatter;

public class OlympicScheduleListSelector extends BasePresenter {

    @Override
    public Presenter createPresenter() {
        return new OlympicSchedulePresenter();
    }

    /**
     * The rhythm indicator is not looked up in the constructor. It sits behind a ViewStub and is
     * created on demand by getRhythmView.
     */
    public static class OlympicScheduleViewHolder extends Presenter.ViewHolder {

        public View scheduleRoot;
        public View medalIcon;
        public View scheduleButton;
        public TextView titleText;
        public TextView timeText;
        public TextView playNameText;
        public TextView buttonText;
        public ImageView tsIcon;
        public RhythmView rhythmIcon;

        public OlympicScheduleViewHolder(View itemView) {
            super(itemView);
            scheduleRoot = itemView.findViewById(R.id.item_olympicchild_scheduleroot);
            medalIcon = itemView.findViewById(R.id.item_olympicchild_medal);
            scheduleButton = itemView.findViewById(R.id.item_olympicchild_schedulebtn);
            titleText = itemView.findViewById(R.id.item_olympicchild_scheduletitle);
            timeText = itemView.findViewById(R.id.item_olympicchild_scheduletime);
            playNameText = itemView.findViewById(R.id.item_olympicchild_playname);
            tsIcon = itemView.findViewById(R.id.item_olympicchild_scheduletsicon);
            buttonText = itemView.findViewById(R.id.item_olympicchild_schedulebtntv);
        }

        /**
         * The first successful call inflates the stub, copies the row's selected state and turns
         * on its animation. Later calls return the cached view. Any Throwable is swallowed, which
         * leaves rhythmIcon null, so callers must accept a null return.
         */
        public RhythmView getRhythmView() {
            try {
                if (rhythmIcon == null) {
                    RhythmView rhythmView = (RhythmView) inflateStub(R.id.item_olympicchild_scheduleplicon);
                    rhythmIcon = rhythmView;
                    rhythmIcon.setSelected(view.isSelected());
                    rhythmIcon.setOpenAnimation(true);
                }
            }catch (Throwable ignore){

            }
            return rhythmIcon;
        }

        /**
         * A ViewStub can be inflated only once and is then replaced in the layout. getRhythmView
         * caches the result so this succeeds at most once per holder.
         */
        public final View inflateStub(int id) {
            ViewStub stub = view.findViewById(id);
            return stub.inflate();
        }
    }

    public static class OlympicSchedulePresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflates without attaching to the parent and scales the view before the holder
            // caches its children.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_olympicschedule_child, parent, false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new OlympicScheduleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (viewHolder instanceof OlympicScheduleViewHolder
                    && item instanceof Olympic.OlympicMatchRel) {
                final OlympicScheduleViewHolder realHolder = (OlympicScheduleViewHolder) viewHolder;
                // The listener scales the whole schedule root on focus, passing the fixed values
                // 1.1f and 1.06f to animateScale.
                viewHolder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        ScaleAnimator.animateScale(realHolder.scheduleRoot, hasFocus, 1.1f, 1.06f);
                    }
                });
                Olympic.OlympicMatchRel rel = (Olympic.OlympicMatchRel) item;

                String title = rel.getTitle();
                // A row with an empty title drops the title line entirely instead of showing a
                // blank gap.
                if (TextUtils.isEmpty(title)) {
                    realHolder.titleText.setVisibility(View.GONE);
                } else {
                    realHolder.titleText.setVisibility(View.VISIBLE);
                    realHolder.titleText.setText(title);
                }
                // Empty when the match has no positive start time, which clears any time left from
                // a recycled row.
                String timeStr = formatMatchTime(rel);
                realHolder.timeText.setText(timeStr);
                String name = OlympicData.getMatchRelName(rel);
                realHolder.playNameText.setText(name);
                // Only an isMedal value of exactly 1 shows the marker. INVISIBLE keeps its layout
                // space either way.
                realHolder.medalIcon.setVisibility(rel.getIsMedal() == 1 ? View.VISIBLE : View.INVISIBLE);
                // This marker is what the program callback checks before touching the views.
                // onUnbindViewHolder replaces it with "-", so a callback arriving after unbind
                // returns early.
                realHolder.buttonText.setTag(R.id.tag_program,
                        "TAG_ProgramTv");
                // The pid is stored on the root so onUnbindViewHolder can cancel the matching
                // program request.
                realHolder.scheduleRoot.setTag(R.id.tag_program, rel.getPid());
                // The button starts hidden on every bind. Invalid matches return with it hidden,
                // and valid ones show it only from the callback.
                realHolder.scheduleButton.setVisibility(View.INVISIBLE);
                if (!OlympicData.matchRelValid(rel)) {
                    return;
                }
                // A missing or non-positive match time falls back to the current server time, so
                // the lookup targets whatever program is on now.
                long time = OlympicData.getMatchRelTime(rel);
                if (time <= 0) {
                    time = ServerClock.getInstance().currentTimeMillis();
                }
                // getRhythmView inflates the stub on the first bind whether or not the match turns
                // out to be live.
                bindProgramStatus(rel.getPid(), time,
                        realHolder.buttonText, realHolder.getRhythmView(),
                        realHolder.tsIcon, realHolder.scheduleButton);
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            // Cancels the pending request by the pid saved at bind, then resets the tag the
            // callback checks. Exceptions are swallowed so unbinding never throws.
            try {
                if (viewHolder instanceof OlympicScheduleViewHolder) {
                    Object tag = ((OlympicScheduleViewHolder) viewHolder).scheduleRoot.getTag(R.id.tag_program);
                    if (tag != null) {
                        ProgramManager.getInstance().cancelRequest(tag.toString());
                    }
                    ((OlympicScheduleViewHolder) viewHolder).buttonText
                            .setTag(R.id.tag_program, "-");
                }
            } catch (Exception ex) {

            }
        }

        /**
         * Resolves the channel for the pid through ChannelManager. With no channel, the button and
         * label are hidden and no request is made. Otherwise it starts an asynchronous program
         * load whose callback sets the label text and toggles the rhythm view, icon and button.
         * Any view argument may be null, and each use is guarded.
         */
        public final void bindProgramStatus(String pid,
                                       final long time,
                                       final TextView statusText,
                                       final View rhythmView,
                                       final ImageView iconView,
                                       final View buttonView) {
            final Channel.PinDao pin = ChannelManager.getInstance().findPinByPid(pid);
            if (pin == null) {
                if (buttonView != null) {
                    buttonView.setVisibility(View.INVISIBLE);
                }
                if (statusText != null) {
                    statusText.setVisibility(View.INVISIBLE);
                }
                return;
            }

            ProgramManager.ProgramCallback programUpdater = new ProgramManager.ProgramCallback() {
                @Override
                public void onProgramsLoaded(final ProgramOuterClass.Programs prs) {
                    // With no status text there is nothing to update and nothing to check the tag
                    // on, so the whole result is dropped.
                    if (statusText == null) {
                        return;
                    }
                    // ignore results for a view that has been unbound in the meantime
                    Object tag = statusText.getTag(R.id.tag_program);
                    if (tag == null
                            || !TextUtils.equals(tag.toString(), "TAG_ProgramTv")) {
                        return;
                    }
                    // findProgram picks the program covering the given time. If none does, the
                    // status area stays hidden.
                    ProgramOuterClass.Program curr = ProgramManager.getInstance().findProgram(prs, time);
                    if (curr == null) {
                        if (buttonView != null) {
                            buttonView.setVisibility(View.INVISIBLE);
                        }
                        statusText.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // The icon is hidden first, so only the replay and reserve branches in full
                    // style show it again.
                    if (iconView != null) {
                        iconView.setVisibility(View.GONE);
                    }
                    statusText.setVisibility(View.VISIBLE);
                    // Compared in seconds against getEnd and getStart. For example, with start
                    // 2000 and end 3000, now 3001 gives replay, now 1999 gives reserve, and 2000
                    // through 3000 inclusive gives live.
                    long currentTime = ServerClock.getInstance().currentTimeMillis() / 1000;
                    if (currentTime > curr.getEnd()) {
                        statusText.setText("回看");
                        if (rhythmView != null) {
                            rhythmView.setVisibility(View.GONE);
                        }
                        if (iconView != null) {
                            if (!DeviceUtil.isSimpleStyle()) {
                                iconView.setVisibility(View.VISIBLE);
                                ImageLoader.loadResource(iconView, R.drawable.ic_special_playback_black);
                            }
                        }
                    } else if (currentTime < curr.getStart()) {
                        // Whether this program is already reserved is looked up by the channel's
                        // pid, its build id and the program itself.
                        boolean isOrder = ReservationManager.getInstance().isReserved(pin.getPid(),
                                pin.getBuildId(), curr);
                        statusText.setText(isOrder ? "已预约" : "预约");
                        if (rhythmView != null) {
                            rhythmView.setVisibility(View.GONE);
                        }
                        if (iconView != null) {
                            // In simple style the icon stays hidden and only the label changes.
                            if (!DeviceUtil.isSimpleStyle()) {
                                iconView.setVisibility(View.VISIBLE);
                                ImageLoader.loadResource(iconView,
                                        isOrder ? R.drawable.ic_special_order_black
                                                : R.drawable.ic_special_ordery_black);
                            }
                        }
                    } else {
                        statusText.setText("正在直播");
                        // The live branch changes the rhythm view and icon only outside simple
                        // style. The color is applied only when the view really is a RhythmView.
                        if (!DeviceUtil.isSimpleStyle()) {
                            if (rhythmView != null) {
                                if (rhythmView instanceof RhythmView) {
                                    ((RhythmView) rhythmView).setColorValue(0xFF53393D);
                                }
                                rhythmView.setVisibility(View.VISIBLE);
                            }
                            if (iconView != null) {
                                iconView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Reached in all three time branches, so the button appears whenever a program
                    // was found.
                    if (buttonView != null) {
                        buttonView.setVisibility(View.VISIBLE);
                    }
                }
            };
            // The request is keyed by pid, which is the key onUnbindViewHolder uses to cancel it.
            ProgramManager.getInstance().loadPrograms(pid, time, programUpdater);
        }
    }

    /**
     * Delegates to formatMatchStart, so the displayed time is always the start time.
     */
    public static String formatMatchTime(Olympic.OlympicMatchRel matchRel) {
        return formatMatchStart(matchRel);
    }

    public static String formatMatchStart(Olympic.OlympicMatchRel matchRel) {
        // A null match or a non-positive start gives "". Otherwise the start in seconds is
        // multiplied by 1000L into a long millisecond value. For example, a start of 1,700,000,000
        // becomes 1,700,000,000,000 before TimeFormatter.formatTime.
        long time = matchRel != null ? matchRel.getStart() * 1000L : 0L;
        if (time <= 0) {
            return "";
        }
        return TimeFormatter.formatTime(time);
    }
}
