/*
 * Drives a remote-controlled main-content screen: a sidebar of channel groups, a channel list, a
 * program guide (a date column plus a program list), and a settings area with a detail list and
 * sub-panels, all held in one view binding. A selection in the group list reaches
 * selectChannelGroup, which splits groups into a product page, ordinary and region channel groups,
 * and special or Olympic pages, then sets visibility, background and playback for that kind.
 * loadChannelData runs each time the fragment is shown. It picks the group to start on, and edge
 * key presses from the child views arrive in onKey as directions 0 to 3 to move focus between
 * columns. Shared fields such as lastGroupId, panelOpen, channelEmpty and pendingLoad link these
 * paths, and two Runnables on the app handler debounce reloads by 200 ms. Sub-panels are created
 * on demand and nulled when hidden, so a null field means that panel is not on screen.
 */
package app.maincontent2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;

import api.app.Upgrade;
import api.live.Advertisement;
import api.live.Channel;
import api.live.ProgramOuterClass;
import api.live.Uefa;
import api.market.Product;

import com.audiovisual.live.R;
import com.norrovex.base.entity.ProRegionEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.DataUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentDetailData;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentSetData;
import com.quatetec.starryskylive.ui.maincontent.widget.PersonalCenterView;
import com.quatetec.starryskylive.ui.maincontent.widget.ProductView;
import com.quatetec.starryskylive.ui.maincontent.widget.ProgramView;
import com.quatetec.starryskylive.ui.maincontent.widget.RegionView;
import com.quatetec.starryskylive.ui.maincontent.widget.SelfBuildView;
import com.quatetec.starryskylive.ui.maincontent.widget.SettingView;
import com.quatetec.starryskylive.ui.widget.AboutUsView;
import com.quatetec.starryskylive.ui.widget.ChannelLoginView;
import com.quatetec.starryskylive.ui.widget.CustomerView;
import com.quatetec.starryskylive.ui.widget.OlympicView;
import com.quatetec.starryskylive.ui.widget.ProgramQrView;
import com.quatetec.starryskylive.ui.widget.UefaView;
import com.quatetec.tvsdk.plugin.DecoderMode;
import com.quatetec.tvsdk.plugin.PluginManager;

import app.AppConstants;
import app.base.common.BaseBindingFragment;
import app.channel.GroupCategory;
import app.channel.ChannelGroupUtils;
import app.channel.ChannelManager;
import app.channel.ChannelUtil;
import app.live.ui.ServerClock;
import app.image.ImageLoader;
import app.channel2.PlaybackTracker;
import app.member.MemberManager;
import lifecycle.ChannelHolder;
import app.common.core.ad.AdTokenStore;
import app.local.LocalChannelStore;
import app.subject.SubjectManager;
import app.renmelix.RenmeLixManager;
import app.account.CacheConfig;
import app.live.core.stats.EventTracker;
import app.base.common.user.LoginListener;
import app.user.stats.StatsTracker;
import app.util.AdCache;
import app.util.AdManager;
import app.util.AppConfig;
import app.live.ui.AppSettings;
import app.util.DeviceUtil;
import app.live.ui.AppRuntime;
import app.util.PlayerControlManager;
import app.util.ProgramManager;
import app.util.RegionHelper;
import app.util.ToastUtil;
import app.util.ViewUtils;
import app.live.main.databinding.MainContentBinding;
import app.live.reservation.ReservationManager;

import app.live.main.manager.UpgradeChecker;
import app.leanback.listener.KeyNavigationListener;
import app.leanback.listener.ItemClickListener;
import app.leanback.listener.ItemFocusListener;
import app.live.main.ui.group.adapter.ChannelPresenter;
import tv.ui.schedule.ScheduleActionHelper;
import app.live.main.ui.schedule.widget.listener.ScheduleContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment passes itself as the over-step handler, select listener and special-key callback to
 * its child views, so their edge keys and region and type events all come back to the methods
 * below.
 */
public class MainContentFragment extends BaseBindingFragment<MainContentBinding> implements KeyNavigationListener, RegionView.RegionSelectListener, ScheduleContainer {
    /**
     * Positions in binding.groupList map straight to this adapter's items, and many methods cast
     * getItem results to GroupCategory.
     */
    public ChannelPresenter groupAdapter;
    /**
     * These panel views are attached lazily into their containers by the set...Visible methods and
     * set back to null when hidden, so a null check also means the panel is not shown.
     */
    public ProductView productView;
    public UefaView uefaView;
    public ProgramQrView programQrView;
    public ChannelLoginView channelLoginView;
    public CustomerView customerView;
    public AboutUsView aboutUsView;
    public PersonalCenterView personalCenterView;
    public SelfBuildView selfBuildView;

    /**
     * loadChannelData sets this, and the ordinary-group branch of selectChannelGroup clears it.
     * While it is true, selecting the all-local group starts on the playing channel's region
     * instead of region 0.
     */
    public boolean pendingLoad;
    /**
     * The splash ad token from loadChannelData. The product branch of selectChannelGroup reads it
     * once and resets it to "", so later visits to the product page use the local token.
     */
    public String splashUrl;

    /**
     * A deferred group selection. runGroupRefresh posts it after 200 ms for VIP groups, and region
     * selection, settings-button focus and onRelease remove it so a late run cannot replace what
     * is on screen.
     */
    public final Runnable groupRefreshRunnable = () -> {
        int selectedPosition = binding.groupList.getSelectedPosition();
        selectChannelGroup(binding.settingButton.hasFocus(), selectedPosition, true);
    };
    /**
     * Debounced guide reload posted 200 ms after each date-column selection. It only loads if the
     * date column still has focus and is visible, so a fast scroll across several dates causes one
     * request.
     */
    public final Runnable programScrollRunnable = () -> {
        if (binding.programDateView.hasFocus()
                && binding.programDateView.getVisibility() == View.VISIBLE) {
            updatePlaybackState();
            loadProgramsForChannel(0);
        }
    };

    /**
     * Id of the group last put on screen. The product and special branches return early when it
     * equals the new group, which stops a page from being rebuilt when reselected. onHiddenChanged
     * resets it to "".
     */
    public String lastGroupId = "";
    /**
     * Sidebar widths in pixels, set in setupViews from the scaled 330 and 132 design widths. While
     * expandedWidth is still 0, loadChannelData skips forcing the sidebar width.
     */
    public int expandedWidth = 0;
    public int collapsedWidth = 0;
    /**
     * Holds the running width animation so that animateSidebarWidth can cancel it before starting
     * another.
     */
    private ValueAnimator sidebarAnimator;
    /**
     * Set when the app-reset setting is selected and cleared on any other setting selection. While
     * set, RIGHT from the settings list is consumed in onKey instead of moving into the detail
     * list.
     */
    public boolean keyLocked;

    /**
     * Only reacts to PinDao items while the channel list is visible. A focused channel that needs
     * login while the user is logged out hides the side panels (state 0) and shows the login view.
     * Any other focus event there hides the login view and restores the tip panel when panelOpen
     * is set.
     */
    private void onPinDaoFocused(
            View view,
            Presenter.ViewHolder viewHolder,
            Object object,
            int index,
            boolean hasFocus) {
        if (object instanceof Channel.PinDao && binding.channelView.getVisibility() == View.VISIBLE) {
            Channel.PinDao pinDao = (Channel.PinDao) object;
            if (hasFocus && ChannelUtil.needsLogin(pinDao) && !CacheConfig.getInstance().isLoggedIn()) {
                setPanelState(0);
                setLoginVisible(true);
            } else {
                setLoginVisible(false);
            }
        }
    }

    /**
     * Removing the pending group refresh stops a delayed VIP-group selection from replacing the
     * region's channels just shown.
     */
    public final void onRegionSelected(GroupCategory channelCategory, ProRegionEntity regionEntity) {
        binding.channelView.showRegionChannels(channelCategory, regionEntity);
        AppRuntime.getInstance().getHandler().removeCallbacks(groupRefreshRunnable);
    }

    /**
     * A failed login leaves the login view as it is. A success restores the tip panel (state 1)
     * when panelOpen is set, otherwise closes the side panels (state 0).
     */
    private void onLoginResult(boolean success) {
        if (!success) return;

        setPanelState(panelOpen ? 1 : 0);
    }

    public final boolean isChannelLoginShown() {
        return channelLoginView != null && channelLoginView.getVisibility() == View.VISIBLE;
    }

    /**
     * The pending group refresh is removed so it cannot run against views after release.
     */
    @Override
    public void onRelease() {
        super.onRelease();

        AppRuntime.getInstance().getHandler().removeCallbacks(groupRefreshRunnable);
    }

