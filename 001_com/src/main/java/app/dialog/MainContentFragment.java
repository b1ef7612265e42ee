/*
 * Runs the main TV menu: a left group grid, a channel list, a date and program guide, and a
 * settings area with detail, self-build and about panels. Child views report key moves through
 * onKeyNavigate and onOverStep, which move focus between panels, switch their visibility and
 * animate the grid column width through animateListWidth. Selection changes in the group grid and
 * the date list are delayed through two Runnables on the shared AppRuntime handler, which then
 * call updateChannelSelectionState and loadPrograms. restoreSelection re-selects a group and focus
 * whenever the fragment is shown or its data loads, and raises regionPending for the next
 * updateChannelSelectionState call. loadData relies on the adapter that initView creates.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;

import api.app.Upgrade;
import api.live.Channel;
import api.live.ProgramOuterClass;

import app.base.common.BaseBindingFragment;
import app.channel.ChannelUtil;
import app.channel.ChannelGroupUtils;
import app.channel.GroupCategory;
import app.config.AppConfig;
import app.local.LocalChannelStore;
import app.image.ImageLoader;
import live.player.controller.LivePlayController;
import app.channel2.PlaybackTracker;
import app.live.ui.AppSettings;
import app.live.ui.AppRuntime;
import app.util.RegionHelper;
import app.live.ui.EventManager;
import app.util.ToastUtil;
import app.util.ProgramManager;
import app.live.databinding.MainContentDefBinding;
import app.leanback.listener.ItemClickListener;
import app.leanback.listener.KeyNavigationListener;
import core.tv.live.helper.ApkInstaller;
import app.live.reservation.ReservationManager;
import app.maincontent.ui.TypeAdapter;

import com.audiovisual.live.R;
import com.norrovex.base.entity.ProRegionEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.DataUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentDetailData;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentSetData;
import com.quatetec.starryskylive.ui.maincontent.widget.ChannelView;
import com.quatetec.starryskylive.ui.maincontent.widget.ProgramDateView;
import com.quatetec.starryskylive.ui.maincontent.widget.ProgramView;
import com.quatetec.starryskylive.ui.maincontent.widget.RegionView;
import com.quatetec.starryskylive.ui.maincontent.widget.SettingView;
import com.quatetec.tvsdk.plugin.DecoderMode;
import com.quatetec.tvsdk.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

public class MainContentFragment extends BaseBindingFragment<MainContentDefBinding> implements KeyNavigationListener, RegionView.RegionSelectListener {
    /**
     * Backs typeGrid; its items are cast to GroupCategory throughout. It is created in initView,
     * so methods that use it need initView to have run first.
     */
    public TypeAdapter adapter;
    /**
     * Set by restoreSelection and cleared at the end of updateChannelSelectionState. While it is
     * set, the region group opens on the region of the playing channel instead of region 0.
     */
    public boolean regionPending;
    /**
     * Posted with a 200 ms delay by scheduleChannelSync, so fast scrolling through groups reloads
     * channels once, for the position selected when it finally runs. settingLayout focus decides
     * whether the settings panel or the channel panel is shown.
     */
    public final Runnable channelSyncTask = new Runnable() {
        @Override
        public void run() {
            int index = binding.typeGrid.getSelectedPosition();
            updateChannelSelectionState(binding.settingLayout.hasFocus(), index, true);
        }
    };
    public final Runnable programLoadTask = new Runnable() {
        @Override
        public void run() {
            // The user may have left the date list during the delay, for example by going back to
            // the channel list. In that case the guide is already collapsed, so no load is made.
            if (!binding.programDateView.hasFocus()) return;
            EventManager.getInstance().cancelPending();
            loadPrograms(0);
        }
    };
    /**
     * Scaled from 330 in initView; used when the channel panel is in front or settingLayout has
     * focus.
     */
    public int expandedWidth = 0;
    /**
     * Scaled from 132 in initView; used for every other focus state.
     */
    public int collapsedWidth = 0;
    /**
     * Holds the single width animation in progress so a new call can stop it before starting its
     * own. Without this, two animators would write the same layout params.
     */
    private ValueAnimator widthAnimator;

    @Override
    public MainContentDefBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return MainContentDefBinding.inflate(inflater, container, false);
    }

    /**
     * 恢复分组选中状态与焦点
     */
    public final void restoreSelection(){
        regionPending = true;
        // state ends as the grid index to select. It is searched in three steps: a match for
        // currentGroup, then the first region group, then the grid's current position.
        int state = -1;
        if (currentGroup != null) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                Object o = adapter.getItem(i);
                if (o instanceof GroupCategory) {
                    GroupCategory type = (GroupCategory) o;
                    boolean b;
                    // A non-empty gid is compared first. If the gid is empty, the name is compared
                    // only when it is non-empty, because two empty names would otherwise match any
                    // unnamed group.
                    if (!TextUtils.isEmpty(currentGroup.getGId()))
                        b = TextUtils.equals(type.getGroup().getGId(), currentGroup.getGId());
                    else
                        b = !TextUtils.isEmpty(currentGroup.getGName()) && TextUtils.equals(type.getGroup().getGName(), currentGroup.getGName());
                    if (b) {
                        state = i;
                        break;
                    }
                }
            }
        }
        // When currentGroup is null or absent from the adapter, the first region group is chosen
        // instead.
        if (state < 0) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                Object o = adapter.getItem(i);
                if (o instanceof GroupCategory && ChannelGroupUtils.isRegionGroup(((GroupCategory) o).getGroup())) {
                    state = i;
                    break;
                }
            }
        }
        // If no region group exists either, the current selection is kept.
        if (state < 0) state = binding.typeGrid.getSelectedPosition();
        // Clears the selected look of the old grid item before the selection moves, so two items
        // never look selected at once.
        if (state != binding.typeGrid.getSelectedPosition()) adapter.resetTypeItem(binding.typeGrid.getSelectedPosition());

        binding.typeGrid.setSelectedPosition(state);
        // Shows the channel panel (not settings) and reloads the channels of the chosen group.
        updateChannelSelectionState(false, state, true);
        // The guide always reopens collapsed to its tip, with the date and program lists hidden.
        binding.programTipLayout.setVisibility(View.VISIBLE);
        binding.programDateView.setVisibility(View.GONE);
        binding.programView.setVisibility(View.GONE);

        // With no channels to focus, the grid takes focus and the width is set with a 1 ms
        // animation. The return skips the channel selection below.
        if (binding.channelEmptyLayout.getVisibility() == View.VISIBLE) {
            binding.typeGrid.requestFocus();
            animateListWidth(1);
            return;
        }
        // Restores the channel row remembered by channelView, or defaultPosition when it reports a
        // negative position.
        int column = binding.channelView.getCategoryPosition();
        if (column < 0) column = defaultPosition;
        binding.channelView.setSelectedPosition(column);
        // Deferred to the next message, so the item count checked inside reflects the channels
        // just loaded by updateChannelSelectionState.
        binding.typeGrid.post(new Runnable() {
            @Override
            public void run() {
                if (binding.channelView.getItemSize()<=0){
                    binding.typeGrid.requestFocus();
                }else{
                    binding.channelView.requestFocus();
                    adapter.selectTypeItem(binding.typeGrid.getSelectedPosition());
                }
                animateListWidth(1);
            }
        });
    }

    /**
     * 加载节目列表
     * A result for a date or channel no longer selected is dropped.
     */
    public final void loadPrograms(int forward) {
        // The date position and channel are captured at request time. The callback compares them
        // with the live selection to drop stale results.
        long timeShift = binding.programDateView.getTime();
        int timeShiftDate = binding.programDateView.getSelectedPosition();
        Channel.PinDao channel = binding.channelView.getSelectChannel();
        // forward is -1, 0 or 1 from the callers and is passed unchanged to the program view. The
        // time shift position is 0 when no player controller exists.
        binding.programView.updateProgramSelection(channel, livePlayController == null ? 0 : livePlayController.getTimeShiftPosition(), forward);
        // Channels without a guide get an empty list and the empty layout right away, and no
        // request is made.
        if (ChannelUtil.hasNoProgram(channel)) {
            binding.programView.setPrograms(new ArrayList<ProgramOuterClass.Program>(), forward);
            binding.programEmptyLayout.setVisibility(View.VISIBLE);
            binding.programView.setVisibility(View.GONE);
            return;
        }
        ProgramManager.getInstance().loadPrograms(channel, timeShift, new ProgramManager.ProgramCallback() {
            @Override
            public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                // Example: the request is made for date 0, and the user moves to date 1 before the
                // reply arrives. Then 0 != 1 and the reply is ignored, and the load for date 1
                // fills the list.
                if (binding.programDateView.getSelectedPosition() != timeShiftDate
                        || !ChannelUtil.isSameChannel(channel, binding.channelView.getSelectChannel())) {
                    return;
                }
                // list stays null when the reply is null or empty. setPrograms then receives null,
                // while the early-return path above passes an empty list.
                List<ProgramOuterClass.Program> list = null;
                if (programs != null && programs.getProgramsList() != null && !programs.getProgramsList().isEmpty()) {
                    list = programs.getProgramsList();
                }
                binding.programView.setPrograms(list, forward);
                if (list != null && !list.isEmpty()) {
                    binding.programEmptyLayout.setVisibility(View.GONE);
                    binding.programView.setVisibility(View.VISIBLE);
                } else {
                    binding.programEmptyLayout.setVisibility(View.VISIBLE);
                    binding.programView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * forward=true moves the date index one step down toward 0, false moves it one step up.
     * Example: index 3 with forward=true selects 2 and loads with -1. Index 0 with forward=true
     * does nothing.
     */
    public final void stepProgramSelection(boolean forward) {
        int selected = binding.programDateView.getSelectedPosition();
        if (forward && selected == 0) return;
        // The upper bound is checked only when the date list has an adapter. The last index is
        // itemCount - 1.
        if (!forward && binding.programDateView.getAdapter() != null && selected >= binding.programDateView.getAdapter().getItemCount() - 1) return;
        selected = forward ? selected - 1 : selected + 1;
        binding.programDateView.selectDate(selected);
        // Removes any delayed load still pending, because the direct load below already covers the
        // new date.
        AppRuntime.getInstance().getHandler().removeCallbacks(programLoadTask);
        loadPrograms(forward ? -1 : 1);
    }

    public final void scheduleChannelSync() {
        // Each call restarts the 200 ms wait, so only the last selection in a burst is applied.
        AppRuntime.getInstance().getHandler().removeCallbacks(channelSyncTask);
        AppRuntime.getInstance().getHandler().postDelayed(channelSyncTask, 200);
    }

    /**
     * 加载频道列表
     */
    public final void updateChannelSelectionState(boolean showSettings, int defaultSelection, boolean reload) {
        // A null item at that index ends the call with no change, and regionPending then stays
        // set.
        GroupCategory category = (GroupCategory) adapter.getItem(defaultSelection);
        if (category == null) return;
        EventManager.getInstance().cancelPending();
        // The group with this literal gid gets the region picker plus channel list. Settings,
        // detail, about and program panels are hidden.
        if (category.getGroup().getGId().equals("ID_GROUP_alllocal")) {
            binding.regionContainer.setVisibility(View.VISIBLE);
            binding.selfBuildView.setVisibility(View.GONE);
            binding.settingView.setVisibility(View.GONE);
            binding.detailView.setVisibility(View.GONE);
            binding.aboutUsView.setVisibility(View.GONE);
            binding.channelView.setVisibility(View.VISIBLE);
            binding.programContainer.setVisibility(View.GONE);
            binding.channelEmptyLayout.setVisibility(View.GONE);

            Channel.PinDao currentChannel = livePlayController == null ? null : livePlayController.getCurrentChannel();
            String area = currentChannel != null ? currentChannel.getArea() : null;
            // Stays 0 unless regionPending is set, so later visits to this group start at the
            // first region.
            int index = 0;
            // RegionHelper.regions.get(index) below needs this index to be in range for areaList.
            if (regionPending) index=RegionHelper.indexOf(area);
            // The same index and flag are given to the region picker, so its highlighted region
            // matches the channels loaded below.
            binding.regionView.loadRegions(index, regionPending);

            if (adapter != null) {
                binding.regionView.setRegion((GroupCategory) adapter.getItem(defaultSelection), 0);
                binding.channelView.loadRegionChannels((GroupCategory) adapter.getItem(defaultSelection), RegionHelper.regions.get(index));
            }
        } else {
            binding.regionContainer.setVisibility(View.GONE);
            // showSettings switches between the channel and program panels and the settings list.
            binding.channelView.setVisibility(showSettings ? View.GONE : View.VISIBLE);
            binding.programContainer.setVisibility(showSettings ? View.GONE : View.VISIBLE);
            binding.settingView.setVisibility(showSettings ? View.VISIBLE : View.GONE);
            if (showSettings) {
                binding.settingView.scrollBy(0, -1);
                boolean selfBuild = binding.settingView.isSelfBuildSelected();
                boolean about = binding.settingView.isAboutUsSelected();
                // The detail panel shows only when neither self-build nor about is the selected
                // setting.
                binding.detailView.setVisibility(!selfBuild && !about ? View.VISIBLE : View.GONE);
                binding.aboutUsView.setVisibility(about ? View.VISIBLE : View.GONE);
                binding.selfBuildView.setSelfBuildVisible(selfBuild);
            } else {
                binding.selfBuildView.setSelfBuildVisible(false);
                binding.aboutUsView.setVisibility(View.GONE);
                binding.detailView.setVisibility(View.GONE);
            }
            binding.channelEmptyLayout.setVisibility(View.GONE);
            // Channels reload only for the channel panel and only when the caller asks. Index 0 is
            // passed as the position argument.
            if (adapter != null && !showSettings && reload) {
                binding.channelView.loadCategoryChannels((GroupCategory) adapter.getItem(defaultSelection), 0);
            }
            binding.rootLayout.requestLayout();
        }
        // Cleared on every path after the null check, so only the first call after
        // restoreSelection uses the playing channel's region.
        this.regionPending=false;
    }

    @Override
    public void onRegionChanged(GroupCategory group, ProRegionEntity item) {
        binding.channelView.loadRegionChannels(group, item);
    }

    @Override
    public boolean onKeyNavigate(View view, Presenter.ViewHolder holder, int direction) {
        // Any key move cancels pending work queued in EventManager before focus changes.
        EventManager.getInstance().cancelPending();
        if (direction == 0) {
            if (binding.channelView.hasFocus()) {
                // In the region group the region picker sits between the grid and the channel
                // list, so focus returns there first.
                if (binding.regionContainer.getVisibility() == View.VISIBLE) {
                    binding.regionView.requestFocus();
                } else {
                    binding.typeGrid.requestFocus();
                    binding.channelView.notifySelectionChanged();
                }
                return true;
            } else if (binding.settingView.hasFocus()) {
                binding.settingLayout.requestFocus();
                // settingLayout gaining focus makes animateListWidth pick the wide width.
                animateListWidth(200);
                return true;
            } else if (binding.detailView.hasFocus() || binding.selfBuildView.hasClearFocus() || binding.aboutUsView.hasFocusable()) {
                binding.settingView.requestFocus();
                return true;
            } else if (binding.programDateView.hasFocus()) {
                binding.channelView.requestFocus();
                binding.programTipLayout.setVisibility(View.VISIBLE);
                binding.programDateView.setVisibility(View.GONE);
                binding.programView.setVisibility(View.GONE);
                binding.programEmptyLayout.setVisibility(View.GONE);
                animateListWidth(200);
                return true;
            } else if (binding.programView.hasFocus()) {
                binding.programDateView.requestFocus();
                return true;
            }
            return false;
        } else if (direction == 2) {
            if (binding.typeGrid.hasFocus()) {
                // In the region group the picker takes focus. The grid item is marked selected
                // after the focus change has been handled.
                if (binding.regionContainer.getVisibility() == View.VISIBLE) {
                    binding.regionView.requestFocus();
                    binding.typeGrid.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.selectTypeItem(binding.typeGrid.getSelectedPosition());
                        }
                    });
                } else if (binding.channelView.getChildCount() > 0 && binding.channelEmptyLayout.getVisibility()!=View.VISIBLE) {
                    binding.channelView.requestFocus();
                    animateListWidth(200);
                    binding.typeGrid.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.selectTypeItem(binding.typeGrid.getSelectedPosition());
                        }
                    });
                }
                return true;
            } else if (binding.settingLayout.hasFocus()) {
                binding.settingView.requestFocus();
                return true;
            } else if (binding.settingView.hasFocus()) {
                // Focus enters whichever right panel is visible: self-build, then about, then the
                // detail list.
                if (binding.selfBuildView.getVisibility() == View.VISIBLE) {
                    binding.selfBuildView.requestClearFocus();
                    return true;
                } else if (binding.aboutUsView.getVisibility() == View.VISIBLE) {
                    binding.aboutUsView.requestUploadFocus();
                    return true;
                }
                binding.detailView.requestFocus();
                binding.settingView.refreshSelection();
                return true;
            } else if (binding.channelView.hasFocus()) {
                // The region group has no guide, so the key is consumed without moving.
                if (binding.regionContainer.getVisibility() == View.VISIBLE) return true;
                binding.programTipLayout.setVisibility(View.GONE);
                binding.programDateView.setVisibility(View.VISIBLE);
                binding.programDateView.requestFocus();
                binding.programView.setVisibility(View.VISIBLE);

                binding.channelView.notifySelectionChanged();
                // A channel other than the last played one opens at date 0. The last played
                // channel opens at the player's current time shift position.
                if (!ChannelUtil.isSameChannel(binding.channelView.getSelectChannel(), LivePlayController.lastPlayedChannel)){
                    binding.programDateView.selectTime(0);
                }else{
                    binding.programDateView.selectTime(livePlayController == null ? 0 : livePlayController.getTimeShiftPosition());
                }
                // Drops the delayed load that the date selection may have queued, because the load
                // is made at once below.
                AppRuntime.getInstance().getHandler().removeCallbacks(programLoadTask);
                loadPrograms(0);
                animateListWidth(200);
                return true;
            } else if (binding.programDateView.hasFocus() && binding.programView.getVisibility()==View.VISIBLE) {
                binding.programView.requestFocus();
                binding.programDateView.focusSelected();
                return true;
            }
            return false;
        } else if (direction == 3) {
            // From the grid this moves to the settings entry below it.
            if (binding.typeGrid.hasFocus()) {
                binding.settingLayout.requestFocus();
                return true;
            } else if (binding.channelView.hasFocus()) {
                int index = binding.typeGrid.getSelectedPosition();
                ++index;
                // Example: 5 groups with group 4 selected gives index 5, which is >= 5, so the key
                // is consumed and nothing changes.
                if (index >= adapter.getItemCount()) return true;

                adapter.resetTypeItem(binding.typeGrid.getSelectedPosition());
                adapter.selectTypeItem(index);
                binding.typeGrid.setSelectedPosition(index);

                GroupCategory category = (GroupCategory) adapter.getItem(index);
                // A region group always opens on region 0 here, unlike restoreSelection, which may
                // use the playing channel's region.
                if (ChannelGroupUtils.isRegionGroup(category.getGroup())) {
                    binding.regionContainer.setVisibility(View.VISIBLE);
                    binding.regionView.loadRegions(0, true);
                    binding.channelView.loadRegionChannels(category, RegionHelper.regions.get(0));
                } else {
                    binding.regionContainer.setVisibility(View.GONE);
                    // 1 is passed on this next-group path, -1 on the previous-group path, and 0
                    // elsewhere.
                    binding.channelView.loadCategoryChannels(category, 1);
                }
                return true;
            } else if (binding.programView.hasFocus()) {
                // Moves the date index up by one and loads that day.
                stepProgramSelection(false);
                return true;
            }

            return false;
        } else if (direction == 1) {
            if (binding.channelView.hasFocus()) {
                int index = binding.typeGrid.getSelectedPosition();
                --index;
                // Already on the first group: the key is consumed and nothing changes.
                if (index < 0) return true;

                adapter.resetTypeItem(binding.typeGrid.getSelectedPosition());
                adapter.selectTypeItem(index);
                binding.typeGrid.setSelectedPosition(index);

                GroupCategory category = (GroupCategory) adapter.getItem(index);
                if (ChannelGroupUtils.isRegionGroup(category.getGroup())) {
                    binding.regionContainer.setVisibility(View.VISIBLE);
                    binding.regionView.loadRegions(0, true);
                    binding.channelView.loadRegionChannels(category, RegionHelper.regions.get(0));
                } else {
                    binding.regionContainer.setVisibility(View.GONE);
                    binding.channelView.loadCategoryChannels(category, -1);
                }
                return true;
            } else if (binding.programView.hasFocus()) {
                // Moves the date index down by one toward 0 and loads that day.
                stepProgramSelection(true);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 根据焦点位置展开或收起左侧菜单
     */
    public final void animateListWidth(final long duration) {
        // The column is wide while the channel list is visible with the guide collapsed to its
        // tip, or while settingLayout has focus. Otherwise it is narrow.
        boolean channelPanel = binding.channelView.getVisibility() == View.VISIBLE && binding.programTipLayout.getVisibility() == View.VISIBLE;
        final boolean wide = channelPanel || binding.settingLayout.hasFocus();
        final int target = wide ? expandedWidth : collapsedWidth;
        // Compares with the current laid-out width, so a call that changes nothing starts no
        // animation.
        if (target == binding.typeContainer.getWidth()) return;

        binding.typeContainer.clearAnimation();
        if (widthAnimator != null) {
            // Listeners are removed before cancelling, so the old animator's cancel callback
            // cannot apply padding for its own wide value.
            widthAnimator.removeAllListeners();
            widthAnimator.cancel();
            widthAnimator = null;
        }
        // Runs from the other width to the target. Example: expanding goes from the scaled 132 to
        // the scaled 330.
        ValueAnimator value = ValueAnimator.ofInt(wide ? collapsedWidth : expandedWidth, target);
        value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.typeContainer.getLayoutParams();
                // Each frame writes the animated width into the layout params, which triggers a
                // new layout.
                layoutParams.width = (int) animation.getAnimatedValue();
                binding.typeContainer.setLayoutParams(layoutParams);
            }
        });
        value.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                applyPadding();
            }

            // Top and bottom padding are fixed. The right padding is 0 when wide and a scaled 46
            // when narrow, and it is applied once the width settles.
            private void applyPadding() {
                int top = ScaleSizeUtil.getInstance().scaleHeight(78);
                int bottom = ScaleSizeUtil.getInstance().scaleHeight(80);
                int right = wide ? 0 : ScaleSizeUtil.getInstance().scaleWidth(46);
                binding.typeContainer.setPadding(0, top, right, bottom);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                applyPadding();
            }
        });
        value.setDuration(duration);
        widthAnimator = value;
        value.start();
    }

    @Override
    public void onOverStep(boolean forward) {
        if (forward) binding.typeGrid.requestFocus();
        else binding.channelView.requestFocus();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean fromUser) {
        super.onHiddenChanged(fromUser);
        if (!fromUser) {
            restoreSelection();
        } else {
            ImageLoader.load(getContext(),R.drawable.ic_maincontent_set_default, binding.settingIcon, null);
        }
    }

    @Override
    public void loadData() {
        adapter.setItems(DataUtil.getTypes());
        restoreSelection();
    }

    @Override
    public void initView() {
        // Registers this fragment with EventManager before any view is wired.
        EventManager.getInstance().register(this);

        expandedWidth = ScaleSizeUtil.getInstance().scaleWidth(330);
        collapsedWidth = ScaleSizeUtil.getInstance().scaleWidth(132);

        //左侧导航栏
        adapter = new TypeAdapter();
        adapter.setOverStepListener(this);
        // Only selections made while the grid has focus schedule a channel reload. Calls to
        // setSelectedPosition made while focus is elsewhere, such as group switching from the
        // channel list, do not.
        binding.typeGrid.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                if (binding.typeGrid.hasFocus()) scheduleChannelSync();
            }
        });
        binding.settingLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Icon and text colour follow focus both when it is gained and when it is lost.
                ImageLoader.load(v.getContext(),hasFocus ? R.drawable.ic_maincontent_set_focus : R.drawable.ic_maincontent_set_default, binding.settingIcon, null);
                binding.settingText.setTextColor(v.getContext().getResources().getColor(hasFocus ? R.color.white : R.color.white_90));
                if (!hasFocus) return;
                // A channel reload still pending would replace the settings panel, so it is
                // dropped before settings are shown.
                AppRuntime.getInstance().getHandler().removeCallbacks(channelSyncTask);
                updateChannelSelectionState(true, 0, true);
                binding.settingView.refreshSelection();
            }
        });
        binding.settingLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are handled. Key-up events pass through.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Moving right into the settings list marks the entry with the select colour
                    // and icon and narrows the column.
                    binding.settingText.setTextColor(v.getContext().getResources().getColor(R.color.color_txt));
                    binding.settingView.requestFocus();
                    animateListWidth(200);
                    ImageLoader.load(v.getContext(), R.drawable.ic_maincontent_set_select, binding.settingIcon, null);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Moving up returns to the grid and shows the channels of its current group.
                    binding.typeGrid.requestFocus();
                    updateChannelSelectionState(false, binding.typeGrid.getSelectedPosition(), true);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    return true;
                return false;
            }
        });
        binding.regionView.setSelectListener(this);
        binding.regionView.initItems();
        binding.typeGrid.setAdapter(adapter);
        binding.channelView.initItems();
        binding.channelView.setEmptyListener(new ChannelView.EmptyListener() {
            @Override
            public void onEmpty(boolean empty) {
                // Empty reports are ignored unless the channel list or the grid has focus, so
                // loads finishing in the background do not move focus.
                if (!binding.channelView.hasFocus() && !binding.typeGrid.hasFocus())
                    return;
                binding.channelEmptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
                binding.channelEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
                // The guide container shows only for a non-empty list outside the region group.
                binding.programContainer.setVisibility(!empty && binding.regionContainer.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                boolean collectable = false;
                // collectable stays false if the selected item is missing or is not a
                // GroupCategory.
                try {
                    GroupCategory category = (GroupCategory) adapter.getItem(binding.typeGrid.getSelectedPosition());
                    collectable = ChannelGroupUtils.isFavoriteGroup(category.getGroup());
                } catch (Exception e) {
                }

                binding.channelEmptyText.setText(collectable ? "频道列表上长按ok键收藏频道~" : "没有找到频道~");

                if (empty) {
                    // For the favorite group the empty message first takes focus, and 100 ms later
                    // focus returns to the grid. Other groups return to the grid at once. In both
                    // cases the column widens if it is not already wide.
                    if (collectable) {
                        binding.channelEmptyLayout.requestFocus();
                        AppRuntime.getInstance().runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                binding.typeGrid.requestFocus();
                                if (binding.typeContainer.getWidth() != expandedWidth)
                                    animateListWidth(200);
                            }
                        }, 100);
                    } else {
                        binding.typeGrid.requestFocus();
                        if (binding.typeContainer.getWidth() != expandedWidth)
                            animateListWidth(200);
                    }
                }
            }
        });
        binding.channelView.setClickedListener(new ItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, Presenter.ViewHolder viewHolder, Object item) {
                // Selecting a channel closes the menu.
                hide();
            }
        });
        binding.channelView.setOverStep(this);

        binding.programDateView.setOverStep(this);
        binding.programView.setOverStep(this);
        binding.programView.setItemClick(new ItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, Presenter.ViewHolder viewHolder, Object item) {
                ProgramOuterClass.Program program = binding.programView.getProgram();
                // A click does nothing without a selected program or without a channel that has a
                // pid.
                if (program == null) return;
                Channel.PinDao channel = binding.channelView.getSelectChannel();
                if (channel == null || TextUtils.isEmpty(channel.getPid())) return;
                // Program start is in seconds and server time in milliseconds. Example: start
                // 1,700,000,000 becomes 1,700,000,000,000 ms. If that is later than the server
                // time, the program is in the future and its reservation is toggled.
                if (program.getStart() * 1000L > AppConfig.getInstance().getServerTime()) {
                    // The result tells which toast to show: true when a reservation was added,
                    // false when one was removed.
                    boolean success = ReservationManager.getInstance().toggleReservation(channel.getPid(), channel.getBuildId(), program);
                    if (success) ToastUtil.show(getContext(), "预约成功~");
                    else ToastUtil.show(getContext(), "取消预约成功~");
                    binding.programView.refreshSelectedItem();
                } else if (livePlayController != null) {
                    Channel.PGroup group = adapter.getGroupAt(binding.typeGrid.getSelectedPosition());
                    // Past or current programs play live, or from their start time when the plugin
                    // supports time shift for the channel. Otherwise a toast is shown and the menu
                    // stays open.
                    if (ProgramManager.isLive(program)) {
                        PlaybackTracker.switchChannel("节目单-直播");
                        livePlayController.playChannelInGroup(channel, group);
                    } else if (PluginManager.isSupportTs(channel.getPid())) {
                        PlaybackTracker.switchChannel("节目单-回看");
                        livePlayController.playChannelAtPosition(channel, group, program.getStart() * 1000L);
                    } else {
                        ToastUtil.show(getContext(), "当前节目不支持回看");
                        return;
                    }
                    binding.programView.setRefresh(true);
                    hide();
                }
            }
        });
        binding.programDateView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                // Date selection reloads programs 200 ms after the last change, through
                // programLoadTask.
                AppRuntime.getInstance().getHandler().removeCallbacks(programLoadTask);
                AppRuntime.getInstance().getHandler().postDelayed(programLoadTask, 200);
            }
        });
        binding.settingView.initItems();
        binding.settingView.setOverStep(this);
        binding.settingView.setSelectCall(new SettingView.SettingSelectListener() {
            @Override
            public void onSettingSelected(MainContentSetData item) {
                // Types are compared by enum name. Self-build and about get their own panels; any
                // other item, including null, goes to the detail panel.
                if (item != null && TextUtils.equals(item.getType().name(), MainContentSetData.SetType.Type_SelfBuild.name())) {
                    binding.detailView.setVisibility(View.GONE);
                    binding.aboutUsView.setVisibility(View.GONE);
                    binding.selfBuildView.setSelfBuildVisible(true);
                } else if (item != null && TextUtils.equals(item.getType().name(), MainContentSetData.SetType.Type_AboutUs.name())) {
                    binding.detailView.setVisibility(View.GONE);
                    binding.aboutUsView.setVisibility(View.VISIBLE);
                    binding.selfBuildView.setSelfBuildVisible(false);
                } else {
                    binding.selfBuildView.setSelfBuildVisible(false);
                    binding.detailView.setVisibility(View.VISIBLE);
                    binding.aboutUsView.setVisibility(View.GONE);
                    binding.detailView.setContentData(item);
                }
            }
        });

        binding.detailView.initItems();
        binding.detailView.setOverStep(this);
        binding.selfBuildView.setOverStep(this);
        binding.aboutUsView.setOverStep(this);
        binding.detailView.setItemClick(new ItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, Presenter.ViewHolder viewHolder, final Object item) {
                // Only detail items are handled; any other click item is ignored.
                if (!(item instanceof MainContentDetailData)) return;
                final MainContentDetailData d = (MainContentDetailData) item;
                switch (d.getSetType()) {
                    case Type_Location:
                        ProRegionEntity seledRegion = d.getRegion();
                        if (seledRegion == null) return;
                        AppConfig profile = AppConfig.getInstance();
                        // The city code is saved only when non-empty.
                        if (!seledRegion.getCode().isEmpty()) {
                            profile.setCityCode(seledRegion.getCode());
                        }
                        // A region whose parent is "CN" is itself used as the province code.
                        // Otherwise its parent code is used, and that code is saved as the
                        // province code.
                        if (!seledRegion.getParentCode().equals("CN")) {
                            RegionHelper.regionCode = seledRegion.getParentCode();
                        } else {
                            RegionHelper.regionCode = seledRegion.getCode();
                        }
                        RegionHelper.refresh();
                        profile.setProvincesCode(RegionHelper.regionCode);
                        binding.detailView.updateRegionSelection();
                        // The channels of the group found by findPinGroupIndex are reloaded for
                        // the new region, if such a group exists.
                        int index = adapter.findPinGroupIndex();
                        if (index>=0) binding.channelView.loadCategoryChannels((GroupCategory) adapter.getItem(index), 0);
                        break;
                    case Type_DeCode:
                        DecoderMode decoderMode = d.getDecoderMode();
                        if (decoderMode == null) return;
                        // The choice is saved as the default decoder before the player is switched
                        // to it.
                        PluginManager.saveDefaultDecoder(decoderMode);
                        if (decoderMode == DecoderMode.DECODER_INTELLIGENT) {
                            PluginManager.toggleIntelligentPlayer();//切换至智能解码器
                        } else if (decoderMode == DecoderMode.DECODER_SYSTEM) {
                            PluginManager.toggleSystemPlayer();  //切换至系统播放器
                        } else if (decoderMode == DecoderMode.DECODER_HARDWARE) {
                            PluginManager.toggleHardPlayer();//切换至硬件解码器
                        } else if (decoderMode == DecoderMode.DECODER_SOFTWARE) {
                            PluginManager.toggleSoftPlayer();//切换至软件解码器
                        }
                        ToastUtil.showMessage(getContext(), "已为您切换至：" + d.getName());
                        binding.detailView.updateDecoderSelection();
                        break;
                    case Type_Upgrade:
                        // The manual check entry asks for upgrade info and shows a dialog only
                        // when the offered version code is higher than the installed one. Other
                        // upgrade entries store their type as the update frequency.
                        if (d.getType() == MainContentDetailData.Type_Detail_Upgrade_Adj) {
                            ApkInstaller.checkUpgrade(new ApkInstaller.UpgradeCallback() {
                                @Override
                                public void onUpgradeInfo(Upgrade.UpgradeInfo info) {
                                    if (info != null && info.getVersionCode() > AppSettings.getVersionCode()) {
                                        UpgradeDialog dialog = new UpgradeDialog(info);
                                        dialog.show(getChildFragmentManager());
                                    }
                                }
                            });
                        } else {
                            AppConfig.getInstance().setUpdateFreq(d.getType());
                            binding.detailView.updateTypeSelection();
                        }
                        break;
                    case Type_Other:
                        // Other options are toggled by their type.
                        binding.detailView.toggleOption(d.getType());
                        break;
                }
            }
        });
    }

    @Override
    public void refreshSelfBuild() {
        // Reloads the locally stored channels into the adapter. When the list is non-empty, the
        // grid selects its last item.
        List<Channel.PinDao> channelList = LocalChannelStore.getInstance(getContext()).getChannels();
        if (adapter != null) {
            adapter.updatePinGroup(channelList);
            if (channelList != null && !channelList.isEmpty()) binding.typeGrid.setSelectedPosition(adapter.getItemCount() - 1);
        }
    }

}
