/*
 * Shows the Olympic schedule strip. The presenter binds Olympic.OlympicMatchRel items. Items
 * flagged by getLxkkMore become a "see all" tile; the others show name, time and a live status.
 * For a valid match, binding first tags the root with the pid and the status text with a marker,
 * then calls bindProgramState. That method looks up the channel, loads its programs
 * asynchronously, and in the callback picks the program at the match time. It sets the label and
 * background by comparing that program with the server clock. The callback checks the marker, so
 * results arriving after onUnbindViewHolder has reset it are ignored.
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

import app.channel.ChannelManager;
import app.live.ui.ServerClock;
import app.util.DeviceUtil;
import app.util.ProgramManager;
import app.util.ViewUtils;
import app.live.ui.base.BasePresenter;
import app.live.reservation.ReservationManager;

import com.audiovisual.live.R;
import com.norrovex.base.entity.OlympicData;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.RhythmView;

/**
 * 奥运赛程
 */
public class OlympicScheduleSelector extends BasePresenter {

    /**
     * Returns a new presenter on each call; the presenter holds no per-item state.
     */
    @Override
    public Presenter createPresenter() {
        return new SchedulePresenter();
    }

    public static class ScheduleViewHolder extends Presenter.ViewHolder {

        public View root;
        public TextView title;
        public TextView state;
        public TextView time;
        public TextView allText;

        public ImageView tsIcon;
        public View timeContainer;

        public RhythmView rhythmView;
        /**
         * Inflates the stub once and caches it, since a ViewStub cannot inflate twice. The view
         * starts with the item's selected state. If inflation throws, the field stays null and
         * null is returned.
         */
        public RhythmView getRhythmView(){
            try {
                if (rhythmView == null) {
                    rhythmView = (RhythmView) inflateStub(R.id.item_schedule_stub);
                    rhythmView.setSelected(view.isSelected());
                    rhythmView.setOpenAnimation(true);
                }
            } catch (Throwable e) {
            }
            return rhythmView;
        }

        public ScheduleViewHolder(View view) {
            super(view);
            root=view.findViewById(R.id.item_schedule_root);
            title=view.findViewById(R.id.item_schedule_title);
            state= view.findViewById(R.id.item_schedule_state);
            time= view.findViewById(R.id.item_schedule_time);
            tsIcon= view.findViewById(R.id.item_schedule_tsicon);
            timeContainer=view.findViewById(R.id.item_schedule_timecontainer);
            allText=view.findViewById(R.id.item_schedule_alltv);
        }

        /**
         * Looks up the stub by id in this item's view and returns the inflated view.
         */
        public final View inflateStub(int resId) {
            ViewStub viewStub = (ViewStub) view.findViewById(resId);
            return viewStub.inflate();
        }
    }

    public static class SchedulePresenter extends Presenter {

        /**
         * onCreateViewHolder reads the layout through this method rather than using the constant
         * directly.
         */
        public int getLayoutResId(){
            return R.layout.item_olympic_schedule;
        }