    /**
     * Replaces the group list from DataUtil.getTypes and then looks for the previously selected
     * group in the new list. A group matches when its GId equals the old one, or when its GName
     * equals the old one, with empty values on the old group not used. Example: an old group with
     * empty GId and name "News" matches the first new group named "News".
     */
    @Override
    public void refreshChannelList(boolean reselect) {
        Channel.PGroup oldGroup = null;
        // Any exception here, such as no selected position or no adapter item, leaves oldGroup
        // null, and the method then returns right after setting the new data.
        try {
            int index = binding.groupList.getSelectedPosition();
            oldGroup = groupAdapter.getGroup(index);
        } catch (Exception ignored) {
        }
        GroupCategory channelCategory;
        List<GroupCategory> newList = DataUtil.getTypes();
        groupAdapter.setData(newList);
        if (oldGroup == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < newList.size(); i++) {
            channelCategory = newList.get(i);
            if (channelCategory != null
                    && channelCategory.getGroup() != null
                    && ((!TextUtils.isEmpty(oldGroup.getGId()) && TextUtils.equals(channelCategory.getGroup().getGId(), oldGroup.getGId()))
                    || (!TextUtils.isEmpty(oldGroup.getGName()) && TextUtils.equals(channelCategory.getGroup().getGName(), oldGroup.getGName())))) {
                index = i;
                break;
            }
        }
        // These resets happen whenever an old group existed, whether or not it was found in the
        // new list.
        binding.channelView.setForceRefresh(true);
        binding.settingView.setSelectedPosition(0);
        // Without reselect the program view is only marked for refresh, and the selection is not
        // moved.
        if (!reselect) {
            binding.programView.setRefresh(true);
        }

        // Reselecting needs both the flag and a match. With index -1 the group list keeps whatever
        // position the new data gave it.
        if (index >= 0 && reselect) {
            binding.groupList.setSelectedPosition(index);
            selectChannelGroup(false, index, true);

            if (binding.programView.getVisibility() == View.VISIBLE) {
                binding.programView.refresh();
            }
            updatePlaybackState();
        }
    }

    /**
     * Loads the locally stored channels into the adapter. When there are any, the selection moves
     * to the last position of the group list. With no adapter nothing happens.
     */
    @Override
    public void reloadPinDaos() {
        List<Channel.PinDao> pinDaoList = LocalChannelStore.getInstance(getContext()).getChannels();
        if (groupAdapter != null) {
            groupAdapter.setLocalChannels(pinDaoList);
            if (pinDaoList != null && !pinDaoList.isEmpty()) {
                binding.groupList.setSelectedPosition(groupAdapter.getItemCount() - 1);
            }
        }
    }


    /**
     * The special page gets focus when it is shown, because the channel columns are hidden then.
     */
    @Override
    public void focusChannelList() {
        if (isUefaShown()) {
            uefaView.requestContentFocus();
        } else {
            binding.groupList.requestFocus();
        }
    }

    /**
     * direction is passed on to the program view: 0 for a fresh load, and -1 or 1 when
     * scrollProgram steps to the previous or next date. Nothing happens unless the date column is
     * visible, that is, while panel state is 2, 3 or 4.
     */
    public final void loadProgramsForChannel(int direction) {
        if (binding.programDateView.getVisibility() != View.VISIBLE) return;

        Channel.PinDao channel = binding.channelView.getSelectChannel();

        // Without a channel holder the current channel is null and the time is 0.
        Channel.PinDao oldPinDao = channelHolder == null ? null : channelHolder.getCurrentChannel();
        long time = channelHolder == null ? 0 : channelHolder.getPlayTime();

        // The holder's play time is only used when the selected channel is the one it plays. For
        // any other channel the guide opens at time 0.
        if (!ChannelUtil.isSameChannel(channel, oldPinDao)) time = 0;

        binding.programView.setChannel(channel, time, direction);

        // A channel with no program gets an empty list and the no-program hint (state 4) without a
        // request.
        if (ChannelUtil.hasNoProgram(channel)) {

            binding.programView.setPrograms(new ArrayList<>(), direction);
            setPanelState(4);
            return;
        }
        // The date's time and position are taken now. The callback compares the position again to
        // drop a result that arrives after the user moved to another date.
        long selectedTime = binding.programDateView.getTime();
        int selectedDate = binding.programDateView.getSelectedPosition();
        ProgramManager.getInstance().loadPrograms(channel, selectedTime, new ProgramManager.ProgramCallback() {

            @Override
            public void onProgramsLoaded(ProgramOuterClass.Programs programs) {

                // The request is asynchronous, so the panel may have closed in the meantime. A
                // late result is then dropped and does not reopen state 2 or 4. A result for a date
                // or channel that is no longer selected is dropped as well.
                if (binding.programDateView.getVisibility() != View.VISIBLE) return;
                if (binding.programDateView.getSelectedPosition() != selectedDate
                        || !ChannelUtil.isSameChannel(channel, binding.channelView.getSelectChannel())) return;

                // list stays null when the response is null or has no programs, and a null list
                // then selects state 4 below.
                List<ProgramOuterClass.Program> list = null;

                if (programs != null
                        && programs.getProgramsList() != null
                        && !programs.getProgramsList().isEmpty()) {
                    list = programs.getProgramsList();
                }

                // The channel pid is set on the program view before its program list.
                binding.programView.setLastChannelId(channel.getPid());

                binding.programView.setPrograms(list, direction);

                // A loaded list shows the program list (state 2). An empty result shows the
                // no-program hint (state 4).
                if (list == null || list.isEmpty()) {
                    setPanelState(4);
                } else {
                    setPanelState(2);
                }
            }
        });
    }

    /**
     * False both when no product view was ever attached and when it was removed.
     */
    public final boolean isProductShown() {
        return productView != null && productView.getVisibility() == View.VISIBLE;
    }

    public final boolean isUefaShown() {
        return uefaView != null && uefaView.getVisibility() == View.VISIBLE;
    }

    /**
     * Moves the date selection one step. UP on the first date and DOWN on the last do nothing.
     * Example: with 7 dates and position 6 selected, DOWN returns at once. When the date adapter
     * is null, only the UP bound is checked.
     */
    public final void scrollProgram(boolean isUp) {
        int currentIndex = binding.programDateView.getSelectedPosition();
        if (isUp && currentIndex == 0) return;

        if (!isUp
                && binding.programDateView.getAdapter() != null
                && currentIndex >= binding.programDateView.getAdapter().getItemCount() - 1) return;

        int targetIndex = currentIndex + (isUp ? -1 : 1);
        binding.programDateView.moveTo(targetIndex);

        // Any pending debounced reload is dropped, so the only load is the one below, which
        // carries a direction.
        AppRuntime.getInstance().getHandler().removeCallbacks(programScrollRunnable);
        loadProgramsForChannel(isUp ? -1 : 1);
    }

    /**
     * Wraps onPinDaoFocused as an ItemFocusListener for the channel list.
     */
    public final ItemFocusListener createFocusListener() {
        return (view, viewHolder, object, index, hasFocus) -> onPinDaoFocused(view, viewHolder, object, index, hasFocus);
    }

    /**
     * The view is inflated without attaching it to the container.
     */
    @Override
    public MainContentBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return MainContentBinding.inflate(inflater, container, false);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDataChanged(int first, int second) {

    }

    /**
     * The login view is released and dropped, so the next setLoginVisible(true) attaches a new
     * one. The container is hidden even when no view existed.
     */
    public final void hideChannelLogin() {
        if (channelLoginView != null) {
            channelLoginView.release();
            channelLoginView = null;
        }
        binding.loginContainer.setVisibility(View.GONE);
    }

    /**
     * Reloads the group list and then runs the same start-up selection used when the fragment is
     * shown.
     */
    @Override
    public void refreshGroups() {
        groupAdapter.setData(DataUtil.getTypes());
        loadChannelData();
    }

