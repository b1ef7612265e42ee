/*
 * Shows a dialog with two tabs, a day-grouped match schedule and a medal table, both copied from
 * the lists SubjectManager holds. initViews reads the launch flag, loadData copies the lists, and
 * setupTabs builds the tab row. Focusing a tab goes through selectTab and showTab to showSchedule
 * or showMedals, each of which puts a new adapter on the shared scheduleList. currentTab and
 * currentTitle stop repeated focus from rebuilding the same list. firstLoad picks the starting tab
 * and whether the schedule jumps once to a chosen match.
 */
package app.olympic.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.Presenter;

import api.live.Olympic;

import app.base.common.BaseBindingDialog;
import app.subject.SubjectManager;
import app.live.ui.ServerClock;
import app.util.DeviceUtil;
import app.util.TimeFormatter;
import app.tv.main.databinding.OlympicFragmentBinding;
import tv.ui.schedule.ScheduleActionHelper;
import app.live.olympic.ui.OlympicRankSelector;
import app.live.olympic.ui.OlympicScheduleListSelector;
import app.live.olympic.ui.TitleRowPresenter;
import app.leanback.listener.KeyNavigationListener;
import app.leanback.listener.ItemClickListener;
import app.leanback.listener.ItemFocusListener;

import com.norrovex.base.entity.OlympicData;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OlympicFragment extends BaseBindingDialog<OlympicFragmentBinding> {

    /**
     * Medal rows for the rank presenter; loadData fills it with the first entry rebuilt as a title
     * row.
     */
    public List<Olympic.Medal> medals = new ArrayList<>();
    public List<Olympic.OlympicMatchRel> matchRels = new ArrayList<>();
    /**
     * When true, the dialog opens on the schedule tab and showSchedule jumps once to a match, then
     * clears this flag so later visits keep the user's position; when false, setupTabs preselects
     * index 1.
     */
    public boolean firstLoad = true;
    /**
     * Starts at -1 so the first focus on any tab, index 0 included, gets past selectTab's equality
     * check.
     */
    public int currentTab = -1;

    /**
     * Stores true under "key_type" only when key equals "type_click_scheduleall"; null or any
     * other key stores false, which makes the dialog open on the medal tab.
     */
    public static OlympicFragment newInstance(String key) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("key_type", TextUtils.equals(key, "type_click_scheduleall"));
        OlympicFragment fragment = new OlympicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public OlympicFragmentBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return OlympicFragmentBinding.inflate(inflater,container,false);
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The callback may be unset; when present it receives the dialog tag on detach.
        if(this.callback != null){
            this.callback.onDismiss(getDialogTag());
        }
    }

    /**
     * Title of the tab now shown; showTab skips a repeat of it and resets it to null on failure.
     */
    public String currentTitle = null;

    @Override
    public void initViews() {
        Bundle bundle = getArguments();
        if(bundle != null){
            // With no arguments, or no "key_type" entry, firstLoad stays true.
            firstLoad = bundle.getBoolean("key_type",true);
        }
        binding.scheduleList.setGravity(Gravity.CENTER);
        // Data is loaded before setupTabs because tab focus builds the lists straight from medals
        // and matchRels.
        loadData();
        setupTabs();
    }

    public final void loadData(){
        SubjectManager manager = SubjectManager.getInstance();
        List<Olympic.Medal> medalList = manager.getMedalList();
        if(medalList != null && !medalList.isEmpty()){
            // Swaps the first medal for a copy built with setTitle(true), changing the returned
            // list itself before it is copied; each call appends, so a second loadData would
            // double the entries.
            Olympic.Medal medal = medalList.remove(0);
            Olympic.Medal.Builder builder = medal.toBuilder();
            builder.setTitle(true);
            medal = builder.build();
            medalList.add(0,medal);
            this.medals.addAll(medalList);
        }
        final List<Olympic.OlympicMatchRel> list = manager.getOlympicMatchRels();
        if(list != null && !list.isEmpty()){
            matchRels.addAll(list);
        }
    }

    /**
     * An index equal to currentTab does nothing; index 0 shows the schedule and any other index
     * shows the medal table.
     */
    public final void selectTab(int index){
        if(index == currentTab){
            return;
        }
        this.currentTab = index;
        if(0 == index){
            showTab("赛程");
        }else{
            showTab("奖牌榜");
        }
    }

    public final void setupTabs(){
        final TitleRowPresenter titleRow = new TitleRowPresenter();
        titleRow.setOnItemViewFocusedListener(new ItemFocusListener(){
            @Override
            public void onItemFocused(View itemView, Presenter.ViewHolder holder, Object item, int position, boolean hasFocus) {
                // The title state is updated on both focus gain and loss, with a flag for whether
                // this position is the row's selected one; only a gain switches the tab.
                titleRow.updateTitleState(position,hasFocus,position == binding.tabList.getSelectedPosition());
                if(!hasFocus){
                    return;
                }
                selectTab(position);
            }
        });

        titleRow.setOverStepListener(new KeyNavigationListener(){
            @Override
            public boolean onKeyNavigate(View holderView, Presenter.ViewHolder holder, int keyCode) {
                // Key code 3 sends focus to the content list; every key code is consumed by
                // returning true.
                if(keyCode == 3){
                    binding.scheduleList.requestFocus();
                }
                return true;
            }
        });

        binding.tabList.setAdapter(titleRow);
        // Left padding is a scaled 40; top padding is 0 on TV devices and a scaled 30 elsewhere.
        binding.tabList.setPadding(ScaleSizeUtil.getInstance().scaleWidth(40),DeviceUtil.isTv()?0:ScaleSizeUtil.getInstance().scaleHeight(30),0,0);
        binding.tabList.setGravity(Gravity.CENTER_VERTICAL);
        titleRow.setItems(Arrays.asList(new String[]{"赛程","奖牌榜"}));
        // setupTabs never calls showTab itself, so content appears only through the focus listener
        // once the tab row holds focus.
        if(!firstLoad) {
            binding.tabList.setSelectedPosition(1);
        }
        binding.tabList.requestFocus();
    }

    public final void showTab(String title){

        // An empty currentTitle never short-circuits, so the first call always builds a list.
        if(!TextUtils.isEmpty(currentTitle) && TextUtils.equals(title,currentTitle)){
            return;
        }
        this.currentTitle = title;
        // Any throwable while building is swallowed and currentTitle is cleared, so selecting the
        // same tab again retries.
        try {
            if(TextUtils.equals(title,"赛程")){
                showSchedule();
            } else if(TextUtils.equals(title,"奖牌榜")){
                showMedals();
            }
        }catch (Throwable e){
            this.currentTitle = null;
        }
    }

    public final void showMedals(){

        // With no medals the empty view replaces the list and no adapter is set.
        if(medals == null || medals.isEmpty()) {
            setEmptyState(true);
            return;
        }
        setEmptyState(false);
        // The medal table gets a scaled 50 top margin and a 1-unit row gap, while the schedule
        // uses no top margin and a 2-unit gap.
        setListTopMargin(true);
        final OlympicRankSelector presenter = new OlympicRankSelector();
        presenter.setOverStepListener(keyListener);
        binding.scheduleList.setVerticalMargin(ScaleSizeUtil.getInstance().scaleHeight(1));
        binding.scheduleList.setAdapter(presenter);
        presenter.setItems(this.medals);
    }

    /**
     * Shared by both content presenters: for key code 1, focus goes back to the tab row only when
     * the list's selected position is 0 or less, and every key code is consumed.
     */
    public KeyNavigationListener keyListener = new KeyNavigationListener(){
        @Override
        public boolean onKeyNavigate(View holderView, Presenter.ViewHolder holder, int keyCode) {
            if(keyCode == 1){
                final int count = binding.scheduleList.getSelectedPosition();
                if(count > 0){
                    return true;
                }
                binding.tabList.requestFocus();
                return true;
            }
            return true;
        }
    };

    public final void showSchedule(){
        if(matchRels == null || matchRels.isEmpty()){
            setEmptyState(true);
            return;
        }
        setEmptyState(false);

        final OlympicScheduleListSelector scheduleSelector = new OlympicScheduleListSelector();
        scheduleSelector.setOverStepListener(keyListener);
        scheduleSelector.setOnItemViewClickedListener(new ItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, Presenter.ViewHolder holder, Object item) {

                try {
                    // Looks up the match in matchRels by adapter position; datas keeps matchRels'
                    // order and drops only null entries. A negative result from playOrReserveMatch
                    // leaves the row alone, any other result redraws just that row, and exceptions
                    // are swallowed.
                    final Olympic.OlympicMatchRel rel = matchRels.get(position);
                    SubjectManager.getInstance().setGroup(rel.getID(), 1000);
                    final int result = ScheduleActionHelper.getInstance().playOrReserveMatch(rel,true);
                    if(result < 0){
                        return;
                    }
                    scheduleSelector.notifyItemChanged(position);
                }catch (Exception e){

                }
            }
        });
        setListTopMargin(false);
        binding.scheduleList.setVerticalMargin(ScaleSizeUtil.getInstance().scaleHeight(2));
        binding.scheduleList.setAdapter(scheduleSelector);
        List<Olympic.OlympicMatchRel> datas =  new ArrayList<>();
        List<Olympic.OlympicMatchRel> list = null;
        String titleDate = null;
        String titleTime = "";
        // Group matches by day; the first match of each day carries a "date/time" title.
        for(Olympic.OlympicMatchRel rel : matchRels){
            if(rel == null){
                continue;
            }
            // Example: day A at 09:00 and 14:00, then day B at 10:00. When the day-B match
            // arrives, the pending list [09:00, 14:00] is flushed with its first entry retitled
            // "A/09:00", and a new list starts with the day-B match; titleTime always comes from a
            // day's first match.
            if(list == null){
                list = new ArrayList<>();
            }
            long startTime = rel.getStart() * DateUtils.SECOND_IN_MILLIS;
            // Start is in seconds; a value of 0 or less falls back to the server clock, so undated
            // matches group under the current day.
            if(startTime <= 0){
                startTime = ServerClock.getInstance().currentTimeMillis();
            }
            String date = TimeFormatter.formatDate(startTime);
            if(titleDate == null){
                titleDate = date;
                titleTime = TimeFormatter.formatTime(startTime);
            }
            if(!TextUtils.equals(titleDate, date)){
                String title = String.format("%s/%s",titleDate,titleTime);
                final Olympic.OlympicMatchRel firstRel = list.get(0);
                list.remove(firstRel);
                Olympic.OlympicMatchRel.Builder builder = firstRel.toBuilder();
                builder.setTitle(title);
                list.add(0,builder.build());
                datas.addAll(list);
                list = new ArrayList<>();
                list.add(rel);
                titleTime = TimeFormatter.formatTime(startTime);
                titleDate = date;
                continue;
            }
            list.add(rel);
        }
        // The loop never flushes the last day, so it is titled here from its first match's own
        // start time.
        if(list != null && !list.isEmpty()){
            final Olympic.OlympicMatchRel rel = list.get(0);
            long startTime = rel.getStart() * DateUtils.SECOND_IN_MILLIS;
            if(startTime <= 0){
                startTime = ServerClock.getInstance().currentTimeMillis();
            }
            final String timeStr = String.format("%s/%s",TimeFormatter.formatDate(startTime),TimeFormatter.formatTime(startTime));
            list.remove(rel);
            Olympic.OlympicMatchRel.Builder builder = rel.toBuilder();
            builder.setTitle(timeStr);
            list.add(0,builder.build());
            datas.addAll(list);
        }
        scheduleSelector.setItems(datas);
        if(firstLoad){
            firstLoad = false;
            // Select the last played match if known, otherwise the match closest to now.
            final long now = ServerClock.getInstance().currentTimeMillis();
            long minDiff = Long.MAX_VALUE;
            int miniIndex = -1;
            final long data = SubjectManager.getInstance().getPlayPosition();
            // A stored play position above 0 is used only once, reset to -1, and then matched
            // against match IDs in datas.
            if(data > 0){
                SubjectManager.getInstance().setPlayPosition(-1L);
                for(int i = 0;i < datas.size();i++){
                    final Olympic.OlympicMatchRel matchRel = datas.get(i);
                    if(matchRel == null){
                        continue;
                    }
                    if(matchRel.getID() == data){
                        miniIndex = i;
                        break;
                    }
                }
            }
            // With no ID match, the entry whose OlympicData.getMatchRelTime is nearest the server
            // clock wins; on equal distance the earlier index is kept.
            if(miniIndex < 0) {
                for (int i = 0; i < datas.size(); i++) {
                    final Olympic.OlympicMatchRel matchRel = datas.get(i);
                    if (matchRel == null) {
                        continue;
                    }
                    long diff = Math.abs(now - OlympicData.getMatchRelTime(matchRel));
                    if (diff < minDiff) {
                        miniIndex = i;
                        minDiff = diff;
                    }
                }
            }
            if(miniIndex >= 0){
                final int target = miniIndex;
                // Posted so that selection and focus run after setItems returns and the current UI
                // work finishes.
                binding.scheduleList.post(new Runnable(){
                    @Override
                    public void run() {
                        binding.scheduleList.setSelectedPosition(target);
                        binding.scheduleList.requestFocus();
                    }
                });
            }
        }
    }

    public final void setListTopMargin(boolean hasMargin){
        // Casts the list's params to LinearLayout.LayoutParams; the top margin becomes a scaled 50
        // when true and 0 otherwise.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)binding.scheduleList.getLayoutParams();
        params.topMargin = hasMargin?ScaleSizeUtil.getInstance().scaleHeight(50):0;
        binding.scheduleList.setLayoutParams(params);
    }

    /**
     * Exactly one of the empty view and the list is visible after each call.
     */
    public final void setEmptyState(boolean isEmpty){
        if(isEmpty){
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.scheduleList.setVisibility(View.GONE);
        }else{
            binding.emptyView.setVisibility(View.GONE);
            binding.scheduleList.setVisibility(View.VISIBLE);
        }
    }
}