        public SchedulePresenter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(getLayoutResId(), parent, false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new ScheduleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if(viewHolder instanceof  ScheduleViewHolder
                    && item instanceof Olympic.OlympicMatchRel){

                final ScheduleViewHolder vh=(ScheduleViewHolder) viewHolder;
                Olympic.OlympicMatchRel matchRel=(Olympic.OlympicMatchRel) item;

                ViewUtils.prepareItemView(vh.view);

                // In compact mode the item width is set to scaleWidth(103) for "see all" tiles and
                // scaleWidth(430) for matches. Outside compact mode the width is left unchanged.
                if(DeviceUtil.isCompactMode()){
                    ViewGroup.LayoutParams lp = vh.view.getLayoutParams();
                    lp.width= ScaleSizeUtil.getInstance().scaleWidth(matchRel.getLxkkMore()? 103 :430);
                    vh.view.setLayoutParams(lp);
                }

                //显示跳转
                if(matchRel.getLxkkMore()){
                    vh.root.setBackgroundResource(R.drawable.bg_white10_radius8);
                    ViewUtils.setVisible(vh.allText,true);

                }else{
                    ViewUtils.setVisible(vh.allText,false);

                    // The time container is shown outside compact mode. In compact mode it stays
                    // hidden here, and the program callback decides later whether to show it.
                    ViewUtils.setVisible(vh.timeContainer,!DeviceUtil.isCompactMode());
                    vh.root.setBackgroundResource(R.drawable.ic_olympic_scheduleitembg);
                    vh.title.setText(OlympicData.getMatchRelName(matchRel));

                    vh.time.setText(OlympicData.getScheduleShowTime(matchRel));
                    // The rhythm view is hidden up front. Only the live branch of the callback
                    // shows it again, and only outside compact mode.
                    vh.getRhythmView().setVisibility(View.GONE);

                    // An invalid match skips the program lookup entirely: the status text is
                    // cleared and the icon hidden. In compact mode INVISIBLE keeps the container's
                    // space in the layout.
                    if(!OlympicData.matchRelValid(matchRel)) {
                        if(DeviceUtil.isCompactMode()){
                            vh.timeContainer.setVisibility(View.INVISIBLE);
                        }else{
                            vh.timeContainer.setVisibility(View.VISIBLE);
                        }
                        vh.state.setText("");
                        vh.tsIcon.setVisibility(View.GONE);
                        return;

                    }

                    // Both tags must be set before bindProgramState runs, because its callback
                    // checks the marker and unbind reads the pid.
                    String pid=matchRel.getPid();
                    vh.root.setTag(R.id.tag_program,pid);
                    vh.state.setTag(R.id.tag_program, "TAG_ProgramTv");

                    long time=OlympicData.getMatchRelTime(matchRel);

                    // A non-positive time is replaced by the current server time. For example,
                    // time 0 looks up whatever the channel airs now.
                    time = time>0?time: ServerClock.getInstance().currentTimeMillis();

                    // The time container is passed only in compact mode, so only there does the
                    // callback change its visibility and background.
                    bindProgramState(pid,time,vh.state,vh.getRhythmView(),DeviceUtil.isCompactMode()?vh.timeContainer:null);

                }
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            // Cancels the pending program request keyed by the pid on the root. Replacing the
            // marker with "-" makes any late callback for this view return early.
            try {
                if (viewHolder instanceof ScheduleViewHolder) {
                    Object obj = ((ScheduleViewHolder) viewHolder).root.getTag(R.id.tag_program);
                    if (obj != null) {
                        ProgramManager.getInstance().cancelRequest(obj.toString());
                    }
                    ((ScheduleViewHolder) viewHolder).state.setTag(R.id.tag_program, "-");
                }
            } catch (Exception e) {
            }
        }

        /**
         * When no channel matches the pid, the container and label become INVISIBLE and no
         * programs are requested. Otherwise the callback runs once ProgramManager has the
         * channel's programs.
         */
        public void bindProgramState(String pId, final long time,final TextView title,final View rhythmView,final View timeContainer){
            final Channel.PinDao pin= ChannelManager.getInstance().findPinByPid(pId);
            if(pin==null){
                if(timeContainer!=null){
                    timeContainer.setVisibility(View.INVISIBLE);
                }
                if(title!=null){
                    title.setVisibility(View.INVISIBLE);
                }
                return;
            }

            ProgramManager.ProgramCallback callback=new ProgramManager.ProgramCallback() {
                @Override
                public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                    // The callback stops unless the label still carries the marker. This drops
                    // results for views that were unbound or never bound as match items.
                    if (title == null
                            || title.getTag(R.id.tag_program) == null
                            || !TextUtils.equals(title.getTag(R.id.tag_program).toString(),"TAG_ProgramTv")) {

                        return;
                    }

                    // Picks the program covering the requested time. With none found, the label
                    // and container are hidden.
                    ProgramOuterClass.Program curProgram = ProgramManager.getInstance().findProgram(programs, time);

                    if (curProgram == null) {
                        if (timeContainer != null) {
                            timeContainer.setVisibility(View.INVISIBLE);
                        }
                        title.setVisibility(View.INVISIBLE);
                        return;
                    }

                    int bg = R.drawable.bg_specialtag_schedulelive;

                    title.setVisibility(View.VISIBLE);
                    // Server time is converted to seconds before being compared with the program's
                    // start and end. For example, with start 900 and end 1100: now 1200 gives the
                    // replay label, now 800 the reservation branch, and now 1000 the live branch.
                    long time_c = (ServerClock.getInstance().currentTimeMillis() / 1000);
                    if (time_c > curProgram.getEnd()) { //回放
                        bg = R.drawable.bg_specialtag_schedulets;
                        title.setText("回看");
                        if (rhythmView != null) {
                            rhythmView.setVisibility(View.GONE);
                        }

                    } else if (time_c < curProgram.getStart()) { //预约
                        bg = R.drawable.bg_specialtag_scheduleorder;
                        // The reservation state is looked up by the channel's pid and build id
                        // plus the chosen program, so the label reads as reserved or not yet
                        // reserved.
                        boolean order = ReservationManager.getInstance().isReserved(pin.getPid(),pin.getBuildId(),curProgram);
                        title.setText(order ? "已预约" : "预约");
                        if (rhythmView != null) {
                            rhythmView.setVisibility(View.GONE);
                        }

                    } else { //直播中
                        title.setText("正在直播");
                        if(!DeviceUtil.isCompactMode()){
                            if (rhythmView != null) {
                                rhythmView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // The container takes the background chosen above, which stays the live tag
                    // unless the replay or reservation branch changed it.
                    if (timeContainer != null) {
                        timeContainer.setVisibility(View.VISIBLE);
                        timeContainer.setBackgroundResource(bg);
                    }
                }
            };

            ProgramManager.getInstance().loadPrograms(pId, time, callback);
        }
    }
}
