/*
 * Runs a three-column TV channel guide: a group list on the left, a channel list in the middle
 * with an optional region panel, and a program pane holding a date list and a program list.
 * onKeyNavigate moves focus between the columns and steps through groups or dates, while
 * animateRegionWidth widens the group column when the program pane is closed and narrows it when
 * the pane is open. Group and date changes are debounced through two handler runnables, each
 * delayed 200 ms, so only the selection the user settles on loads data. Program lists load
 * asynchronously, and a result is dropped if the date or channel changed before it arrived. The
 * dataLoaded flag is set by restoreGroupSelection and cleared by applyGroupSelection, so only the
 * first group load after a restore starts the local group at the playing channel's area.
 */
package app.live.channelguide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;

import api.live.Channel;
import api.live.ProgramOuterClass;

import app.base.common.BaseBindingFragment;
import app.maincontent.ui.TypeAdapter;
import app.channel.ChannelUtil;
import app.channel.ChannelGroupUtils;
import app.channel.GroupCategory;
import app.config.AppConfig;
import app.local.LocalChannelStore;
import app.leanback.listener.ItemClickListener;
import app.leanback.listener.KeyNavigationListener;
import app.live.databinding.FragmentMaincontentKkliveBinding;
import app.live.reservation.ReservationManager;
import app.util.RegionHelper;
import app.live.ui.AppRuntime;
import app.live.ui.EventManager;
import app.util.ToastUtil;
import app.util.ProgramManager;
import app.channel2.PlaybackTracker;

import live.player.controller.LivePlayController;

import com.audiovisual.live.R;
import com.norrovex.base.entity.ProRegionEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.DataUtil;
import com.quatetec.starryskylive.ui.maincontent.widget.ChannelView;
import com.quatetec.starryskylive.ui.maincontent.widget.RegionView.RegionSelectListener;
import com.quatetec.tvsdk.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

public class ChannelGuideFragment extends BaseBindingFragment<FragmentMaincontentKkliveBinding> implements KeyNavigationListener, RegionSelectListener {
    /**
     * Group list adapter, created in initView; loadData, the key handlers and the callbacks all
     * dereference it without a null check.
     */
    public TypeAdapter adapter;
    /**
     * True only between restoreGroupSelection and the next applyGroupSelection, which reads it and
     * then always clears it.
     */
    public boolean dataLoaded;

    /**
     * Scaled pixels set in initView: scaleWidth(240) for expanded and scaleWidth(60) for
     * collapsed; both stay 0 until then.
     */
    public int expandedWidth = 0;
    public int collapsedWidth = 0;
    /**
     * The one width animation in flight; animateRegionWidth cancels it before starting another so
     * two animators never write the layout width at once.
     */
    private ValueAnimator widthAnimator;