    /**
     * Chooses the group position oId in priority order. First the product group when a splash ad
     * is pending. Next the Olympic group when it is active for currentGroup. Then currentGroup
     * itself by GId, or by name when GId is empty. Then the default group. Last the current
     * selection. After that it applies the sidebar width, the group selection, panel state and
     * focus.
     */
    public final void loadChannelData() {
        ViewUtils.loadDrawable(getContext(), R.drawable.bg_maincontent, binding.background);
        // The splash ad is read and cleared right away, so it drives only this one load.
        Advertisement.Ad ad = AdCache.get(getContext()).getSplashAd();
        AdCache.get(getContext()).clearSplashAd();

        // Makes the all-local branch of the following selectChannelGroup call choose the playing
        // channel's region.
        pendingLoad = true;

        int itemCount = groupAdapter.getItemCount();
        int oId = -1;
        // The Olympic choice applies only when currentGroup's id is an active Olympic group.
        // Otherwise the pid in SubjectManager is reset to "".
        boolean isOli = currentGroup != null && SubjectManager.getInstance().isOlympicGroupActive(currentGroup.getGId());

        if (!isOli) {
            SubjectManager.getInstance().setPid("");
        }

        // With a splash ad, the group whose GId is ID_GROUP_PRODUCT is chosen, but only when
        // currentGroup has a non-empty GId. splashKey and splashUrl are stored for the product
        // branch of selectChannelGroup.
        if (ad != null) {
            AdManager.getInstance().setSplashCode(ad.getCode());
            for (int i = 0; i < itemCount; i++) {
                Object obj = groupAdapter.getItem(i);
                if (!(obj instanceof GroupCategory)) continue;

                Channel.PGroup item = currentGroup;
                String targetId = "ID_GROUP_PRODUCT";

                if (item != null
                        && !TextUtils.isEmpty(item.getGId())
                        && TextUtils.equals(((GroupCategory) obj).getGroup().getGId(), targetId)) {
                    oId = i;
                    break;
                }
            }
            splashKey = "splash_" + ad.getCode();
            splashUrl = AdTokenStore.getInstance().createToken(ad);
        } else if (isOli) {

            // Chooses the first Olympic group, again only when currentGroup has a non-empty GId.
            for (int i = 0; i < itemCount; i++) {
                Object obj = groupAdapter.getItem(i);
                if (!(obj instanceof GroupCategory)) continue;

                Channel.PGroup item = currentGroup;
                if (item != null
                        && !TextUtils.isEmpty(item.getGId())
                        && ChannelGroupUtils.isOlympicGroup(((GroupCategory) obj).getGroup())) {
                    oId = i;
                    break;
                }
            }
        }

        // Unlike refreshChannelList, the name is compared only when currentGroup has an empty GId.
        // Example: GId "g1" matches only GId "g1", even if another group has the same name.
        if (currentGroup != null && oId < 0) {
            for (int i = 0; i < itemCount; i++) {
                Object obj = groupAdapter.getItem(i);
                if (!(obj instanceof GroupCategory)) continue;

                Channel.PGroup item = currentGroup;

                if (item != null &&
                        (!TextUtils.isEmpty(item.getGId())
                                ? TextUtils.equals(((GroupCategory) obj).getGroup().getGId(), item.getGId())
                                : (!TextUtils.isEmpty(item.getGName())
                                && TextUtils.equals(((GroupCategory) obj).getGroup().getGName(), item.getGName())))) {
                    oId = i;
                    break;
                }
            }
        }

        if (oId < 0) {
            for (int i = 0; i < itemCount; i++) {
                Object obj = groupAdapter.getItem(i);
                if ((obj instanceof GroupCategory) && ChannelGroupUtils.isDefaultGroup(((GroupCategory) obj).getGroup())) {
                    oId = i;
                    break;
                }
            }
        }

        // The last fallback keeps whatever position the group list already has.
        if (oId < 0) {
            oId = binding.groupList.getSelectedPosition();
        }

        // The old row's selected look is cleared only when the position really changes.
        if (oId != binding.groupList.getSelectedPosition()) {
            groupAdapter.clearSelected(binding.groupList.getSelectedPosition());
        }
        binding.groupList.setSelectedPosition(oId);
        // Sets the sidebar to full width at once, with no animation, and applies the expanded
        // guide layout. This is skipped until setupViews has computed the widths.
        if (expandedWidth > 0) {
            binding.groupList.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) binding.sidebar.getLayoutParams();
            layoutParams.width = expandedWidth;
            binding.sidebar.setLayoutParams(layoutParams);

            applyProgramLayout(true);
        }

        // Always a non-forced selection with report set, so ordinary groups load their channels.
        selectChannelGroup(false, oId, true);
        // The channel list and tip panel stay hidden when a product or special page was put up by
        // the selection above.
        boolean panelVisible = !isUefaShown() && !isProductShown();
        setChannelListVisible(panelVisible);
        setPanelState(panelVisible ? 1 : 0);