    /**
     * Reads the grid selection when it runs, not when it was posted, so scrolling quickly past
     * five groups loads only the fifth.
     */
    public final Runnable selectChannelRunnable = new Runnable() {
        @Override
        public void run() {
            int position = binding.typeGrid.getSelectedPosition();
            applyGroupSelection(position);
        }
    };
    /**
     * Posted 200 ms after each date selection; it reloads only if focus is still in the date list,
     * so a move into the program list or back to the channels loads nothing extra.
     */
    public final Runnable focusCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if(binding.programDateView.hasFocus()) {
                EventManager.getInstance().cancelPending();
                loadPrograms(0);
            }
        }
    };

    /**
     * 区域选择回调
     *
     * @param group  频道组
     * @param region 选中区域
     */
    @Override
    public void onRegionChanged(GroupCategory group, ProRegionEntity region) {

        // Replaces the channel column with the channels of the chosen region in the given group.
        binding.channelView.loadRegionChannels(group, region);
    }

    /**
     * Returns true when the key was consumed here and false to let default focus handling run;
     * every call first cancels pending events.
     */
    @Override
    public boolean onKeyNavigate(View view, Presenter.ViewHolder viewHolder, int direction) {
        EventManager.getInstance().cancelPending();
        // 0 and 2 move focus back and forth, 1 and 3 step to the previous / next group or date
        if (direction == 0) {
            // Moving left from the channel list prefers the region panel when it is shown, and
            // only otherwise returns to the group grid.
            if (binding.channelView.hasFocus()) {
                //地区列表展示中,获取焦点并返回true中断执行
                if (binding.regionContainer.getVisibility() == View.VISIBLE) {
                    binding.regionView.requestFocus();
                    return true;
                }
                binding.typeGrid.requestFocus();
                binding.channelView.notifySelectionChanged();
                return true;
            } else if (binding.programDateView.hasFocus()) {
                // 节目列表时间项,获取焦点并返回true中断执行
                binding.channelView.requestFocus();
                // Closing the program pane shows the tip again, so animateRegionWidth now targets
                // expandedWidth and the group column widens.
                binding.programTip.setVisibility(View.VISIBLE);
                binding.programDateView.setVisibility(View.GONE);
                binding.programView.setVisibility(View.GONE);
                binding.programEmpty.setVisibility(View.GONE);
                animateRegionWidth(200);
                return true;
            } else if (binding.programView.hasFocus()) {
                // 节目列表获取焦点并返回true中断执行
                binding.programDateView.requestFocus();
                return true;
            }
        } else if (direction == 2) {
            // Moving right from the grid goes to the region panel if shown, else to the channel
            // list only when it has children and the empty placeholder is hidden.
            if (binding.typeGrid.hasFocus()) {
                if (binding.regionContainer.getVisibility() == View.VISIBLE) {
                    binding.regionView.requestFocus();
                    // Deferred to a later message-loop turn, after the focus change, then marks
                    // the item at the grid's selected position.
                    binding.typeGrid.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.selectTypeItem(binding.typeGrid.getSelectedPosition());
                        }
                    });
                    return true;
                }

                if (binding.channelView.getChildCount() > 0 && binding.channelEmpty.getVisibility() != View.VISIBLE) {
                    binding.channelView.requestFocus();
                    animateRegionWidth(200);
                    binding.typeGrid.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.selectTypeItem(binding.typeGrid.getSelectedPosition());
                        }
                    });
                }


                // Consumed even when focus did not move, so default navigation cannot carry focus
                // out of the grid past an empty channel list.
                return true;
            } else if (binding.channelView.hasFocus()) {
                //如果存在地区列表返回true
                if (binding.regionContainer.getVisibility() == View.VISIBLE) {
                    return true;
                }
                // Hiding the tip and showing the date and program lists makes animateRegionWidth
                // below target collapsedWidth.
                binding.programTip.setVisibility(View.GONE);
                binding.programDateView.setVisibility(View.VISIBLE);
                binding.programDateView.requestFocus();
                binding.programView.setVisibility(View.VISIBLE);
                binding.channelView.notifySelectionChanged();
                // A channel other than the last played one opens at time 0; the same channel opens
                // at the controller's time-shift position, or 0 with no controller.
                if (!ChannelUtil.isSameChannel(binding.channelView.getSelectChannel(), LivePlayController.lastPlayedChannel)) {
                    binding.programDateView.selectTime(0L);
                } else {
                    binding.programDateView.selectTime(livePlayController != null ? livePlayController.getTimeShiftPosition() : 0L);
                }
                // Drops a debounced reload still queued from an earlier date selection, because
                // loadPrograms runs right away here.
                AppRuntime.getInstance().getHandler().removeCallbacks(focusCheckRunnable);
                loadPrograms(0);
                animateRegionWidth(200);
                return true;
            } else if (binding.programDateView.hasFocus() && binding.programView.getVisibility() == View.VISIBLE) {
                binding.programView.requestFocus();
                binding.programDateView.focusSelected();
                return true;
            }
        } else if (direction == 3) {
            // Steps to the next group while focus stays in the channel list. With 8 groups and 7
            // selected, position becomes 8, which is not below 8, so the key is consumed with no
            // change.
            if (binding.channelView.hasFocus()) {
                int position = binding.typeGrid.getSelectedPosition();

                position++;
                if (position >= adapter.getItemCount()) {
                    return true;
                }
                // The old item's highlight is reset before the new one is marked;
                // setSelectedPosition moves the grid without taking focus, so the grid listener
                // does not schedule a second load.
                adapter.resetTypeItem(position - 1);
                adapter.selectTypeItem(position);
                binding.typeGrid.setSelectedPosition(position);

                GroupCategory group = (GroupCategory) adapter.getItem(position);
                // Region groups show the region panel and load region 0; other groups hide it and
                // load by category, passing 1 here, -1 for the previous group and 0 from
                // applyGroupSelection.
                if (ChannelGroupUtils.isRegionGroup(group.getGroup())) {
                    binding.regionContainer.setVisibility(View.VISIBLE);

                    binding.regionView.loadRegions(0, true);
                    binding.channelView.loadRegionChannels(group, RegionHelper.regions.get(0));
                } else {
                    binding.regionContainer.setVisibility(View.GONE);
                    binding.channelView.loadCategoryChannels(group, 1);
                }

                return true;
            }
            // In the program list this key moves the date one step away from index 0.
            if (binding.programView.hasFocus()) {
                moveProgramSelection(false);
                return true;
            }
        } else if (direction == 1) {
            // Steps to the previous group; at position 0 the key is consumed with no change.
            if (binding.channelView.hasFocus()) {
                int position = binding.typeGrid.getSelectedPosition();

                position--;
                if (position < 0) {
                    return true;
                }
                adapter.resetTypeItem(position + 1);
                adapter.selectTypeItem(position);
                binding.typeGrid.setSelectedPosition(position);

                GroupCategory group = (GroupCategory) adapter.getItem(position);
                if (ChannelGroupUtils.isRegionGroup(group.getGroup())) {
                    binding.regionContainer.setVisibility(View.VISIBLE);

                    binding.regionView.loadRegions(0, true);
                    binding.channelView.loadRegionChannels(group, RegionHelper.regions.get(0));
                } else {
                    binding.regionContainer.setVisibility(View.GONE);
                    binding.channelView.loadCategoryChannels(group, -1);
                }

                return true;
            }
            // In the program list this key moves the date one step toward index 0.
            if (binding.programView.hasFocus()) {
                moveProgramSelection(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onOverStep(boolean start) {
        if (start) {
            binding.typeGrid.requestFocus();
        } else {
            binding.channelView.requestFocus();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            if (RegionHelper.needRefresh) {
                loadData();
            } else {
                restoreGroupSelection();
            }
            RegionHelper.needRefresh = false;
        }
    }

    @Override
    public void loadData() {
        adapter.setItems(DataUtil.getTypes());

        restoreGroupSelection();
    }

    @Override
    public void initView() {
        EventManager.getInstance().register(this);
        int size = ScaleSizeUtil.getInstance().scaleWidth(240);
        expandedWidth = size;
        collapsedWidth = ScaleSizeUtil.getInstance().scaleWidth(60);
        adapter = new TypeAdapter();
        adapter.setOverStepListener(this);
        binding.typeGrid.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                // Only selections made while the grid has focus are debounced; the key handlers
                // move the grid while focus is elsewhere and load channels themselves.
                if (binding.typeGrid.hasFocus()) {
                    scheduleChannelSelection();
                }
            }
        });
        binding.typeGrid.setAdapter(adapter);
        binding.channelView.initItems();

        binding.regionView.setSelectListener(this);
        binding.regionView.initItems();
        binding.channelView.setEmptyListener(new ChannelView.EmptyListener() {
            @Override
            public void onEmpty(boolean empty) {
                // Results are ignored unless focus is in the channel list or the grid, so a load
                // finishing while the program pane or region panel has focus leaves the layout
                // alone.
                boolean isValid = false;
                if (binding.channelView.hasFocus() || binding.typeGrid.hasFocus()) {
                    isValid = true;
                }
                if (!isValid) return;

                binding.channelEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
                binding.channelEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
                // The program pane is shown only when channels exist and no region panel is on
                // screen.
                binding.programContainer.setVisibility(!empty && binding.regionContainer.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                binding.channelContainer.setBackgroundResource(R.drawable.bg_maincontent_channel80kklive);
                boolean isFavGroup = false;
                // Any exception from the lookup leaves isFavGroup false, so the generic empty text
                // is shown.
                try {
                    isFavGroup = ChannelGroupUtils.isFavoriteGroup(((GroupCategory) adapter.getItem(binding.typeGrid.getSelectedPosition())).getGroup());
                } catch (Exception e) {
                }

                binding.channelEmptyText.setText(isFavGroup ? "暂无收藏\n选中频道长按【OK】键收藏" : "没有找到频道~");
                if (empty) {

                    // For an empty favorites group focus goes to the placeholder first, then 100
                    // ms later back to the grid, widening the column if it is not already
                    // expanded.
                    if (isFavGroup) {
                        binding.channelEmpty.requestFocus();
                        AppRuntime.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                binding.typeGrid.requestFocus();
                                if (binding.containerType.getWidth() != expandedWidth) {
                                    animateRegionWidth(200);
                                }
                            }
                        }, 100);
                    } else {
                        binding.typeGrid.requestFocus();
                        if (binding.containerType.getWidth() != expandedWidth) {
                            animateRegionWidth(200);
                        }
                    }
                }
            }
        });
        binding.channelView.setClickedListener(new ItemClickListener() {
            @Override
            public void onItemClicked(View itemView, int position, Presenter.ViewHolder viewHolder, Object item) {

                // Clicking a channel only hides the guide here.
                hide();
            }
        });

        binding.channelView.setOverStep(this);
        binding.programDateView.setOverStep(this);
        binding.programView.setOverStep(this);
        binding.programView.setItemClick(new ItemClickListener() {
            @Override
            public void onItemClicked(View itemView, int period, Presenter.ViewHolder viewHolder, Object item) {
                // A program with a null program or channel, or a channel with an empty pid, does
                // nothing.
                ProgramOuterClass.Program program = binding.programView.getProgram();
                if (program == null) {
                    return;
                }

                Channel.PinDao channel = binding.channelView.getSelectChannel();
                if (channel == null || TextUtils.isEmpty(channel.getPid())) return;

                // Program start is in seconds and server time in milliseconds, so a start of 3600
                // is compared as 3,600,000. Later programs toggle a reservation, and a true result
                // means one was added.
                if (program.getStart() * 1000L > AppConfig.getInstance().getServerTime()) {
                    if (ReservationManager.getInstance().toggleReservation(channel.getPid(), channel.getBuildId(), program)) {
                        ToastUtil.show(getContext(), "预约成功~");
                    } else {
                        ToastUtil.show(getContext(), "取消预约成功~");
                    }
                    // Only the selected row is redrawn after the reservation changed.
                    binding.programView.refreshSelectedItem();
                } else {
                    // Programs already started need a controller: a live program plays the channel
                    // in the selected group, and an earlier one replays from its start in
                    // milliseconds if the plugin supports it for the pid.
                    if (livePlayController == null) return;

                    Channel.PGroup group = adapter.getGroupAt(binding.typeGrid.getSelectedPosition());
                    // 节目单可切换直播或回看
                    if (ProgramManager.isLive(program)) {
                        PlaybackTracker.switchChannel("节目单-直播");
                        livePlayController.playChannelInGroup(channel, group);
                    } else {
                        if (!PluginManager.isSupportTs(channel.getPid())) {
                            ToastUtil.show(getContext(), "当前节目不支持回看");
                            return;
                        }
                        PlaybackTracker.switchChannel("节目单-回看");
                        livePlayController.playChannelAtPosition(channel, group, (program.getStart() * 1000L));
                    }
                    // Set before hiding; the guide closes only after a playback request, not after
                    // a reservation toggle.
                    binding.programView.setRefresh(true);
                    hide();
                }
            }
        });
        binding.programDateView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                // Each date selection restarts the 200 ms timer, so scrolling past several dates
                // loads only the one the user stops on.
                AppRuntime.getInstance().getHandler().removeCallbacks(focusCheckRunnable);
                AppRuntime.getInstance().getHandler().postDelayed(focusCheckRunnable, 200);
            }
        });
    }

    // ===================================================================
    // Logic / Business Logic
    // ===================================================================

    public final void animateRegionWidth(long duration) {
        // The column is expanded only while the channel list and the program tip are both visible,
        // meaning the program pane is closed.
        boolean
                isVisible = binding.channelView.getVisibility() == View.VISIBLE
                &&
                binding.programTip.getVisibility() == View.VISIBLE;
        int targetWidth = isVisible ? expandedWidth : collapsedWidth;
        // Already at the target: returns without touching visibility or any running animator.
        if (targetWidth == binding.containerType.getWidth()) {
            return;
        }

        // Visibility is applied at the start and again at end or cancel, so a run that stops early
        // still leaves the state of this call.
        binding.typeTip.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        binding.typeGrid.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        binding.containerType.clearAnimation();
        // Listeners are removed before cancel so the old animator's cancel and end callbacks do
        // not apply its stale state over this call's.
        if (widthAnimator != null) {
            widthAnimator.removeAllListeners();
            widthAnimator.cancel();
            widthAnimator = null;
        }
        binding.containerType.setBackgroundResource(R.drawable.bg_maincontent_channel90kklive);
        binding.channelContainer.setBackgroundResource(R.drawable.bg_maincontent_channel80kklive);
        // Starts from the opposite width, not the current one, so an interrupted run restarts from
        // the far end; collapsing animates expandedWidth to collapsedWidth, for example 240 to 60
        // before scaling.
        int start = isVisible ? collapsedWidth : expandedWidth;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, targetWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // Relies on containerType sitting in a LinearLayout; each frame writes the
                // animated width into its layout params.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.containerType.getLayoutParams();
                layoutParams.width = (int) animation.getAnimatedValue();
                binding.containerType.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            // Uses the isVisible captured for this call, matching the visibility set before the
            // animation started.
            public final void applyEndState() {
                binding.typeTip.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                binding.typeGrid.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                applyEndState();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                applyEndState();
            }
        });
        valueAnimator.setDuration(duration);
        widthAnimator = valueAnimator;
        valueAnimator.start();
    }





    /**
     * Reloads the locally stored channels into the adapter's pin group and, when there are any,
     * selects the last grid item; with no adapter yet, nothing changes.
     */
    public void refreshChannelList() {
        LocalChannelStore database = LocalChannelStore.getInstance(getContext());
        List<Channel.PinDao> channels = database.getChannels();
        if(adapter != null) {
            adapter.updatePinGroup(channels);
            if(channels != null && !channels.isEmpty()){
                binding.typeGrid.setSelectedPosition(adapter.getItemCount()-1);
            }
        }
    }

    // ===================================================================
    // Helper Methods
    // ===================================================================

    @Override
    public FragmentMaincontentKkliveBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // Inflated without attaching to the parent.
        return FragmentMaincontentKkliveBinding.inflate(inflater, parent, false);
    }

    /**
     * Chooses the group to show. The first choice is the one matching currentGroup: by GId when
     * that is non-empty, otherwise by a non-empty GName. The next choice is the default group, and
     * the last is the current selection. dataLoaded makes applyGroupSelection start the local
     * group at the playing channel's area.
     */
    public final void restoreGroupSelection() {
        // Set first so the applyGroupSelection call below sees it and starts the local group at
        // the playing channel's area.
        dataLoaded = true;
        int position = -1;
        if (currentGroup != null) {
            int n = adapter.getItemCount();
            for (int i = 0; i < n; i++) {
                Object item = adapter.getItem(i);
                // A currentGroup with GId "" and GName "News" matches the item named "News"; a
                // non-empty GId ignores names, and both empty matches nothing.
                if (item instanceof GroupCategory && (!TextUtils.isEmpty(currentGroup.getGId()) ? TextUtils.equals(((GroupCategory) item).getGroup().getGId(), currentGroup.getGId()) : !TextUtils.isEmpty(currentGroup.getGName()) && TextUtils.equals(((GroupCategory) item).getGroup().getGName(), currentGroup.getGName()))) {
                    position = i;
                    break;
                }
            }
        }

        if (position < 0) {
            int size = adapter.getItemCount();
            for (int i = 0; i < size; i++) {
                Object item = adapter.getItem(i);
                if (item instanceof GroupCategory && ChannelGroupUtils.isDefaultGroup(((GroupCategory) item).getGroup())) {
                    position = i;
                    break;
                }
            }
        }

        // With no match and no default group, the grid's current selection is kept.
        if (position < 0) {
            position = binding.typeGrid.getSelectedPosition();
        }

        // The old highlight is reset only when the selection really moves.
        if (position != binding.typeGrid.getSelectedPosition()) {
            adapter.resetTypeItem(binding.typeGrid.getSelectedPosition());
        }

        binding.typeGrid.setSelectedPosition(position);
        applyGroupSelection(position);
        // The program pane is closed on every restore, which makes animateRegionWidth target
        // expandedWidth.
        binding.programTip.setVisibility(View.VISIBLE);
        binding.programDateView.setVisibility(View.GONE);
        binding.programView.setVisibility(View.GONE);

        // With the empty placeholder showing, focus goes to the grid; a duration of 1 ms makes the
        // width change effectively immediate.
        if (binding.channelEmpty.getVisibility() == View.VISIBLE) {
            binding.typeGrid.requestFocus();
            animateRegionWidth(1);
        } else {
            // A negative category position falls back to defaultPosition.
            int channelSelectedPosition = binding.channelView.getCategoryPosition();
            if (channelSelectedPosition < 0) channelSelectedPosition = defaultPosition;
            binding.channelView.setSelectedPosition(channelSelectedPosition);
            // Deferred so getItemSize is read on a later message-loop turn than the load started
            // above; an empty list keeps focus on the grid.
            binding.typeGrid.post(new Runnable() {
                @Override
                public void run() {
                    if (binding.channelView.getItemSize() > 0) {
                        binding.channelView.requestFocus();
                        adapter.selectTypeItem(binding.typeGrid.getSelectedPosition());
                    } else {
                        binding.typeGrid.requestFocus();
                    }
                    animateRegionWidth(1);
                }
            });
            binding.programEmpty.setVisibility(View.GONE);
        }

    }

    /**
     * direction is 0 for a plain reload, -1 when the date moves toward index 0 and 1 when it moves
     * away. The selected date is read before the program view is updated. A result for a date or
     * channel no longer selected is dropped.
     */
    public final void loadPrograms(final int direction) {
        // Time and date index are read before updateProgramSelection; historyDate is kept to
        // reject a stale result.
        long historyProgramTime = binding.programDateView.getTime();
        int historyDate = binding.programDateView.getSelectedPosition();
        Channel.PinDao channel = binding.channelView.getSelectChannel();
        binding.programView.updateProgramSelection(channel, livePlayController == null ? 0L : livePlayController.getTimeShiftPosition(), direction);
        // For a channel without programs the empty list is shown at once, with no request made.
        if (ChannelUtil.hasNoProgram(channel)) {
            binding.programView.setPrograms(new ArrayList<>(), direction);
            binding.programEmpty.setVisibility(View.VISIBLE);
            binding.programView.setVisibility(View.GONE);
        } else {

            ProgramManager.getInstance().loadPrograms(channel, historyProgramTime, new ProgramManager.ProgramCallback() {
                @Override
                public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                    // If the user moves from date 3 to date 4, or to another channel, before date
                    // 3 arrives, that result is dropped and the views are left as they are.
                    if (binding.programDateView.getSelectedPosition() != historyDate
                            || !ChannelUtil.isSameChannel(channel, binding.channelView.getSelectChannel())) {
                        return;
                    }
                    List<ProgramOuterClass.Program> programList = null;
                    // A null response or an empty list becomes null, which shows the empty
                    // placeholder.
                    if (programs != null && programs.getProgramsList() != null && !programs.getProgramsList().isEmpty()) {
                        programList = programs.getProgramsList();
                    }
                    binding.programView.setPrograms(programList, direction);

                    if (programList == null || programList.isEmpty()) {
                        binding.programEmpty.setVisibility(View.VISIBLE);
                        binding.programView.setVisibility(View.GONE);
                    } else {
                        binding.programEmpty.setVisibility(View.GONE);
                        binding.programView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public final void moveProgramSelection(boolean forward) {
        // forward means toward index 0: from position 2 it becomes 1 and loads with -1. Forward at
        // 0 and backward at the last date do nothing; with no adapter, no upper bound is checked.
        int position = binding.programDateView.getSelectedPosition();
        if (forward && position == 0) {
            return;
        }
        if (!forward && binding.programDateView.getAdapter() != null && position >= binding.programDateView.getAdapter().getItemCount() - 1) {
            return;
        }

        int direction = forward ? -1 : 1;
        position += direction;
        binding.programDateView.selectDate(position);
        // Drops the debounced reload queued from the date selection, because loadPrograms runs
        // right away.
        AppRuntime.getInstance().getHandler().removeCallbacks(focusCheckRunnable);
        loadPrograms(direction);
    }

    public final void scheduleChannelSelection() {
        // Restarts the 200 ms timer, so only the last of several quick grid selections reaches
        // applyGroupSelection.
        AppRuntime.getInstance().getHandler().removeCallbacks(selectChannelRunnable);
        AppRuntime.getInstance().getHandler().postDelayed(selectChannelRunnable, 200);
    }

    public final void applyGroupSelection(int position) {
        // A null item returns early, leaving dataLoaded unchanged.
        GroupCategory group = (GroupCategory) adapter.getItem(position);
        if (group == null)
            return;
        EventManager.getInstance().cancelPending();
        // The local group shows the region panel and hides the program pane; other groups hide the
        // panel and load by category.
        if (group.getGroup().getGId().equals("ID_GROUP_alllocal")) {
            binding.regionContainer.setVisibility(View.VISIBLE);
            binding.channelView.setVisibility(View.VISIBLE);
            binding.programTip.setVisibility(View.GONE);
            binding.programContainer.setVisibility(View.GONE);
            binding.channelEmpty.setVisibility(View.GONE);

            Channel.PinDao currentChannel = livePlayController == null ? null : livePlayController.getCurrentChannel();
            String area = currentChannel != null ? currentChannel.getArea() : null;
            // The playing channel's area is used only right after restoreGroupSelection set
            // dataLoaded. Other selections, or no playing channel, start at region 0.
            int index = dataLoaded && currentChannel != null ? RegionHelper.indexOf(area) : 0;
            binding.regionView.loadRegions(index, dataLoaded);
            if (adapter != null) {
                binding.regionView.setRegion((GroupCategory) adapter.getItem(position), 0);
                binding.channelView.loadRegionChannels((GroupCategory) adapter.getItem(position), RegionHelper.regions.get(index));
            }
        } else {
            binding.programTip.setVisibility(View.VISIBLE);
            binding.regionContainer.setVisibility(View.GONE);
            binding.channelView.setVisibility(View.VISIBLE);
            binding.programContainer.setVisibility(View.VISIBLE);
            binding.channelEmpty.setVisibility(View.GONE);
            if (adapter != null) {
                binding.channelView.loadCategoryChannels((GroupCategory) adapter.getItem(position), 0);
            }
        }
        // Cleared here so later group changes start the local group at region 0.
        dataLoaded = false;
        binding.rootLayout.requestLayout();
    }

}