        // With no channels, focus stays in the group list. animateSidebarWidth returns false when
        // the width already matches its target, and then the adapter is set to expanded here
        // instead.
        if (binding.emptyLayout.getVisibility() == View.VISIBLE) {
            binding.groupList.requestFocus();
            if (!animateSidebarWidth(1)) {
                groupAdapter.setExpanded(true);
            }
        } else {
            // The playing channel's row is selected, or defaultPosition when the group does not
            // contain it.
            int selectedPosition = binding.channelView.getPlayingPosition();
            if (selectedPosition < 0) selectedPosition = defaultPosition;
            binding.channelView.setSelectedPosition(selectedPosition);
            Channel.PGroup group = groupAdapter.getGroup(oId);
            boolean keepGroupFocus = ChannelGroupUtils.keepsGroupFocus(group);
            boolean local = ChannelGroupUtils.isRegionGroup(group);
            // Run as a posted task, after the selection and visibility changes above have been
            // handled, so the focus choice sees the new channel list.
            binding.groupList.post(new Runnable() {
                @Override
                public void run() {
                    if (local) {
                        binding.regionView.setVisibility(View.VISIBLE);
                    }
                    // Focus goes to the group list for groups that keep it or when the list has no
                    // items. Otherwise the channel list gets focus and the group row is marked
                    // selected.
                    if (keepGroupFocus) {
                        binding.groupList.requestFocus();
                    } else if (binding.channelView.getItemSize() <= 0) {
                        binding.groupList.requestFocus();
                    } else {
                        binding.channelView.requestFocus();
                        groupAdapter.setSelected(binding.groupList.getSelectedPosition());
                    }
                    if (!animateSidebarWidth(1)) {
                        groupAdapter.setExpanded(true);
                    }
                }
            });
        }
    }

    /**
     * Must run before loadChannelData uses groupAdapter and the sidebar widths. It builds the
     * adapter and wires every child view's listeners to this fragment.
     */
    @Override
    public void setupViews() {
        PlayerControlManager.getInstance().register(this);
        expandedWidth = ScaleSizeUtil.getInstance().scaleWidth(330);
        collapsedWidth = ScaleSizeUtil.getInstance().scaleWidth(132);
        groupAdapter = new ChannelPresenter();
        groupAdapter.setListener(this);
        // Simple and compact styles hide the settings icon and give the text a scaled 40 px left
        // margin instead.
        if (DeviceUtil.isSimpleStyle() || DeviceUtil.isCompactMode()) {
            binding.settingIcon.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.settingText.getLayoutParams();
            layoutParams.leftMargin = ScaleSizeUtil.getInstance().scaleWidth(40);
            binding.settingText.setLayoutParams(layoutParams);
        }
        // Reacts only while the group list has focus. Selection changes made in code while focus
        // is elsewhere do not reload a group.
        binding.groupList.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup viewGroup, View view, int position, long id) {
                if (binding.groupList.hasFocus()) {
                    runGroupRefresh();
                }
            }
        });

        // On focus gain, the pending group refresh is dropped and the settings category is shown
        // through the force flag, which makes the index argument 0 unused.
        binding.settingButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setBackgroundIcon(hasFocus ? R.drawable.ic_maincontent_set_focus : R.drawable.ic_maincontent_set_default);
                binding.settingText.setTextColor(v.getContext().getResources().getColor(hasFocus ? R.color.white : R.color.white_90));
                if (!hasFocus) {
                    return;
                }
                AppRuntime.getInstance().getHandler().removeCallbacks(groupRefreshRunnable);
                selectChannelGroup(true, 0, true);
                binding.settingView.updateSelected();
            }
        });
        // RIGHT enters the settings list, UP wraps to the last group, DOWN wraps to the first
        // group, and LEFT is consumed so focus stays. Example: UP with 12 groups selects position
        // 11 and loads it.
        binding.settingButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        binding.settingText.setTextColor(v.getContext().getResources().getColor(R.color.color_txt));
                        binding.settingView.requestFocus();
                        setBackgroundIcon(R.drawable.ic_maincontent_set_select);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        binding.groupList.requestFocus();
                        binding.groupList.setSelectedPosition(groupAdapter.getItemCount() - 1);
                        selectChannelGroup(false, binding.groupList.getSelectedPosition(), true);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        binding.groupList.requestFocus();
                        binding.groupList.setSelectedPosition(0);
                        runGroupRefresh();
                        return true;
                    }
                }
                return false;
            }
        });
        binding.regionView.setSelectListener(this);
        binding.regionView.init();
        binding.groupList.setAdapter(groupAdapter);
        binding.channelView.init();
        // The empty flag is always stored, but the layout only changes while the channel list or
        // group list has focus. panelOpen becomes true only when there are channels and the region
        // bar is hidden.
        binding.channelView.setEmptyListener((empty) -> {
            channelEmpty = empty;
            boolean hasFocus = binding.channelView.hasFocus() || binding.groupList.hasFocus();
            if (!hasFocus) return;
            panelOpen = !empty && (binding.regionView.getVisibility() != View.VISIBLE);
            setChannelListVisible(true);
            boolean favoriteGroup = false;
            try {
                // Throws if the selected item is not a GroupCategory. That case is then treated
                // as not the favorite group.
                favoriteGroup = ChannelGroupUtils.isFavoriteGroup(((GroupCategory) groupAdapter.getItem(binding.groupList.getSelectedPosition())).getGroup());
            } catch (Exception ignored) {
            }
            // The favorite group gets a hint on how to add favorites. Any other group gets a
            // general nothing-found text.
            binding.emptyText.setText(favoriteGroup ? "频道列表上长按ok键收藏频道~" : "没有找到频道~");
            // An empty group moves focus back to the group list and expands a sidebar that is not
            // at full width.
            if (empty) {
                binding.groupList.requestFocus();
                boolean panelCollapsed = binding.sidebar.getWidth() != expandedWidth;
                if (panelCollapsed) {
                    animateSidebarWidth(200);
                }
            }
        });
        // A channel click leaves the screen through onBackPressed, which also pauses the player
        // control manager.
        binding.channelView.setClickedListener(new ItemClickListener() {

            @Override
            public void onItemClicked(View itemView, int position, Presenter.ViewHolder viewHolder, Object value) {
                onBackPressed();
            }
        });
        binding.channelView.setOverStep(this);
        binding.channelView.setFocusedListener(createFocusListener());

        binding.programDateView.setOverStep(this);
        binding.programView.setOverStep(this);
        // A click on a program that has not started toggles a reservation. A live program switches
        // to its channel. An ended program plays back after timeshift support, VIP and login
        // checks.
        binding.programView.setItemClick(new ItemClickListener() {
            @Override
            public void onItemClicked(View itemView, int position, Presenter.ViewHolder viewHolder, Object value) {
                ProgramOuterClass.Program program = binding.programView.getProgram();

                if (program == null) return;

                // Uses the channel the guide is showing, falling back to the selected channel. A
                // missing channel or empty pid ends the click.
                Channel.PinDao showChannel = binding.programView.getShowChannel();
                if (showChannel == null)
                    showChannel = binding.channelView.getSelectChannel();

                if (showChannel == null
                        || TextUtils.isEmpty(showChannel.getPid()))
                    return;

                updatePlaybackState();
                // Program times are in seconds. Example: a start of 100 becomes 100000 ms before
                // it is compared with the server clock.
                long startTimestamp = program.getStart() * 1000L;

                // A program that has not started yet toggles a reservation
                if (startTimestamp > ServerClock.getInstance().currentTimeMillis()) {
                    boolean reserved = ReservationManager.getInstance().toggleReservation(showChannel.getPid(), showChannel.getBuildId(), program);
                    if (reserved) {
                        ToastUtil.show(getContext(), "预约成功~");
                    } else {
                        ToastUtil.show(getContext(), "已取消预约~");
                    }
                    binding.programView.notifyReserveChanged();
                    return;
                }

                // Without a channel holder neither live nor playback can start.
                if (channelHolder == null) return;

                Channel.PGroup group = groupAdapter.getGroup(binding.groupList.getSelectedPosition());

                if (ProgramManager.isLive(program)) {
                    PluginManager.triggerClick();
                    PlaybackTracker.switchChannel("节目单-直播");
                    channelHolder.play(showChannel, group);
                } else {
                    // Channels without timeshift support only get a toast.
                    if (!PluginManager.isSupportTs(showChannel.getPid())) {
                        ToastUtil.show(getContext(), "当前节目不支持回看");
                        return;
                    }

                    // Within the VIP check below preview is false, so vipBlocked reduces to
                    // programTag == 1 and the VIP hint shows only for tag 1 when canRenmeLix is
                    // false. Free channels skip both the VIP and the login checks.
                    int programTag = ProgramManager.getInstance().getReplayStatus(program, showChannel.getPid());
                    boolean canPreview = ChannelUtil.isFree(showChannel);
                    boolean vipBlocked = programTag == 1 || (programTag < 0 && canPreview);
                    boolean loginBlocked = programTag < 0;
                    boolean preview = canPreview;
                    if (AppConfig.getInstance().vipOpen && !CacheConfig.getInstance().isVip() && !preview) {
                        boolean showVipDialog = vipBlocked && (programTag != 1 || !RenmeLixManager.getInstance().canRenmeLix(showChannel.getPid(), group.getGId()));
                        if (showVipDialog) {
                            ToastUtil.show(getContext(), "会员专属回看");
                            if (programQrView != null) {
                                programQrView.setProgramTime(program.getStart());
                            }
                            return;
                        }
                    }

                    // Example: tag -1 on a non-free channel while logged out, with loginOpen set,
                    // gives the login toast and stops. Tag 0 passes both checks.
                    if (AppConfig.getInstance().loginOpen && !CacheConfig.getInstance().isLoggedIn() && !preview) {
                        boolean showLoginDialog = loginBlocked || (programTag == 1 && !AppConfig.getInstance().vipOpen);
                        if (showLoginDialog) {
                            ToastUtil.show(getContext(), "登录可回看");
                            if (programQrView != null) {
                                programQrView.setProgramTime(program.getStart());
                            }
                            return;
                        }
                    }
                    EventTracker.getInstance().setSource("频道列表");
                    PluginManager.triggerClick();
                    // A program whose end is still after now gets one tracker label, and an ended
                    // program gets the replay label. Playback starts at the program start in ms.
                    PlaybackTracker.switchChannel(program.getEnd() * 1000L > ServerClock.getInstance().currentTimeMillis() ? "节目单-抢先看" : "节目单-回看");
                    channelHolder.playBack(showChannel, group, program.getStart() * 1000L);
                }
                // Both playback paths end by marking the guide for refresh and leaving the screen.
                // The reservation path returned earlier and keeps the panel open.
                binding.programView.setRefresh(true);
                onBackPressed();
            }
        });
        // Decides the QR panel for the focused program. It is hidden unless the channel is not
        // free and supports timeshift. authorizedPlayback needs a positive tag, and tag 1 also
        // needs vipOpen. Example: tag 1, vipOpen on, user not VIP gives the VIP-only QR. Tag 1
        // with a VIP user hides it.
        binding.programView.setFocusCall(new ProgramView.ProgramFocusCallback() {
            @Override
            public void onProgramFocused(ProgramOuterClass.Program program) {
                if (program == null) {
                    setProgramQrHidden(true, false);
                    return;
                }

                Channel.PinDao channel = binding.programView.getShowChannel();

                if (channel == null)
                    channel = binding.channelView.getSelectChannel();

                if (channel != null
                        && !TextUtils.isEmpty(channel.getPid())
                        && !ChannelUtil.isFree(channel)
                        && PluginManager.isSupportTs(channel.getPid())) {
                    int programTag = ProgramManager.getInstance().getReplayStatus(program, channel.getPid());
                    boolean authorizedPlayback = programTag > 0
                            && (programTag != 1 || AppConfig.getInstance().vipOpen);

                    // Playback that is not authorized shows the QR only to logged-out users.
                    if (!authorizedPlayback) {

                        setProgramQrHidden(CacheConfig.getInstance().isLoggedIn(), ChannelUtil.isFree(channel));

                    } else if (programTag != 1 || CacheConfig.getInstance().isVip()) {

                        setProgramQrHidden(true, false);

                    } else {

                        setProgramQrHidden(false, true);

                    }
                } else {

                    setProgramQrHidden(true, false);

                }
            }
        });
        // Each date selection restarts the 200 ms timer. Example: moving across three dates within
        // 200 ms gives a single reload for the last one.
        binding.programDateView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                AppRuntime.getInstance().getHandler().removeCallbacks(programScrollRunnable);
                AppRuntime.getInstance().getHandler().postDelayed(programScrollRunnable, 200);
            }
        });
        binding.settingView.init();
        binding.settingView.setOverStep(this);
        // Exactly one settings panel is left shown for each selection. Types are matched by enum
        // name. In each branch the panel to show is set last, because hiding any of the four
        // sub-panels sets the shared settingContent GONE.
        binding.settingView.setSelectCall(new SettingView.SelectCallback() {
            @Override
            public void onSettingSelected(MainContentSetData setData) {
                keyLocked = false;
                if (setData != null && TextUtils.equals(setData.getType().name(), MainContentSetData.SetType.TYPE_Official_Account.name())) {
                    binding.settingDetail.setVisibility(View.GONE);
                    setAboutUsVisible(false);
                    setPersonalCenterVisible(false);
                    setSelfBuildVisible(false);
                    setCustomerVisible(true);
                } else if (setData != null && TextUtils.equals(setData.getType().name(), MainContentSetData.SetType.Type_AppReset.name())) {
                    // App reset shows no panel and locks RIGHT in onKey.
                    keyLocked = true;
                    binding.settingDetail.setVisibility(View.GONE);
                    setAboutUsVisible(false);
                    setCustomerVisible(false);
                    setPersonalCenterVisible(false);
                    setSelfBuildVisible(false);
                } else if (setData != null && TextUtils.equals(setData.getType().name(), MainContentSetData.SetType.Type_SelfBuild.name())) {

                    binding.settingDetail.setVisibility(View.GONE);
                    setAboutUsVisible(false);
                    setCustomerVisible(false);
                    setPersonalCenterVisible(false);
                    setSelfBuildVisible(true);

                } else if (setData != null && TextUtils.equals(setData.getType().name(), MainContentSetData.SetType.Type_AboutUs.name())) {
                    binding.settingDetail.setVisibility(View.GONE);
                    setCustomerVisible(false);
                    setPersonalCenterVisible(false);
                    setSelfBuildVisible(false);
                    setAboutUsVisible(true);
                } else if (setData != null && TextUtils.equals(setData.getType().name(), MainContentSetData.SetType.Type_Personal.name())) {
                    binding.settingDetail.setVisibility(View.GONE);
                    setAboutUsVisible(false);
                    setCustomerVisible(false);
                    setSelfBuildVisible(false);
                    setPersonalCenterVisible(true);
                } else {
                    // Any other type, null included, shows the detail list with this data.
                    setSelfBuildVisible(false);
                    binding.settingDetail.setVisibility(View.VISIBLE);
                    setAboutUsVisible(false);
                    setCustomerVisible(false);
                    setPersonalCenterVisible(false);
                    binding.settingDetail.setData(setData);
                }
            }
        });
        binding.settingDetail.init();
        binding.settingDetail.setOverStep(this);
        // Handles detail clicks by setting type. Items other than MainContentDetailData are
        // ignored.
        binding.settingDetail.setItemClick(new ItemClickListener() {
            @Override
            public void onItemClicked(View itemView, int position, Presenter.ViewHolder viewHolder, Object value) {
                if (!(value instanceof MainContentDetailData)) return;
                MainContentDetailData detailData = (MainContentDetailData) value;
                MainContentSetData.SetType setType = detailData.getSetType();
                switch (setType) {
                    case Type_Upgrade:
                        // The check item asks for upgrade info and shows a dialog only for a
                        // higher version code. Other upgrade items store their type as the update
                        // frequency.
                        if (detailData.getType() == MainContentDetailData.Type_Detail_Upgrade_Adj) {
                            UpgradeChecker.check(new UpgradeChecker.UpgradeCallback() {
                                @Override
                                public void onUpgradeInfo(Upgrade.UpgradeInfo info) {
                                    if (info != null && info.getVersionCode() > AppSettings.getVersionCode()) {
                                        (new UpgradeDialog(info)).show(getChildFragmentManager());
                                    }
                                }
                            });
                            return;
                        }

                        ServerClock.getInstance().setUpdateFreq(detailData.getType());
                        binding.settingDetail.refreshUpgrade();
                        break;
                    case Type_DeCode:
                        // A null decoder mode is ignored. Otherwise the decoder is switched, a
                        // toast names the choice, and the list is refreshed.
                        DecoderMode decodeType = detailData.getDecoderMode();
                        if (decodeType == null) return;

                        PluginManager.toggleDecoder(decodeType, 1, true);
                        ToastUtil.showLong(getContext(), "已为您切换至：" + detailData.getName());
                        binding.settingDetail.refreshDecoder();
                        break;
                    case Type_Location:
                        ProRegionEntity entity = detailData.getRegion();
                        if (entity == null) return;
                        ServerClock serverClock = ServerClock.getInstance();

                        // The city code is only changed when non-empty. The region code is the
                        // parent code, except under parent "CN" where the entity's own code is
                        // used. Example: code "A1" with parent "CN" gives "A1", and code "A1" with
                        // parent "B2" gives "B2".
                        if (!entity.getCode().isEmpty()) {
                            serverClock.setCityCode(entity.getCode());
                        }
                        if (!entity.getParentCode().equals("CN")) {
                            RegionHelper.regionCode = entity.getParentCode();
                        } else {
                            RegionHelper.regionCode = entity.getCode();
                        }
                        RegionHelper.refresh();
                        serverClock.setProvincesCode(RegionHelper.regionCode);
                        binding.settingDetail.refreshRegion();

                        //执行区域更换
                        int selectedPosition = groupAdapter.getLocalPosition();

                        // The local group's channels are shown again for the new region when the
                        // adapter has a local group.
                        if (selectedPosition >= 0) {
                            binding.channelView.showChannels(((GroupCategory) groupAdapter.getItem(selectedPosition)), 0);
                        }
                        break;

                    case Type_Other:
                        binding.settingDetail.setOtherType(detailData.getType());
                        break;
                    case TYPE_HideGroup:
                        Channel.PGroup group = detailData.getGroup();
                        // A negative lock level ignores the click, and 0 only shows a members-only
                        // toast. A group that is now playing cannot be hidden.
                        int index = ChannelGroupUtils.getLockLevel(group);
                        if (index < 0) return;

                        if (index == 0) {
                            ToastUtil.show(AppConstants.appContext, "会员可隐藏");
                            return;
                        }
                        Channel.PGroup playingGroup = ChannelHolder.playingGroup;

                        boolean tip = playingGroup != null
                                && !TextUtils.isEmpty(group.getGId())
                                && TextUtils.equals(playingGroup.getGId(), group.getGId());
                        if (tip) {
                            ToastUtil.show(AppConstants.appContext, "正在播放当前频道组的节目，请换台后再隐藏");
                            return;
                        }

                        // Flips the hidden state in both DataUtil and ChannelManager, then
                        // refreshes the row and reloads the group list.
                        boolean hide = !ChannelGroupUtils.isHidden(group);
                        DataUtil.addGroup(group.getGName(), hide);
                        ChannelManager.getInstance().setGroupHidden(group.getGId(), hide);
                        binding.settingDetail.refreshItem(position);
                        groupAdapter.setData(DataUtil.getTypes());
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * No icon is loaded in simple style.
     */
    public final void setBackgroundIcon(int iconId) {
        if (DeviceUtil.isSimpleStyle()) return;

        ImageLoader.load(getContext(), iconId, binding.settingIcon, null);
    }

    /**
     * VIP groups are selected 200 ms later, so passing over one quickly does not load it. Other
     * groups load at once. A new call first drops any pending run.
     */
    public final void runGroupRefresh() {
        AppRuntime.getInstance().getHandler().removeCallbacks(groupRefreshRunnable);

        int index = binding.groupList.getSelectedPosition();
        if (index < groupAdapter.getItemCount() && ChannelGroupUtils.isVipGroup(((GroupCategory) groupAdapter.getItem(index)).getGroup())) {
            AppRuntime.getInstance().getHandler().postDelayed(groupRefreshRunnable, 200);
            return;
        }

        selectChannelGroup(binding.settingButton.hasFocus(), index, true);
    }

    /**
     * force replaces the category with the settings category. report lets an ordinary group load
     * its channels. All exceptions are swallowed, so a failure ends the update where it happened.
     */
    public final void selectChannelGroup(boolean force, int index, boolean report) {
        try {
            GroupCategory category = (GroupCategory) groupAdapter.getItem(index);
            if (force) {
                category = ChannelGroupUtils.getSettingCategory();
            }
            setAboutUsVisible(false);

            // With no group, the default background returns, and the product page, channel list
            // and side panels are closed.
            if (category == null || category.getGroup() == null) {
                ViewUtils.loadDrawable(getContext(), R.drawable.bg_maincontent, binding.background);
                removeProductView();
                setChannelListVisible(false);
                setPanelState(0);
                return;
            }

            // Any group selection closes the channel login view first.
            hideChannelLogin();

            Channel.PGroup group = category.getGroup();

            updatePlaybackState();
            // The product page is only rebuilt when a different group was on screen. It uses the
            // splash token once, else the local token, and the member page background when one
            // exists.
            if (TextUtils.equals(group.getGId(), "ID_GROUP_PRODUCT")) {
                if (TextUtils.equals(lastGroupId, group.getGId())) return;
                lastGroupId = group.getGId();
                String url = splashUrl;
                splashUrl = "";
                String defaultUrl = AdTokenStore.getInstance().getLocalToken();
                if (TextUtils.isEmpty(url)) {
                    url = defaultUrl;
                }
                binding.regionView.setVisibility(View.GONE);
                Product.MemberPage product = MemberManager.getInstance().getMemberPage();
                String imagePath = product != null ? product.getBgImg() : null;
                AdManager.getInstance().clearSplashCode();
                ViewUtils.loadImage(getContext(), imagePath, R.drawable.bg_maincontent, binding.background);
                setChannelListVisible(false);
                hideAllPanels();
                setPanelState(0);
                setUefaVisible(false, false);
                setSettingVisible(false);
                binding.channelView.setForceRefresh(true);
                binding.settingDetail.setVisibility(View.GONE);
                // The product view is added to specialContainer when absent, then given this
                // fragment for edge keys and bound with the token.
                if (productView == null) {
                    productView = ViewUtils.addView(ProductView.class, binding.specialContainer);
                }
                if (productView != null) {
                    productView.setOverStep(this);
                    productView.bind(getChildFragmentManager(), url);
                }
                return;
            } else {
                removeProductView();
            }

            // Ordinary groups: the special container is hidden and the default background and
            // layout return.
            if (!ChannelGroupUtils.isSpecialGroup(group) && !ChannelGroupUtils.isOlympicGroup(group)) {
                binding.specialContainer.setVisibility(View.GONE);
                lastGroupId = group.getGId();
                ViewUtils.loadDrawable(getContext(), R.drawable.bg_maincontent, binding.background);
                setUefaVisible(false, false);

                // The all-local group hides the settings panels and shows the region bar only when
                // the sidebar is expanded. panelOpen is false here, so closing the login view does
                // not bring back the tip panel.
                if (group.getGId().equals("ID_GROUP_alllocal")) {
                    setChannelListVisible(!force);
                    if (sidebarExpanded) {
                        binding.regionView.setVisibility(View.VISIBLE);
                        setSelfBuildVisible(false);
                        setSettingVisible(false);
                        binding.settingDetail.setVisibility(View.GONE);
                        setAboutUsVisible(false);
                        setCustomerVisible(false);
                        setPersonalCenterVisible(false);
                        setPanelState(0);
                    }

                    panelOpen = false;
                    Channel.PinDao playing = channelHolder == null ? null : channelHolder.getCurrentChannel();
                    String area = playing == null ? null : playing.getArea();
                    // On the first selection after loadChannelData, the region of the playing
                    // channel is chosen. Any later selection starts at region 0.
                    int regionIndex = pendingLoad && playing != null ? RegionHelper.indexOf(area) : 0;
                    binding.regionView.setSelection(regionIndex, pendingLoad);
                    if (groupAdapter != null) {
                        binding.regionView.setCategory(((GroupCategory) groupAdapter.getItem(index)), 0);
                        binding.channelView.showRegionChannels((GroupCategory) groupAdapter.getItem(index), RegionHelper.getRegion(regionIndex));
                    }
                } else {
                    // A forced call is the settings view: panel state 0, channel list hidden and
                    // settings layout shown. A normal call shows the tip panel and the channel
                    // list.
                    if (sidebarExpanded) {
                        setPanelState(force ? 0 : 1);
                        setChannelListVisible(!force);
                        binding.regionView.setVisibility(View.GONE);
                        setSettingVisible(force);
                    }
                    panelOpen = !force;
                    // In settings mode each sub-panel follows the settings list's current
                    // selection. The detail list shows only when none of the four sub-panels is
                    // selected.
                    if (force) {
                        binding.settingView.scrollBy(0, -1);
                        boolean selfBuildSelected = binding.settingView.isSelfBuildSelected();
                        boolean aboutUsSelected = binding.settingView.isAboutUsSelected();
                        boolean personalSelected = binding.settingView.isPersonalSelected();
                        boolean customerSelected = binding.settingView.isCustomerSelected();
                        binding.settingDetail.setVisibility((selfBuildSelected || aboutUsSelected || personalSelected || customerSelected) ? View.GONE : View.VISIBLE);
                        setAboutUsVisible(aboutUsSelected);
                        setSelfBuildVisible(selfBuildSelected);
                        setPersonalCenterVisible(personalSelected);
                        setCustomerVisible(customerSelected);
                    } else {
                        setSelfBuildVisible(false);
                        setAboutUsVisible(false);
                        setCustomerVisible(false);
                        setPersonalCenterVisible(false);
                        binding.settingDetail.setVisibility(View.GONE);
                    }
                    if (groupAdapter != null && !force && report) {
                        binding.channelView.showChannels((GroupCategory) groupAdapter.getItem(index), 0);
                    }
                    binding.background.requestLayout();
                }

                // Only reached by ordinary groups, so a product or special page keeps pendingLoad
                // set.
                pendingLoad = false;
            } else {
                // Special and Olympic pages: reselecting the same group does nothing. Otherwise
                // all other panels close, the background comes from the Olympic subject or the
                // SubjectManager icon, and the matching special view is attached.
                if (TextUtils.equals(lastGroupId, group.getGId())) return;
                binding.channelView.setForceRefresh(true);
                boolean isOlympic = ChannelGroupUtils.isOlympicGroup(group);
                lastGroupId = group.getGId();
                setSettingVisible(false);
                binding.settingDetail.setVisibility(View.GONE);
                binding.regionView.setVisibility(View.GONE);
                String imagePath = isOlympic ? SubjectManager.getInstance().getOlympicSubject().getIcon() : SubjectManager.getInstance().icon;
                ViewUtils.loadImage(getContext(), imagePath, R.drawable.bg_maincontent_special, binding.background);
                setChannelListVisible(false);
                setPanelState(0);
                hideAllPanels();
                setUefaVisible(true, isOlympic);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Resetting lastGroupId makes the next show rebuild a product or special page. Hiding pauses
     * playback, closes sub-panels, the QR panel and the special view, and reports the hide.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        lastGroupId = "";
        if (!hidden) {
            loadChannelData();
        } else {
            PlayerControlManager.getInstance().pause();
            setBackgroundIcon(R.drawable.ic_maincontent_set_default);
            hideAllPanels();
            setProgramQrHidden(true, false);
            setUefaVisible(false, false);
            DataUtil.reportHide();
        }

    }

    /**
     * Closes the product page and the four settings sub-panels. The detail list and login view are
     * left as they are.
     */
    public final void hideAllPanels() {
        removeProductView();
        setPersonalCenterVisible(false);
        setAboutUsVisible(false);
        setCustomerVisible(false);
        setSelfBuildVisible(false);
    }

    /**
     * Collapsed layouts add a scaled 46 px right padding. Top padding is 78 and bottom padding 80.
     * In compact mode a collapsed sidebar is swapped for its placeholder.
     */
    public final void applyProgramLayout(boolean show) {
        setChannelListVisible(show);
        int topPadding = ScaleSizeUtil.getInstance().scaleHeight(78);
        int bottomPadding = ScaleSizeUtil.getInstance().scaleHeight(80);
        int rightPadding = show ? 0 : ScaleSizeUtil.getInstance().scaleWidth(46);
        binding.sidebar.setPadding(0, topPadding, rightPadding, bottomPadding);
        if (DeviceUtil.isCompactMode()) {
            binding.sidebar.setVisibility(show ? View.VISIBLE : View.GONE);
            binding.sidebarPlaceholder.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Because && binds tighter than ||, the sidebar expands when the channel list and tip panel
     * are both visible, or when the region bar, login view, special page or product page is shown,
     * or when the settings button has focus. Returns false, changing nothing, when the width
     * already equals the target.
     */
    public final boolean animateSidebarWidth(long duration) {
        boolean isExpanded = binding.channelView.getVisibility() == View.VISIBLE && binding.tipLayout
                .getVisibility() == View.VISIBLE || binding.regionView
                .getVisibility() == View.VISIBLE || isChannelLoginShown() || binding.settingButton
                .hasFocus() || isProductShown() || isUefaShown();

        sidebarExpanded = isExpanded;
        int targetWidth = isExpanded ? expandedWidth : collapsedWidth;
        if (targetWidth == binding.sidebar.getWidth()) return false;

        // The old animator's listeners are removed before cancel, so its cancel callback does not
        // apply the old layout over the new one.
        binding.sidebar.clearAnimation();
        if (sidebarAnimator != null) {
            sidebarAnimator.removeAllListeners();
            sidebarAnimator.cancel();
            sidebarAnimator = null;
        }
        setChannelListVisible(isExpanded);

        if (groupAdapter != null) {
            groupAdapter.setExpanded(isExpanded);
        }
        // Low-performance devices jump straight to the target width and layout.
        if (DeviceUtil.isLowPerformance()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.sidebar.getLayoutParams();
            params.width = targetWidth;
            binding.sidebar.setLayoutParams(params);
            applyProgramLayout(isExpanded);
            return true;
        }
        // The animation starts from the opposite width constant, not from the current width.
        int startWidth = isExpanded ? collapsedWidth : expandedWidth;
        ValueAnimator animator = ValueAnimator.ofInt(startWidth, targetWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.sidebar.getLayoutParams();
                params.width = (Integer) animation.getAnimatedValue();
                binding.sidebar.setLayoutParams(params);
            }
        });
        boolean expanded = isExpanded;
        // Both cancel and end apply the final layout, so an interrupted animation still leaves the
        // sidebar in its target state.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                applyProgramLayout(expanded);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                applyProgramLayout(expanded);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // In compact mode the sidebar must be visible while its width animates. The end
                // callback then picks sidebar or placeholder.
                if (DeviceUtil.isCompactMode()) {
                    binding.sidebar.setVisibility(View.VISIBLE);
                    binding.sidebarPlaceholder.setVisibility(View.GONE);
                }
            }
        });
        animator.setDuration(duration);
        sidebarAnimator = animator;
        animator.start();

        return true;
    }

    /**
     * When shown, exactly one of the list and the empty layout is visible, chosen by channelEmpty.
     * Example: channelEmpty true with show true shows only emptyLayout. With show false both are
     * gone.
     */
    public final void setChannelListVisible(boolean show) {
        ViewUtils.setVisibility(binding.channelView, !channelEmpty && show ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(binding.emptyLayout, channelEmpty && show ? View.VISIBLE : View.GONE);
    }

    // 1: tip panel, 2: program list, 3: program list with QR code, 4: no program hint
    public final void setPanelState(int state) {
        // Any state outside 1 to 4, such as the 0 used elsewhere, hides all five views. The date
        // column stays visible for states 2, 3 and 4.
        ViewUtils.setVisibility(binding.tipLayout, state == 1 ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(binding.programDateView, (state == 2 || state == 3 || state == 4) ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(binding.programView, (state == 2 || state == 3) ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(binding.qrContainer, state == 3 ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(binding.noProgramView, state == 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * Binding null unbinds the page before the reference is dropped. The container's visibility is
     * not changed here.
     */
    public final void removeProductView() {
        if (productView != null) {
            productView.bind(null, null);
            productView = null;
        }
    }

    /**
     * Showing the settings layout also resets the settings list selection.
     */
    public final void setSettingVisible(boolean show) {
        if (!show) {
            binding.settingLayout.setVisibility(View.GONE);
        } else {
            binding.settingLayout.setVisibility(View.VISIBLE);
            binding.settingView.resetSelection();
        }
    }

    public final void setUefaVisible(boolean show, boolean olympic) {
        // The olympic flag chooses the view kind. An existing view of the other kind is released
        // and replaced.
        if (show) {
            if (uefaView != null && (uefaView instanceof OlympicView) != olympic) {
                uefaView.release();
                uefaView = null;
            }
            // A newly added special view is wired with this fragment for edge keys and for
            // onTypeClick, has clipping turned off, and starts loading.
            if (uefaView == null) {
                uefaView = ViewUtils.addView(olympic ? OlympicView.class : UefaView.class, binding.specialContainer);
                if (uefaView != null) {
                    uefaView.setClipChildren(false);
                    uefaView.setClipToPadding(false);
                    uefaView.setOverStep(this);
                    uefaView.setSpecialKeyCall(this);
                    uefaView.load();
                }
            }
        } else if (uefaView != null) {
            uefaView.release();
            uefaView = null;
        }
    }

    /**
     * The view is deactivated before removal. The shared settingContent is hidden only when a view
     * was present.
     */
    public final void setSelfBuildVisible(boolean show) {
        if (!show) {
            if (selfBuildView != null) {
                selfBuildView.setActive(false);
                ViewUtils.removeView(selfBuildView);
                binding.settingContent.setVisibility(View.GONE);
            }
            selfBuildView = null;
        } else {
            if (selfBuildView == null) {
                selfBuildView = SelfBuildView.attach(binding.settingContent);
                selfBuildView.setOverStep(this);
                selfBuildView.setActive(true);
            }
        }
    }

    /**
     * The child fragment manager is passed in, and the view reports edge keys back to this
     * fragment.
     */
    public final void setAboutUsVisible(boolean show) {
        if (!show) {
            if (aboutUsView != null) {
                ViewUtils.removeView(aboutUsView);
                binding.settingContent.setVisibility(View.GONE);
            }
            aboutUsView = null;
        } else {
            if (aboutUsView == null) {
                aboutUsView = AboutUsView.attach(binding.settingContent);
                aboutUsView.setFragmentManager(getChildFragmentManager());
                aboutUsView.setOverStep(this);
            }
        }

    }

    /**
     * Showing the login view pauses playback and routes its result to onLoginResult. Hiding
     * re-checks playback only if the view was visible, then restores state 1 or 0 from panelOpen.
     */
    public final void setLoginVisible(boolean show) {
        if (show) {
            if (channelLoginView == null)
                channelLoginView = ChannelLoginView.attach(binding.loginContainer);
            if (channelLoginView == null) return;
            channelLoginView.show();

            PlayerControlManager.getInstance().pause();
            channelLoginView.setCommonResultCallBack(success -> onLoginResult(success));
        } else {
            if (channelLoginView != null) {
                if (channelLoginView.getVisibility() == View.VISIBLE) {
                    updatePlaybackState();
                }
                hideChannelLogin();
            }
            setPanelState(panelOpen ? 1 : 0);
        }
    }

    /**
     * Hiding releases the QR view and empties its container. Showing reuses or adds the view,
     * gives it the selected channel's pid or "", and uses VIP mode only when vipOpen is set.
     */
    public final void setProgramQrHidden(boolean hidden, boolean vipOnly) {
        if (hidden) {
            if (programQrView != null) {
                programQrView.release();
                programQrView = null;
            }
            binding.qrContainer.removeAllViews();
            binding.qrContainer.setVisibility(View.GONE);
        } else {
            binding.qrContainer.setVisibility(View.VISIBLE);
            if (programQrView == null) programQrView = ViewUtils.addView(ProgramQrView.class, binding.qrContainer);
            if (programQrView != null) {
                Channel.PinDao pinDao = binding.channelView.getSelectChannel();
                programQrView.setChannelId(pinDao == null ? "" : pinDao.getPid());
                programQrView.show(vipOnly && AppConfig.getInstance().vipOpen);
            }
        }
    }

    public final void setPersonalCenterVisible(boolean show) {
        if (!show) {
            if (personalCenterView != null) {
                personalCenterView.setActive(false);
                ViewUtils.removeView(personalCenterView);
                binding.settingContent.setVisibility(View.GONE);
                personalCenterView = null;
            }
            return;
        }
        if (personalCenterView == null) {
            personalCenterView = PersonalCenterView.attach(binding.settingContent);
            personalCenterView.setOverStep(this);

            personalCenterView.setManager(getChildFragmentManager());
            // Login and logout are tracked and then leave the screen. Back returns focus to the
            // first settings entry while the settings layout is shown.
            personalCenterView.setLoginListener(new LoginListener() {
                @Override
                public void onLogin() {
                    StatsTracker.getInstance().track("登录成功");
                    onBackPressed();
                }

                @Override
                public void onLogout() {
                    StatsTracker.getInstance().track("退出登录");
                    onBackPressed();
                }

                @Override
                public void onBack() {
                    if (binding.settingLayout.getVisibility() == View.VISIBLE) {
                        binding.settingView.requestFocus();
                        binding.settingView.setSelectedPosition(0);
                    }
                }
            });
            personalCenterView.setActive(true);
        }
    }

    /**
     * The same shared container rule applies to the customer panel: it is hidden only when a view
     * existed.
     */
    public final void setCustomerVisible(boolean show) {
        if (!show) {
            if (customerView != null) {
                ViewUtils.removeView(customerView);
                binding.settingContent.setVisibility(View.GONE);
            }
            customerView = null;
        } else {
            if (customerView == null) {
                customerView = CustomerView.attach(binding.settingContent);
            }
        }
    }

    /**
     * Playback pauses while a VIP group is selected or the self-build setting is open, and resumes
     * in every other case. It is re-checked before guide loads, group changes and every edge key.
     */
    public final void updatePlaybackState() {
        if (groupAdapter != null) {
            Channel.PGroup group = groupAdapter.getGroup(binding.groupList.getSelectedPosition());
            if (ChannelGroupUtils.isVipGroup(group)) {
                PlayerControlManager.getInstance().pause();
                return;
            }
        }

        if (binding.settingLayout.getVisibility() == View.VISIBLE) {
            MainContentSetData setData = binding.settingView.getData();
            if (setData != null
                    && TextUtils.equals(setData.getType().name(), MainContentSetData.SetType.Type_SelfBuild.name())) {
                PlayerControlManager.getInstance().pause();
                return;
            }
        }
        PlayerControlManager.getInstance().resume();
    }

    /**
     * Moves focus between the group list and the channel list for the ScheduleContainer callback.
     */
    @Override
    public void onFocusSwitch(boolean focusGroupList) {
        if (focusGroupList) {
            binding.groupList.requestFocus();
        } else {
            binding.channelView.requestFocus();
        }
    }

    @Override
    public void onTypeClick(String type, String pid, long programTime) {
        // A product click moves focus to the group list first, so the selection listener, which
        // only acts while that list has focus, loads the product group. A schedule click with a
        // pid passes a Schedule with that pid and time to ScheduleActionHelper.
        String subPage = "type_click_product";
        if (TextUtils.equals(type, subPage)) {
            binding.groupList.requestFocus();
            int position = groupAdapter.getProductPosition();
            if (position >= 0) {
                binding.groupList.setSelectedPosition(position);
            }
        } else {
            subPage = "type_click_schedule";
            if (TextUtils.equals(type, subPage)) {
                if (TextUtils.isEmpty(pid)) return;
                Uefa.Schedule.Builder otherContent = Uefa.Schedule.newBuilder();
                otherContent.setPid(pid);
                otherContent.setProgramTime(programTime);
                ScheduleActionHelper.getInstance().handle(otherContent.build(), false);
            }
        }
    }

    /**
     * Region changes from the region bar take the same path as onRegionSelected.
     */
    @Override
    public void onRegionChanged(GroupCategory category, ProRegionEntity regionEntity) {
        onRegionSelected(category, regionEntity);
    }

    // direction: 0 left, 1 up, 2 right, 3 down
    @Override
    public boolean onKey(View v, Presenter.ViewHolder holder, int direction) {
        // Playback is re-checked before any focus move, since a move can change the group or open
        // settings.
        updatePlaybackState();

        // LEFT: the channel list goes to the region bar or group list, and a product page at its
        // start or a focused special page goes to the group list. The settings list goes to the
        // settings button. The guide steps back one column.
        if (direction == 0) {
            if (binding.channelView.hasFocus()) {
                if (binding.regionView.getVisibility() == View.VISIBLE) {
                    binding.regionView.requestFocus();
                    return true;
                }

                binding.groupList.requestFocus();
                binding.channelView.clearFocusState();
                return true;
            }

            ProductView product = productView;
            if (product != null && product.isAtStart()) {
                binding.groupList.requestFocus();
                return true;
            }

            if (isUefaShown() && uefaView.hasFocus()) {
                binding.groupList.requestFocus();
                return true;
            }

            // The empty branches are deliberate. Focus in the detail list, self-build content,
            // about-us content or personal center falls through to the settings list below.
            if (binding.settingLayout.getVisibility() == View.VISIBLE && binding.settingView.hasFocus()) {
                binding.settingButton.requestFocus();
                DataUtil.reportHide();
                return true;
            } else if (binding.settingLayout.getVisibility() == View.VISIBLE && binding.settingDetail.hasFocus()) {
            } else {
                SelfBuildView selfBuild = selfBuildView;
                if (selfBuild != null && selfBuild.hasContentFocus()) {
                } else {
                    AboutUsView aboutUs = aboutUsView;
                    if (aboutUs != null && aboutUs.hasFocusable()) {
                    } else {
                        FrameLayout personalCenter = personalCenterView;
                        if (personalCenter == null || !personalCenter.hasFocus()) {
                            // Leaving the date column closes the guide and QR, shows the channel
                            // list with the tip panel, and resizes the sidebar.
                            if (binding.programDateView.hasFocus()) {
                                AppRuntime.getInstance().getHandler().removeCallbacks(programScrollRunnable);
                                setChannelListVisible(true);
                                binding.channelView.requestFocus();
                                setProgramQrHidden(true, false);
                                setPanelState(1);
                                animateSidebarWidth(200);
                                return true;
                            }
                            if (binding.programView.hasFocus()) {
                                binding.programDateView.requestFocus();
                                setProgramQrHidden(true, false);
                                return true;
                            }
                            return false;
                        }
                    }
                }
            }
            binding.settingView.requestFocus();
            return true;
        } else if (direction == 2) {
            // RIGHT from the group list tries, in order, the region bar, product page, special
            // page, a VIP group (key consumed, no move), and then a non-empty channel list. The
            // key is always consumed.
            if (binding.groupList.hasFocus()) {
                if (binding.regionView.getVisibility() == View.VISIBLE) {
                    binding.regionView.requestFocus();
                    binding.groupList.post(new Runnable() {
                        @Override
                        public void run() {
                            groupAdapter.setSelected(binding.groupList.getSelectedPosition());
                        }
                    });
                    return true;
                }

                if (isProductShown()) {
                    productView.requestContentFocus();
                    return true;
                }

                if (isUefaShown()) {
                    uefaView.requestContentFocus();
                    return true;
                }

                try {
                    Object obj = groupAdapter.getItem(binding.groupList.getSelectedPosition());
                    if (obj instanceof GroupCategory) {
                        boolean customGroup = ChannelGroupUtils.isVipGroup(((GroupCategory) obj).getGroup());
                        if (customGroup) {
                            return true;
                        }
                    }
                } catch (Exception ignored) {
                }
                if (binding.channelView.getChildCount() > 0 && binding.emptyLayout.getVisibility() != View.VISIBLE) {
                    binding.channelView.requestFocus();
                    animateSidebarWidth(200);
                    binding.groupList.post(new Runnable() {
                        @Override
                        public void run() {
                            groupAdapter.setSelected(binding.groupList.getSelectedPosition());
                        }
                    });
                }
                return true;
            } else if (binding.settingLayout.getVisibility() == View.VISIBLE && binding.settingButton.hasFocus()) {
                binding.settingView.requestFocus();
                return true;
            } else if (binding.settingLayout.getVisibility() != View.VISIBLE || !binding.settingView.hasFocus()) {

                if (binding.channelView.hasFocus()) {
                    if (binding.regionView.getVisibility() == View.VISIBLE) {
                        return true;
                    }

                    if (isChannelLoginShown()) return true;

                    binding.programView.setPrograms(new ArrayList<>(), 0);
                    setPanelState(2);

                    binding.programDateView.requestFocus();
                    binding.channelView.clearFocusState();
                    long times = 0;
                    Channel.PinDao oldChannel = binding.channelView.getSelectChannel();

                    if (!ChannelUtil.isSameChannel(oldChannel, ChannelHolder.playingChannel)) {
                        binding.programDateView.setTime(0);
                    } else {
                        binding.programDateView.setTime(channelHolder == null ? times : channelHolder.getPlayTime());
                    }
                    AppRuntime.getInstance().getHandler().removeCallbacks(programScrollRunnable);
                    loadProgramsForChannel(0);
                    animateSidebarWidth(200);

                    return true;
                } else if (binding.programDateView.hasFocus() && binding.programView.getVisibility() == View.VISIBLE) {
                    // An absent channel uses the id "x". The program view decides with canFocus
                    // whether it may take focus for that id.
                    Channel.PinDao pinDao = binding.channelView.getSelectChannel();
                    String id = pinDao == null ? "x" : pinDao.getPid();
                    if (binding.programView.canFocus(id)) {
                        binding.programView.requestFocus();
                        binding.programDateView.markSelected();
                    }
                    return true;
                }
                return false;
            } else {
                // RIGHT from the settings list goes into the visible sub-panel's content, or into
                // the detail list. It is refused while reset is locked, the customer panel is
                // shown, or the detail list reports no group index.
                if (keyLocked) {
                    return true;
                }

                FrameLayout customer = customerView;
                if (customer != null && customer.getVisibility() == View.VISIBLE) {
                    return true;
                }

                FrameLayout selfBuild = selfBuildView;
                if (selfBuild != null && selfBuild.getVisibility() == View.VISIBLE) {
                    selfBuildView.requestContentFocus();
                    return true;
                }

                FrameLayout aboutUs = aboutUsView;
                if (aboutUs != null && aboutUs.getVisibility() == View.VISIBLE) {
                    aboutUsView.requestContentFocus();
                    return true;
                }

                FrameLayout personalCenter = personalCenterView;
                if (personalCenter != null && personalCenter.getVisibility() == View.VISIBLE) {
                    personalCenterView.requestContentFocus();
                    return true;
                }

                if (binding.settingDetail.getGroupIndex() < 0) {
                    ToastUtil.show(AppConstants.appContext, "当前所有频道组都不能隐藏");
                    return true;
                }
                binding.settingDetail.requestFocus();
                binding.settingView.updateSelected();
                return true;
            }
        } else if (direction == 3) {
            // DOWN from the last group goes to the settings button. Any other DOWN in the group
            // list is consumed here.
            if (binding.groupList.hasFocus()) {
                int index = binding.groupList.getSelectedPosition();
                if (groupAdapter != null && index >= groupAdapter.getItemCount() - 1) {
                    binding.settingButton.requestFocus();
                }
                return true;
            } else if (binding.channelView.hasFocus()) {
                // While the channel list scrolls, DOWN is swallowed. At the end of the list it
                // steps to the next region or the next group.
                if (binding.channelView.isScrolling()) {
                    return true;
                }

                int index = binding.groupList.getSelectedPosition();
                int nextIndex = index + 1;

                // On the last group only a region group can move, to its next region.
                if (nextIndex >= groupAdapter.getItemCount()) {
                    GroupCategory current = (GroupCategory) groupAdapter.getItem(index);
                    if (ChannelGroupUtils.isRegionGroup(current.getGroup())) {
                        binding.regionView.selectNext();
                    }
                    return true;
                }
                // In a local group, DOWN tries the next region first, as UP tries the previous one.
                if (ChannelGroupUtils.isRegionGroup(((GroupCategory) groupAdapter.getItem(index)).getGroup())
                        && binding.regionView.selectNext()) {
                    return true;
                }
                // Moving to the next group updates the adapter's selected row and the list
                // position by hand, because focus stays in the channel list. A region group starts
                // at region 0. A VIP group sends focus to the group list for a delayed load.
                groupAdapter.clearSelected(index);
                groupAdapter.setSelected(nextIndex);
                binding.groupList.setSelectedPosition(nextIndex);
                Object cellObj = groupAdapter.getItem(nextIndex);
                GroupCategory cellData = (GroupCategory) cellObj;

                if (ChannelGroupUtils.isRegionGroup(cellData.getGroup())) {
                    binding.regionView.setVisibility(View.VISIBLE);
                    binding.regionView.setSelection(0, true);
                    binding.channelView.showRegionChannels(cellData, RegionHelper.regions.get(0));
                } else if (ChannelGroupUtils.isVipGroup(cellData.getGroup())) {
                    binding.groupList.requestFocus();
                    runGroupRefresh();
                } else {
                    binding.regionView.setVisibility(View.GONE);
                    binding.channelView.showChannels(cellData, 1);
                }
                return true;
            } else if (binding.programView.hasFocus()) {
                scrollProgram(false);
                return true;
            }
            return false;
        } else if (direction == 1) {
            // UP from the first group goes to the settings button.
            if (binding.groupList.hasFocus() && binding.groupList.getSelectedPosition() == 0) {
                binding.settingButton.requestFocus();
                return true;
            } else if (binding.channelView.hasFocus()) {
                if (binding.channelView.isScrolling()) {
                    return true;
                }
                // In a region group UP first tries the previous region and, when that works,
                // reloads the region's channels. Otherwise it moves to the previous group the same
                // way DOWN does, and on the first group it does nothing.
                int index = binding.groupList.getSelectedPosition();
                GroupCategory curObj = (GroupCategory) groupAdapter.getItem(index);
                if (!ChannelGroupUtils.isRegionGroup(curObj.getGroup()) || !binding.regionView.selectPrevious()) {
                    int nextIndex = index - 1;
                    if (nextIndex < 0) return true;

                    groupAdapter.clearSelected(index);
                    groupAdapter.setSelected(nextIndex);
                    binding.groupList.setSelectedPosition(nextIndex);
                    Object nextObj = groupAdapter.getItem(nextIndex);
                    GroupCategory nextData = (GroupCategory) nextObj;
                    if (ChannelGroupUtils.isRegionGroup(nextData.getGroup())) {
                        binding.regionView.setVisibility(View.VISIBLE);
                        binding.regionView.setSelection(0, true);
                        binding.channelView.showRegionChannels(nextData, RegionHelper.regions.get(0));
                    } else if (ChannelGroupUtils.isVipGroup(nextData.getGroup())) {
                        binding.groupList.requestFocus();
                        runGroupRefresh();
                    } else {
                        binding.regionView.setVisibility(View.GONE);
                        binding.channelView.showChannels(nextData, -1);
                    }
                    return true;
                } else {
                    binding.channelView.reloadRegion();
                    return true;
                }
            } else if (binding.programView.hasFocus()) {
                scrollProgram(true);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Closing from the product page, personal center or login view while logged out is tracked.
     * Tracking errors are ignored. Playback is always paused before the base class handles back.
     */
    @Override
    public boolean onBackPressed() {
        try {
            if (isProductShown()
                    || (personalCenterView != null && personalCenterView.getVisibility() == View.VISIBLE)
                    || isChannelLoginShown()) {
                if (!CacheConfig.getInstance().isLoggedIn()) {
                    StatsTracker.getInstance().track("返回关闭");
                }
            }
        } catch (Exception ignored) {
        }
        PlayerControlManager.getInstance().pause();
        return super.onBackPressed();
    }
}
