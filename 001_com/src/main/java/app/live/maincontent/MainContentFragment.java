package app.live.maincontent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;

import api.live.Advertisement;
import api.live.Channel;
import api.live.ProgramOuterClass;
import api.live.Uefa;
import api.market.Product;

import com.audiovisual.live.R;
import com.norrovex.base.entity.ProRegionEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.DataUtil;
import com.quatetec.starryskylive.ui.maincontent.widget.ChannelView;
import com.quatetec.starryskylive.ui.maincontent.widget.ProductView;
import com.quatetec.starryskylive.ui.maincontent.widget.ProgramView;
import com.quatetec.starryskylive.ui.maincontent.widget.RegionView;
import com.quatetec.starryskylive.ui.widget.KKProductView;
import com.quatetec.starryskylive.ui.widget.LxChannelLoginView;
import com.quatetec.starryskylive.ui.widget.OlympicView;
import com.quatetec.starryskylive.ui.widget.ProgramQrView;
import com.quatetec.starryskylive.ui.widget.UefaView;

import app.base.common.BaseBindingFragment;
import app.common.core.ad.AdTokenStore;
import app.channel.GroupCategory;
import app.channel.ChannelGroupUtils;
import app.channel.ChannelManager;
import app.channel.ChannelUtil;
import app.live.ui.ServerClock;
import app.channel2.PlaybackTracker;
import app.member.MemberManager;
import lifecycle.ChannelHolder;
import app.local.LocalChannelStore;
import app.subject.SubjectManager;
import app.renmelix.RenmeLixManager;
import app.account.CacheConfig;
import app.live.core.stats.EventTracker;
import app.user.stats.StatsTracker;
import app.util.AdCache;
import app.util.AdManager;
import app.util.AppConfig;
import app.util.DeviceUtil;
import app.live.ui.AppRuntime;
import app.util.PlayerControlManager;
import app.util.ProgramManager;
import app.util.RegionHelper;
import app.util.ToastUtil;
import app.util.ViewUtils;
import app.live.module.databinding.MainContentBinding;
import app.leanback.listener.KeyNavigationListener;
import app.leanback.listener.ItemClickListener;
import app.leanback.listener.ItemFocusListener;
import app.live.reservation.ReservationManager;
import com.quatetec.tvsdk.plugin.PluginManager;
import tv.ui.schedule.ScheduleActionHelper;
import app.live.olympic.ui.ScheduleHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道列表主界面：分类、频道、节目单以及商城/专题面板
 */
public class MainContentFragment extends BaseBindingFragment<MainContentBinding> implements KeyNavigationListener, RegionView.SelectListener, ScheduleHolder.ScheduleListener {
    /**
     * Delayed group selection posted by refreshSelectedGroup for VIP groups. It reads the selected
     * position when it runs rather than when it was posted, so after several quick moves only the
     * group the user stopped on is selected. onRelease and showChannelInfo remove it, so a late
     * run cannot replace a channel list that was set in the meantime.
     */
    public final Runnable selectCurrentRunnable = new Runnable() {
        @Override
        public void run() {
            int position1 = binding.groupList.getSelectedPosition();
            selectGroup(position1);
        }
    };

    /**
     * 是否是第一次加载
     */
    public boolean firstLoad;

    /**
     * Adapter of the group list, created in initViews. Several methods guard against null, but
     * refreshSelectedGroup, onFragmentShow and setupInitialSelection use it directly, so they need
     * initViews to have run first.
     */
    public MainContentAdapter channelAdapter;
    /**
     * One-shot token for the product panel. setupInitialSelection sets it from the splash ad, and
     * selectGroup clears it the first time the product group opens; when it is empty, the locally
     * stored token is used instead.
     */
    public String adToken;
    /**
     * Sports panel, inflated lazily by setSportsPanel as OlympicView or UefaView according to the
     * flag passed when it is created. An existing instance is reused as is, and it is released and
     * set to null when the panel is hidden.
     */
    public UefaView sportsView;
    /**
     * Product panel for the ID_GROUP_PRODUCT group, inflated once by selectGroup and dropped by
     * releaseProductView.
     */
    public KKProductView productView;
    /**
     * Replay QR view inside qrContainer, created and destroyed only by updateProgramQr.
     */
    public ProgramQrView programQrView;
    /**
     * Login panel attached by setLoginPanel and cleared by hideLoginPanel, so each new show
     * attaches a fresh view.
     */
    public LxChannelLoginView loginView;
    /**
     * onFragmentShow registers it only while this field is null, so repeated shows do not register
     * twice; onRelease unregisters it and resets it to null.
     */
    private FavoriteRefreshReceiver favoriteReceiver;

    @Override
    public MainContentBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return MainContentBinding.inflate(inflater, container, false);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Cancels the pending group selection before the binding goes away. If the activity is
        // already gone, the receiver is only dropped; nulling it lets a later onFragmentShow
        // register a new one.
        AppRuntime.getInstance().getHandler().removeCallbacks(selectCurrentRunnable);
        Activity activity = getActivity();
        if (favoriteReceiver != null && activity != null) {
            activity.unregisterReceiver(favoriteReceiver);
        }
        favoriteReceiver = null;
    }

    private void onPinFocused(View view, Presenter.ViewHolder viewHolder, Object item, int position, boolean hasFocus) {
        // Only channel items matter here; other item types leave the login panel as it is.
        if (!(item instanceof Channel.PinDao)) {
            return;
        }
        Channel.PinDao pinDao = ((Channel.PinDao) item);
        // The panel appears while a logged-out user has focus on a channel that needs login. Every
        // other focus event, including that channel losing focus, hides it and restores the panel
        // mode.
        if (hasFocus && ChannelUtil.needsLogin(pinDao) && !CacheConfig.getInstance().isLoggedIn()) {
            setLoginPanel(true);
        } else {
            setLoginPanel(false);
        }
    }

    /**
     * 回调返回是否登陆成功
     */
    private void onLoginResult(boolean suc) {
        // After a successful login the channel panel (mode 1) returns if the group has channels,
        // and mode 0 otherwise; a failed login changes nothing.
        if (suc) {
            setPanelMode(groupFlag ? 1 : 0);
        }
    }

    /**
     * Id of the group that selectGroup applied last. Reselecting the same product or special group
     * returns early, and leaving the product group is detected by comparing against it.
     * onHiddenChanged resets it to the empty string so that the next show reapplies the group.
     */
    public String lastGroupId = "";

    /**
     * Forces the channel view to refresh when the favorites broadcast arrives, so favorites
     * changed elsewhere show up in the list.
     */
    public class FavoriteRefreshReceiver extends BroadcastReceiver {

        public FavoriteRefreshReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action, "ACTION_REFRESHFAV_LXKK")) {
                if (binding.channelView != null) {
                    binding.channelView.setForceRefresh(true);
                }
            }
        }
    }


    @Override
    public void onRefreshData(boolean fa) {
        if (!fa) {
            binding.programView.setRefresh(true);
        }
        binding.channelView.setForceRefresh(true);
        if (channelAdapter != null) {
            int currentPosition = binding.groupList.getSelectedPosition();
            GroupCategory item = (GroupCategory) channelAdapter.getItem(currentPosition);
            if (item != null && item.getGroup() != null) {
                Channel.PGroup oldGroup = item.getGroup();
                if (!TextUtils.equals(oldGroup.getGId(), "ID_GROUP_PRODUCT")) {
                    item.setGroup(ChannelManager.getInstance().findGroupById(oldGroup.getGId()));
                    binding.channelView.setCategory(item, 0);
                    binding.channelView.requestLayout();
                }

            }
            channelAdapter.setTypes(DataUtil.getTypes());
        }
        if (binding.programView.getVisibility() == View.VISIBLE) {
            binding.programView.reload();
        }
        updateLoginState();
    }

    @Override
    public void refreshChannelGroups() {
        Context ctx = getContext();
        // Favorites come from LocalChannelStore. When there is at least one, the last adapter
        // item, which this code treats as the favorites group, is selected. Example: with six
        // groups and two favorites, position 5 is selected; with no favorites the selection stays
        // where it is.
        List<Channel.PinDao> favoritePins = LocalChannelStore.getInstance(ctx).getChannels();
        if (channelAdapter != null) {
            channelAdapter.setFavorites(favoritePins);

            if (favoritePins != null && !favoritePins.isEmpty()) {
                int favPosition = channelAdapter.getItemCount() - 1;
                binding.groupList.setSelectedPosition(favPosition);
            }
        }
    }

    @Override
    public void requestDefaultFocus() {
        // The sports panel takes default focus when it is visible; otherwise focus goes to the
        // group list.
        if (isSportsPanelShown()) {
            sportsView.focusContent();
            return;
        }
        binding.groupList.requestFocus();
    }


    @Override
    public void onChannelInfoUpdated(GroupCategory group, ProRegionEntity pgroup) {
        showChannelInfo(group, pgroup);
    }

    public final void showChannelInfo(GroupCategory group, ProRegionEntity pgroup) {
        // Called when a region is picked. The channel list switches to that region, and any
        // pending delayed group selection is cancelled so it cannot overwrite the region's
        // channels.
        binding.channelView.setRegionCategory(group, pgroup);
        AppRuntime.getInstance().getHandler().removeCallbacks(selectCurrentRunnable);
    }

    public final void refreshSelectedGroup() {
        // Any earlier pending selection is cancelled first. VIP groups are selected 200 ms later
        // through selectCurrentRunnable, so scrolling over them does not switch content and stop
        // playback at every step; other groups are selected at once. A position at or past the
        // item count skips the VIP check and goes straight to selectGroup.
        Handler handler = AppRuntime.getInstance().getHandler();
        handler.removeCallbacks(selectCurrentRunnable);
        int position = binding.groupList.getSelectedPosition();
        if (position < channelAdapter.getItemCount() && ChannelGroupUtils.isVipGroup(((GroupCategory) channelAdapter.getItem(position)).getGroup())) {
            handler.postDelayed(selectCurrentRunnable, 200L);
        } else {
            selectGroup(position);
        }
    }

    public final void selectGroup(int position) {
        try {
            // Applies the group at position to the whole screen. A null item resets to the default
            // background with nothing shown. The product group opens the product panel, special
            // and Olympic groups open the sports panel with a cover background, and every other
            // group shows the channel list, with the region picker for ID_GROUP_alllocal.
            // Exceptions raised while switching are caught and the method returns.
            GroupCategory item = (GroupCategory) channelAdapter.getItem(position);
            if (item == null) {
                ViewUtils.loadBackground(getContext(), R.drawable.bg_maincontent, binding.background);
                releaseProductView();
                setChannelVisible(false);
                setPanelMode(0);
                return;
            }
            // groupFlag is cleared for the new group. The channel view's empty listener sets it
            // again once channels load, and setLoginPanel and onLoginResult read it to choose mode
            // 1 or 0.
            groupFlag = false;
            hideLoginPanel();

            Channel.PGroup group = item.getGroup();
            // Stops or resumes playback according to whether the new group is a VIP group.
            updateLoginState();

            if (TextUtils.equals(group.getGId(), "ID_GROUP_PRODUCT")) {
                // Reselecting the product group does nothing, so the panel is not rebound and the
                // ad token is not used again.
                if (TextUtils.equals(lastGroupId, group.getGId())) {
                    return;
                }
                lastGroupId = group.getGId();
                // The splash ad token is used once: it is copied and cleared here, so later
                // openings of the product group fall back to the local token.
                String adCode = adToken;
                adToken = "";
                //没有启动广告时使用本地广告
                String mineAd = AdTokenStore.getInstance().getLocalToken();
                if (TextUtils.isEmpty(adCode)) {
                    adCode = mineAd;
                }
                binding.regionView.setVisibility(View.GONE);
                binding.channelView.setForceRefresh(true);

                Product.MemberPage memberPage = MemberManager.getInstance().getMemberPage();
                String bg = memberPage == null ? null : memberPage.getBgImg();
                // Product layout mode 1, with the member page image as background when one exists
                // and the overlap drawable as resource.
                setBackground(true, false, bg, R.drawable.bg_maincontent_channeladv_overlap, false);
                // Clears the splash code that setupInitialSelection set when the splash ad chose
                // this group.
                AdManager.getInstance().clearSplashCode();
                setChannelVisible(false);
                setPanelMode(0);
                setSportsPanel(false, false);
                // Inflated once and reused while the product group stays selected;
                // releaseProductView drops it when another group is chosen.
                if (productView == null) {
                    productView = ViewUtils.inflate(KKProductView.class, binding.panelContainer);
                }
                ProductView view = productView;
                if (view != null) {
                    view.setOverStep(this);
                    productView.bind(getChildFragmentManager(), adCode);
                }
            } else {
                releaseProductView();
                // Special and Olympic groups both go to the sports panel; every other group is a
                // channel group.
                boolean isSubject = ChannelGroupUtils.isSpecialGroup(group);
                boolean isOlympic = ChannelGroupUtils.isOlympicGroup(group);

                if (!isSubject && !isOlympic) {
                    // An empty url gives layout mode 0, with the default background and the
                    // sidebar drawable.
                    setBackground(false, false, "", 0, true);

                    // Counts a logged-out user leaving the product group for a channel group.
                    if (TextUtils.equals(lastGroupId, "ID_GROUP_PRODUCT") && !CacheConfig.getInstance().isLoggedIn()) {
                        StatsTracker.getInstance().track("切换分类");
                    }
                    setSportsPanel(false, false);
                    lastGroupId = group.getGId();
                    setChannelVisible(true);
                    // The local group lists channels by region. The region picker is shown, and
                    // the panel stays in mode 0 until a region is confirmed.
                    if (item.getGroup().getGId().equals("ID_GROUP_alllocal")) {
                        binding.regionView.setVisibility(View.VISIBLE);
                        setPanelMode(0);
                        int position1 = 0;
                        Channel.PinDao chann = channelHolder == null ? null : channelHolder.getCurrentChannel();
                        String area1 = chann == null ? null : chann.getArea();
                        // Only the first load after setupInitialSelection starts at the region of
                        // the playing channel, found through RegionHelper.indexOf; later
                        // selections start at region 0. Example: if the playing channel's area is
                        // at index 3, the first load opens region 3, and the next time this group
                        // is chosen it opens region 0.
                        if (firstLoad) {
                            position1 = RegionHelper.indexOf(area1);
                        }
                        binding.regionView.selectRegion(position1, firstLoad);
                        if (channelAdapter != null) {
                            binding.regionView.bindCategory((GroupCategory) channelAdapter.getItem(position), 0);
                            ProRegionEntity item1 = RegionHelper.getRegion(position1);
                            binding.channelView.setRegionCategory((GroupCategory) channelAdapter.getItem(position), item1);
                        }
                    } else {
                        binding.regionView.setVisibility(View.GONE);
                        // Mode 1 shows the channel panel for ordinary groups.
                        setPanelMode(1);
                        if (channelAdapter != null) {
                            binding.channelView.setCategory((GroupCategory) channelAdapter.getItem(position), 0);
                        }
                    }
                    // firstLoad is cleared only after a channel group. A special or product group
                    // chosen first leaves it set for the next channel group.
                    firstLoad = false;
                    binding.background.requestLayout();
                } else {

                    // Reselecting the same special group returns early, which avoids reloading the
                    // cover and rebuilding the sports panel.
                    if (TextUtils.equals(lastGroupId, group.getGId())) {
                        return;
                    }
                    String cover;
                    int resId = R.drawable.bg_maincontent_special;

                    if (isOlympic) {
                        cover = SubjectManager.getInstance().getOlympicSubject().getIcon();
                    } else {
                        cover = SubjectManager.getInstance().coverUrl;
                    }
                    lastGroupId = group.getGId();
                    binding.regionView.setVisibility(View.GONE);
                    binding.channelView.setForceRefresh(true);
                    // focusRefresh true gives layout mode -1; the cover url is loaded with the
                    // special drawable as resource.
                    setBackground(false, true, cover, resId, true);
                    setChannelVisible(false);

                    setPanelMode(0);
                    // The flag decides between OlympicView and UefaView only when no sports view
                    // exists yet.
                    setSportsPanel(true, isOlympic);
                }
            }
        } catch (Exception e2) {

        }
    }

    /**
     * 日期列表获得焦点并停留后加载节目单
     */
    public final Runnable focusCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 200 ms after the date selection changes and loads programs only if the date
            // column still has focus and is visible. Fast scrolling through dates therefore loads
            // once, where the user stops, and moving away from the column cancels the load.
            if (binding.dateView.hasFocus() && binding.dateView.getVisibility() == View.VISIBLE) {
                updateLoginState();
                loadPrograms(0);
            }
        }
    };

    /**
     * Last layout mode applied by setBackground: 1 product, -1 special, 0 ordinary. The start
     * value -2 is never produced there, so the first call always applies; onHiddenChanged restores
     * it.
     */
    public int lastLayoutMode = -2;

    public final void setBackground(boolean isProduct, boolean focusRefresh, String url, int resId, boolean isSubject) {
        int layoutMode;
        // Only the mode is compared, not the url. Two calls in a row with focusRefresh true both
        // give -1, so the second one returns before loading its url.
        if (isProduct) {
            layoutMode = 1;
        } else {
            layoutMode = focusRefresh ? -1 : 0;
        }
        if (lastLayoutMode == layoutMode) {
            return;
        }
        lastLayoutMode = layoutMode;

        // A non-empty url is loaded with resId passed along, and the sidebar background is
        // removed. An empty or null url uses the default background and the sidebar's own
        // drawable.
        if (!TextUtils.isEmpty(url)) {
            ViewUtils.loadBackgroundUrl(getContext(), url, resId, binding.background);
            binding.sidebar.setBackgroundResource(0);
        } else {
            int defaultResId = R.drawable.bg_maincontent;
            ViewUtils.loadBackground(getContext(), defaultResId, binding.background);
            binding.sidebar.setBackgroundResource(R.drawable.bg_maincontent_channel90kklive);
        }
    }


    /**
     * Showing inflates the sports view if needed, puts it alone in panelContainer at full size and
     * calls show. Hiding releases it and sets it to null, so the next show inflates a new one.
     */
    public final void setSportsPanel(boolean show, boolean isOlymPic) {
        if (show) {
            if (sportsView == null) {
                sportsView = ViewUtils.inflate(isOlymPic ? OlympicView.class : UefaView.class, binding.panelContainer);
                if (sportsView != null) {
                    sportsView.setOverStep(this);
                    sportsView.setSpecialKeyCall(this);
                }
            }
            binding.panelContainer.setVisibility(View.VISIBLE);
            // Clearing the container first leaves the sports view as its only child, and lets an
            // instance that is already attached there be added again.
            binding.panelContainer.removeAllViews();
            binding.panelContainer.addView(sportsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            sportsView.show();
        } else {
            if (sportsView != null) {
                sportsView.release();
                sportsView = null;
            }
        }
    }

    public final boolean isSportsPanelShown() {
        return sportsView != null && sportsView.getVisibility() == View.VISIBLE;
    }

    public final boolean isProductPanelShown() {
        return productView != null && productView.getVisibility() == View.VISIBLE;
    }

    public final void setChannelVisible(boolean show) {
        // emptyFlag picks which of the two views appears, and show false hides both. Example:
        // emptyFlag true and show true shows only the empty view; emptyFlag false and show true
        // shows only the channel list.
        ViewUtils.setVisibility(binding.channelView, !emptyFlag && show ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(binding.emptyView, emptyFlag && show ? View.VISIBLE : View.GONE);
    }


    /**
     * Called by the child views when a key would move focus past their edge; returning true
     * consumes the key. keyCode 0 moves focus one column toward the groups and 2 one column away
     * from them. From the channel list, 3 and 1 step to the next or previous group; from the
     * program list, they step to the next or previous date.
     */
    @Override
    public boolean onKeyNavigate(View view, Presenter.ViewHolder holder, int keyCode) {
        // Every key recomputes whether playback should run for the selected group.
        updateLoginState();
        if (keyCode == 0) {
            if (binding.channelView.hasFocus()) {
                if (binding.regionView.getVisibility() == View.VISIBLE) {
                    binding.regionView.requestFocus();
                } else {
                    binding.groupList.requestFocus();
                    // Lets the channel view update its selection display now that focus has left
                    // it.
                    binding.channelView.notifySelectionChanged();
                }
                return true;
            }
            //商城界面
            if (productView != null && productView.canLeave()) {
                // The product view decides whether focus may leave it; this check runs even when
                // the product panel is not visible.
                binding.groupList.requestFocus();
                return true;
            }
            if (isSportsPanelShown() && sportsView.hasFocus()) {
                binding.groupList.requestFocus();
                return true;
            }

            if (binding.dateView.hasFocus()) {
                // Leaving the date column cancels the pending program load, restores the channel
                // panel in mode 1, hides the QR view and resizes the sidebar.
                AppRuntime.getInstance().getHandler().removeCallbacks(focusCheckRunnable);
                setChannelVisible(true);
                binding.channelView.requestFocus();
                updateProgramQr(true, false);
                setPanelMode(1);
                animateSidebarWidth(200L);
                return true;
            }

            //节目列表返回日期列表
            if (binding.programView.hasFocus()) {
                // From the program list, focus goes back to the dates and the QR view is hidden.
                binding.dateView.requestFocus();
                updateProgramQr(true, false);
                return true;
            }

        } else if (keyCode == 2) {
            if (binding.groupList.hasFocus()) {
                // In region mode the region picker comes next. focusItemAt is posted so it runs
                // after the focus change has been handled.
                if (binding.regionView.getVisibility() == View.VISIBLE) {
                    binding.regionView.requestFocus();
                    binding.groupList.post(new Runnable() {
                        @Override
                        public void run() {
                            channelAdapter.focusItemAt(binding.groupList.getSelectedPosition());
                        }
                    });
                    return true;
                }
                //商城界面
                if (isProductPanelShown()) {
                    // Product and sports panels take focus ahead of the channel list when they are
                    // shown.
                    productView.requestContentFocus();
                    return true;
                }
                //体育界面
                if (isSportsPanelShown()) {
                    sportsView.focusContent();
                    return true;
                }

                //在空内容是不能切花焦点
                if (binding.channelView.getChildCount() > 0 && binding.emptyView.getVisibility() != View.VISIBLE) {
                    // Focus moves to the channels only when the list has children and no empty
                    // view is shown; a VIP group keeps focus on the group list.
                    try {
                        Object object = channelAdapter.getItem(binding.groupList.getSelectedPosition());
                        if (object instanceof GroupCategory) {
                            GroupCategory data = (GroupCategory) object;
                            if (ChannelGroupUtils.isVipGroup(data.getGroup())) {
                                return true;
                            }
                        }
                    } catch (Exception e) {

                    }
                    if (binding.channelView.getChildCount() <= 0 || binding.emptyView.getVisibility() == View.VISIBLE) {
                        return true;
                    }

                    // The channel list takes focus, the sidebar animates to its new width, and the
                    // group item is refocused after the focus change.
                    binding.channelView.requestFocus();
                    animateSidebarWidth(200L);
                    binding.groupList.post(new Runnable() {
                        @Override
                        public void run() {
                            channelAdapter.focusItemAt(binding.groupList.getSelectedPosition());
                        }
                    });
                    return true;
                }
                // The key is consumed even when there is nowhere to go, so focus cannot leave the
                // group list this way.
                return true;
            } else if (binding.channelView.hasFocus()) {
                // Region mode and a shown login panel both block the move from channels to dates.
                if (binding.regionView.getVisibility() == View.VISIBLE) {
                    return true;
                }
                if (isLoginPanelShown()) {
                    return true;
                }
                // The program list is emptied before mode 2, so the previous channel's programs
                // are not shown while the new ones load.
                binding.programView.setPrograms(new ArrayList<>(), 0);
                setPanelMode(2);
                binding.dateView.requestFocus();

                binding.channelView.notifySelectionChanged();

                //重置初始位置
                if (!ChannelUtil.isSameChannel(binding.channelView.getSelectChannel(), ChannelHolder.playingChannel)) {
                    // The date column starts at time 0, unless the selected channel is the one
                    // playing; then it starts at the player's shift time.
                    binding.dateView.setTime(0L);
                } else {
                    binding.dateView.setTime(channelHolder != null ? channelHolder.getShiftTime() : 0L);
                }

                // Programs are loaded right away, so the delayed load posted by the date selection
                // listener is cancelled.
                AppRuntime.getInstance().getHandler().removeCallbacks(focusCheckRunnable);
                loadPrograms(0);
                animateSidebarWidth(200L);
                return true;
            } else if (binding.dateView.hasFocus() && binding.programView.getVisibility() == View.VISIBLE) {
                Channel.PinDao pinDao = binding.channelView.getSelectChannel();
                // focusProgram gets the selected channel's pid, or "x" when no channel is
                // selected. Focus moves to the program list, and the date selection is kept, only
                // if that call succeeded.
                String pid = pinDao == null ? "x" : pinDao.getPid();
                boolean suc = binding.programView.focusProgram(pid);
                if (suc) {
                    binding.programView.requestFocus();
                    binding.dateView.keepSelection();
                }
                return true;
            }
        } else if (keyCode == 3) {
            if (binding.channelView.hasFocus()) {
                // The key is ignored while the channel list scrolls, so group changes cannot pile
                // up during a scroll.
                if (binding.channelView.isScrolling()) {
                    return true;
                }
                int position = binding.groupList.getSelectedPosition();
                //已是最后一个了，返回
                int nextPosition = position + 1;
                // At the last group there is nothing to move to. Example: with 5 groups and
                // position 4, nextPosition is 5, which is not below 5, so the key is only
                // consumed.
                if (nextPosition >= channelAdapter.getItemCount()) {
                    return true;
                }
                // The old group item is refreshed, and focus and selection move to the next one.
                // The selection listener does not react here because the group list has no focus,
                // so the new group is applied below.
                channelAdapter.refreshItemAt(position);
                channelAdapter.focusItemAt(nextPosition);
                binding.groupList.setSelectedPosition(nextPosition);

                GroupCategory item = (GroupCategory) channelAdapter.getItem(nextPosition);
                // Region groups open at region 0. VIP groups hand focus to the group list and go
                // through refreshSelectedGroup. Other groups load into the channel list with
                // direction 1.
                if (ChannelGroupUtils.isRegionGroup(item.getGroup())) {
                    //地区模式
                    binding.regionView.setVisibility(View.VISIBLE);
                    binding.regionView.selectRegion(0, true);
                    binding.channelView.setRegionCategory(item, RegionHelper.regions.get(0));
                } else if (ChannelGroupUtils.isVipGroup(item.getGroup())) {
                    binding.groupList.requestFocus();
                    refreshSelectedGroup();
                } else {
                    binding.regionView.setVisibility(View.GONE);
                    binding.channelView.setCategory(item, 1);
                }
                return true;
            } else if (binding.programView.hasFocus()) {
                // From the program list this key moves to the next date, not to another channel.
                moveChannelSelection(false);
                return true;
            }

        } else if (keyCode == 1) {
            if (binding.channelView.hasFocus()) {
                if (binding.channelView.isScrolling()) {
                    return true;
                }
                int position = binding.groupList.getSelectedPosition();
                //已是第一个了，返回
                if (position - 1 < 0) {
                    // At position 0 there is no previous group, so the key is only consumed.
                    return true;
                }
                // Mirror of the forward case; the previous group loads with direction -1.
                channelAdapter.refreshItemAt(position);
                channelAdapter.focusItemAt(position - 1);
                binding.groupList.setSelectedPosition(position - 1);

                GroupCategory item = (GroupCategory) channelAdapter.getItem(position - 1);
                if (ChannelGroupUtils.isRegionGroup(item.getGroup())) {
                    //地区模式
                    binding.regionView.setVisibility(View.VISIBLE);
                    binding.regionView.selectRegion(0, true);
                    binding.channelView.setRegionCategory(item, RegionHelper.regions.get(0));
                } else if (ChannelGroupUtils.isVipGroup(item.getGroup())) {
                    binding.groupList.requestFocus();
                    refreshSelectedGroup();
                } else {
                    binding.regionView.setVisibility(View.GONE);
                    binding.channelView.setCategory(item, -1);
                }
                return true;
            } else if (binding.programView.hasFocus()) {
                // From the program list this key moves to the previous date.
                moveChannelSelection(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the date selection one step, where up means the previous date, and loads that date's
     * programs at once with -1 or 1 as direction. It stops at the ends: position 0 going up, or
     * the last date going down. Example: with 7 dates at position 6, moving down returns; at
     * position 2, moving up selects 1 and loads with -1.
     */
    public final void moveChannelSelection(boolean up) {
        int position = binding.dateView.getSelectedPosition();

        if (up && position == 0) {
            return;
        }
        if (!up && binding.dateView.getAdapter() != null && position >= binding.dateView.getAdapter().getItemCount() - 1) {
            return;
        }
        int offset = up ? -1 : 1;

        int nextPosition = position + offset;
        binding.dateView.selectPosition(nextPosition);
        Handler handler = AppRuntime.getInstance().getHandler();
        // The delayed load triggered by the selection change is cancelled, because loadPrograms
        // runs here directly.
        handler.removeCallbacks(focusCheckRunnable);

        loadPrograms(up ? -1 : 1);
    }

    /**
     * 加载当前选中频道的节目单
     *
     * @param direction 日期切换方向
     */
    public final void loadPrograms(int direction) {
        // Nothing loads unless the date column is showing.
        if (binding.dateView.getVisibility() != View.VISIBLE) {
            return;
        }
        Channel.PinDao pin = binding.channelView.getSelectChannel();
        Channel.PinDao playing = channelHolder == null ? null : channelHolder.getCurrentChannel();
        long shiftTime = channelHolder == null ? 0L : channelHolder.getShiftTime();
        // For the channel that is playing, the program view gets the player's shift time; other
        // channels get 0.
        long time = ChannelUtil.isSameChannel(pin, playing) ? shiftTime : 0L;
        binding.programView.setChannel(pin, time, direction);
        // Channels without a program guide skip the request and show mode 4 with an empty list.
        if (ChannelUtil.hasNoProgram(pin)) {
            binding.programView.setPrograms(new ArrayList<>(), direction);
            setPanelMode(4);
            return;
        }
        // Date and position are captured now. The callback compares the position so it can drop
        // results for a date the user has moved away from.
        long date = binding.dateView.getTime();
        int datePosition = binding.dateView.getSelectedPosition();
        ProgramManager.getInstance().loadPrograms(pin, date, new ProgramManager.ProgramCallback() {
            @Override
            public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                // The result arrives later; if the user has left the date column or chosen another
                // date by then, it is dropped.
                if (binding.dateView.getVisibility() != View.VISIBLE || datePosition != binding.dateView.getSelectedPosition()) {
                    return;
                }
                // A missing or empty program list is passed on as null and shown as mode 4; a
                // non-empty list is shown as mode 2.
                List<ProgramOuterClass.Program> list = null;
                if (programs != null && programs.getProgramsList() != null && !programs.getProgramsList().isEmpty()) {
                    list = programs.getProgramsList();
                }
                binding.programView.setLastChannelId(pin.getPid());
                binding.programView.setPrograms(list, direction);
                if (list != null && !list.isEmpty()) {
                    setPanelMode(2);
                    return;
                }
                setPanelMode(4);
            }
        });
    }

    public final boolean isLoginPanelShown() {
        return loginView != null && loginView.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示或隐藏登录面板
     *
     * @param show 是否显示
     */
    public final void setLoginPanel(boolean show) {
        // Showing switches to mode 0, attaches the login view once, displays it, stops playback
        // and sets the callback; if attaching fails, nothing else happens. Hiding updates playback
        // if the panel was visible, dismisses it, and restores mode 1 or 0 from groupFlag.
        if (show) {
            setPanelMode(0);
            if (loginView == null) {
                loginView = LxChannelLoginView.attach(binding.loginContainer);
            }
            if (loginView == null) {
                return;
            }
            loginView.display();
            //停止视频播放
            PlayerControlManager.getInstance().stop();
            // The callback is set on each show and passes the result to onLoginResult.
            loginView.setCommonResultCallBack(suc -> {
                onLoginResult(suc);
            });

        } else {
            if (loginView != null) {
                if (loginView.getVisibility() == View.VISIBLE) {
                    updateLoginState();
                }
                hideLoginPanel();
            }
            setPanelMode(groupFlag ? 1 : 0);
        }
    }

    public final void hideLoginPanel() {
        if (loginView != null) {
            loginView.dismiss();
            // Nulling the view makes the next setLoginPanel(true) attach a new one; the container
            // is hidden even when no view existed.
            loginView = null;
        }
        binding.loginContainer.setVisibility(View.GONE);
    }

    public final void updateLoginState() {
        // Playback is stopped while a VIP group is selected and resumed for any other group.
        if (channelAdapter != null && ChannelGroupUtils.isVipGroup(channelAdapter.getGroupAt(binding.groupList.getSelectedPosition()))) {
            PlayerControlManager.getInstance().stop();
        } else {
            PlayerControlManager.getInstance().resume();
        }
    }


    /**
     * 0 默认，1 频道，2 节目单，3 节目单和二维码，4 无节目单
     */
    public final void setPanelMode(int mode) {
        //应用模式到节目相关视图
        ViewUtils.setVisibility(binding.channelPanel, mode == 1 ? View.VISIBLE : View.GONE);

        // Each mode maps to one set of visible views, and any value other than 1 to 4 hides all
        // five, as 0 does. Example: mode 3 shows the dates, programs and QR container and hides
        // the channel panel and no-live view; mode 4 shows only the dates and the no-live view.
        boolean visible = mode == 2 || mode == 3 || mode == 4;
        ViewUtils.setVisibility(binding.dateView, visible ? View.VISIBLE : View.GONE);
        visible = (mode == 2 || mode == 3);
        ViewUtils.setVisibility(binding.programView, visible ? View.VISIBLE : View.GONE);
        visible = mode == 3;
        ViewUtils.setVisibility(binding.qrContainer, visible ? View.VISIBLE : View.GONE);
        visible = mode == 4;
        ViewUtils.setVisibility(binding.noLiveView, visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViews() {
        // Registers with PlayerControlManager, computes the two sidebar widths scaled from 240 and
        // 60, and wires the group list, channel, date and program views to this fragment.
        PlayerControlManager.getInstance().register(this);

        //副布局宽高赋值
        expandedWidth = ScaleSizeUtil.getInstance().scaleWidth(240);
        collapsedWidth = ScaleSizeUtil.getInstance().scaleWidth(60);
        
        channelAdapter = new MainContentAdapter();
        channelAdapter.setCallback(this);

        binding.groupList.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                // Selection changes count only while the group list has focus. Positions set from
                // code while focus is elsewhere, as in the group stepping in onKeyNavigate, are
                // therefore not applied twice.
                if (binding.groupList.hasFocus()) {
                    refreshSelectedGroup();
                }
            }
        });
        binding.groupList.setAdapter(channelAdapter);
        binding.channelView.initView();
        binding.regionView.setSelectListener(this);
        binding.regionView.setup();
        binding.channelView.setEmptyListener(new ChannelView.EmptyListener() {
            @Override
            public void onEmpty(boolean isEmpty) {
                // groupFlag is true only for a non-empty list outside region mode. emptyFlag is
                // stored before the focus check, so setChannelVisible uses it even when the rest
                // of this method is skipped.
                groupFlag = !isEmpty && binding.regionView.getVisibility() != View.VISIBLE;
                boolean has = binding.channelView.hasFocus() || binding.groupList.hasFocus();
                emptyFlag = isEmpty;
                // The rest runs only when focus is in the channel list or the group list.
                if (!has) {
                    return;
                }

                setChannelVisible(true);
                boolean isFavorite = false;
                try {
                    GroupCategory item = (GroupCategory) channelAdapter.getItem(binding.groupList.getSelectedPosition());
                    isFavorite = ChannelGroupUtils.isFavoriteGroup(item.getGroup());
                } catch (Exception e) {

                }
                // The favorites group gets its own hint text; if the group lookup throws, the
                // generic text is used.
                binding.emptyText.setText(isFavorite ? "暂无收藏\n选中频道长按【OK】键收藏" : "没有找到频道~");
                if (isEmpty) {
                    // For an empty favorites group, focus rests on the empty view first and moves
                    // to the group list 100 ms later; other empty groups move focus back at once.
                    // Either way the sidebar animates if it is not already at expandedWidth.
                    if (isFavorite) {
                        binding.emptyView.requestFocus();
                        AppRuntime.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                binding.groupList.requestFocus();
                                if (binding.sidebar.getWidth() != expandedWidth) {
                                    animateSidebarWidth(200);
                                }
                            }
                        }, 100L);
                    } else {
                        binding.groupList.requestFocus();
                        if (binding.sidebar.getWidth() != expandedWidth) {
                            animateSidebarWidth(200);
                        }
                    }
                }
            }
        });

        //支持点击事件
        binding.channelView.setClickedListener(new ItemClickListener() {
            @Override
            public void onItemClicked(View itemView, int position, Presenter.ViewHolder viewHolder, Object item) {
                // Clicking a channel is handled the same way as the back key.
                onBackPressed();
            }
        });
        binding.channelView.setOverStep(this);
        // Channel focus changes drive the login panel through onPinFocused.
        binding.channelView.setFocusedListener(createFocusListener());

        binding.dateView.setOverStep(this);


        binding.programView.setOverStep(this);
        binding.programView.setItemClick(new ItemClickListener() {
            @Override
            public void onItemClicked(View itemView, int position, Presenter.ViewHolder viewHolder, Object item) {
                // A program click needs a program and a channel with a pid; the channel shown by
                // the program view is preferred over the one selected in the channel list.
                ProgramOuterClass.Program program = binding.programView.getProgram();
                if (program == null) {
                    return;
                }
                Channel.PinDao pin = binding.programView.getShowChannel();
                if (pin == null) {
                    pin = binding.channelView.getSelectChannel();
                }
                if (pin == null || TextUtils.isEmpty(pin.getPid())) {
                    return;
                }
                updateLoginState();
                //预约相关
                long now = ServerClock.getInstance().currentTimeMillis();
                // start is in seconds and is multiplied by 1000 to compare with the server clock
                // in milliseconds; for example, start 100 is compared as 100000. A program that
                // has not started yet toggles its reservation instead of playing.
                if (program.getStart() * 1000L > now) {
                    boolean suc = ReservationManager.getInstance().toggleReservation(pin.getPid(), pin.getBuildId(), program);
                    ToastUtil.show(getContext(), suc ? "预约成功~" : "已取消预约~");
                    binding.programView.notifyReserveChanged();
                    return;
                }
                if (channelHolder == null) {
                    return;
                }
                // The selected group is passed to the player as the parent group.
                Channel.PGroup parent = channelAdapter.getGroupAt(binding.groupList.getSelectedPosition());
                if (ProgramManager.isLive(program)) {
                    PlaybackTracker.switchChannel("节目单-直播");
                    channelHolder.playLive(pin, parent);
                } else {
                    // Replay needs the plugin to support the channel.
                    if (!PluginManager.isSupportTs(pin.getPid())) {
                        ToastUtil.show(getContext(), "当前节目不支持回看");
                        return;
                    }

                    int status = ProgramManager.getInstance().getReplayStatus(program, pin.getPid());
                    // Inside the VIP check the channel is known not to be free, so vipError there
                    // reduces to status == 1; needLogin is true for any negative status.
                    boolean vipError = status == 1 || (status < 0 && ChannelUtil.isFree(pin));
                    boolean needLogin = status < 0;

                    boolean isFree = ChannelUtil.isFree(pin);
                    // With VIP enabled, a non-VIP user on a non-free channel with status 1 can
                    // replay only when RenmeLixManager allows it. Otherwise a toast is shown and
                    // the QR view gets the program time.
                    if (AppConfig.getInstance().vipOpen && !CacheConfig.getInstance().isVip() && !isFree && vipError) {
                        boolean canPlay = false;
                        if (status == 1) {
                            canPlay = RenmeLixManager.getInstance().isPlayAllowed(pin.getPid(), parent.getGId());
                        }
                        if (!canPlay) {
                            ToastUtil.show(getContext(), "会员专属回看");
                            if (programQrView != null) {
                                programQrView.setProgramTime(program.getStart());
                            }
                            return;
                        }
                    }
                    // Logged-out users are stopped for a negative status, or for status 1 when VIP
                    // is off. Example: vipOpen false, loginOpen true, logged out, status 1: the
                    // VIP check is skipped and this one shows the login toast.
                    if (AppConfig.getInstance().loginOpen && !CacheConfig.getInstance().isLoggedIn() && !isFree && (needLogin || status == 1)) {
                        if (needLogin || (status == 1 && !AppConfig.getInstance().vipOpen)) {
                            ToastUtil.show(getContext(), "登录可回看");
                            if (programQrView != null) {
                                programQrView.setProgramTime(program.getStart());
                            }
                            return;
                        }
                    }

                    EventTracker.getInstance().setSource("频道列表");//回看
                    // A replay of a program whose end is still ahead is tracked under a different
                    // label from one that has ended. Playback starts at the program start, in
                    // milliseconds.
                    PlaybackTracker.switchChannel(program.getEnd() * 1000L > ServerClock.getInstance().currentTimeMillis() ? "节目单-抢先看" : "节目单-回看");
                    long currentTime = program.getStart() * 1000L;
                    channelHolder.playBack(pin, parent, currentTime);
                }
                // After any started playback, the program list is marked for refresh and the
                // fragment closes through onBackPressed.
                binding.programView.setRefresh(true);
                onBackPressed();
            }
        });
        binding.programView.setFocusCall(new ProgramView.FocusCallback() {
            @Override
            public void onProgramFocused(ProgramOuterClass.Program data) {
                // Decides whether the QR view shows for the focused program. It is hidden when
                // there is no program, no channel pid, a free channel or no replay support.
                if (data == null) {
                    updateProgramQr(true, false);
                    return;
                }
                Channel.PinDao pin = binding.programView.getShowChannel();
                if (pin == null) {
                    pin = binding.channelView.getSelectChannel();
                }
                if (pin == null || TextUtils.isEmpty(pin.getPid())) {
                    updateProgramQr(true, false);
                    return;
                }
                boolean freeFalg = ChannelUtil.isFree(pin);
                if (freeFalg || !PluginManager.isSupportTs(pin.getPid())) {
                    updateProgramQr(true, false);
                    return;
                }
                int status = ProgramManager.getInstance().getReplayStatus(data, pin.getPid());
                // vipFlag is true for a positive status, except status 1 when VIP is off. Example:
                // status 2 hides the QR view. Status 1 with vipOpen true and a non-VIP user shows
                // the QR code. Status 0 or -1 shows the container without the code for a
                // logged-out user and hides it for a logged-in one.
                boolean vipFlag = status > 0 && (status != 1 || AppConfig.getInstance().vipOpen);
                if (!vipFlag) {
                    updateProgramQr(CacheConfig.getInstance().isLoggedIn(), ChannelUtil.isFree(pin));
                    return;
                }
                if (status == 1 && !CacheConfig.getInstance().isVip()) {
                    updateProgramQr(false, true);
                } else {
                    updateProgramQr(true, false);
                }
            }
        });

        binding.dateView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                // Each date change restarts a 200 ms timer for focusCheckRunnable, so programs
                // load only once the selection rests.
                Handler handler = AppRuntime.getInstance().getHandler();
                handler.removeCallbacks(focusCheckRunnable);
                handler.postDelayed(focusCheckRunnable, 200L);
            }
        });


    }


    /**
     * Sidebar widths in pixels, scaled in initViews. They stay 0 until then, and
     * setupInitialSelection sets the width only when expandedWidth is positive.
     */
    public int collapsedWidth = 0;
    public int expandedWidth = 0;
    /**
     * Running width animation, kept so that a new call can cancel it.
     */
    private ValueAnimator sidebarAnimator;

    /**
     * 统一侧边栏宽度的调整动画
     *
     * @param duration 动画时长 (ms)
     * @return true 表示发生了动画, false 表示无需调整
     */
    public final boolean animateSidebarWidth(long duration) {
        // The sidebar expands when the channel list with its panel, the region picker, the login
        // panel, the product panel or the sports panel is visible, and collapses otherwise. If it
        // already has that width, nothing changes and false is returned.
        boolean channelVisible = binding.channelView.getVisibility() == View.VISIBLE && binding.channelPanel.getVisibility() == View.VISIBLE;
        boolean isTarget = channelVisible || binding.regionView.getVisibility() == View.VISIBLE
                || isLoginPanelShown() || isProductPanelShown() || isSportsPanelShown();

        int targetWidth = isTarget ? expandedWidth : collapsedWidth;
        if (targetWidth == binding.sidebar.getWidth()) {
            return false;
        }
        // The group list and the collapsed view swap at once, before the width starts to change.
        binding.collapsedView.setVisibility(isTarget ? View.GONE : View.VISIBLE);
        binding.groupList.setVisibility(isTarget ? View.VISIBLE : View.GONE);
        
        // The animation starts from the full opposite width, not from the current width.
        int startWidth = isTarget ? collapsedWidth : expandedWidth;
        setChannelVisible(isTarget);
        binding.sidebar.clearAnimation();
        // Listeners are removed before cancelling, so the old animation's cancel callback cannot
        // apply its own target visibility afterwards.
        if (sidebarAnimator != null) {
            sidebarAnimator.removeAllListeners();
            sidebarAnimator.cancel();
            sidebarAnimator = null;
        }
        // Low-performance devices get the target width at once, with no animation.
        if (DeviceUtil.isLowPerformance()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.sidebar.getLayoutParams();
            params.width = targetWidth;
            binding.sidebar.setLayoutParams(params);
            setSidePanelVisible(isTarget);
            return true;
        } else {
            boolean finalIsTarget1 = isTarget;

            // Example: with widths scaled from 240 and 60, collapsing animates the width from the
            // expanded value down to the collapsed one over duration milliseconds.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(startWidth, targetWidth);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.sidebar.getLayoutParams();
                    params.width = (Integer) animation.getAnimatedValue();
                    binding.sidebar.setLayoutParams(params);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // Cancel and end both settle visibility for the target that this animation was
                    // started with.
                    setSidePanelVisible(finalIsTarget1);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setSidePanelVisible(finalIsTarget1);
                }
            });
            valueAnimator.setDuration(duration);
            sidebarAnimator = valueAnimator;
            valueAnimator.start();

            return true;
        }
    }


    /**
     * Sets the group list, the collapsed view and the channel views together for an expanded
     * (true) or collapsed (false) sidebar.
     */
    public final void setSidePanelVisible(boolean show) {
        binding.collapsedView.setVisibility(show ? View.GONE : View.VISIBLE);
        binding.groupList.setVisibility(show ? View.VISIBLE : View.GONE);
        setChannelVisible(show);
    }

    @Override
    public void onPageSelected(int direct, int currentAdIndex) {
    }

    /**
     * Adapts the channel view's focus events to onPinFocused.
     */
    public final ItemFocusListener createFocusListener() {
        return new ItemFocusListener() {
            @Override
            public void onItemFocused(View itemView, Presenter.ViewHolder viewHolder, Object data, int position, boolean focused) {
                onPinFocused(itemView, viewHolder, data, position, focused);
            }
        };
    }

    /**
     * Called whenever a non-product group is applied, when selectGroup gets no item, and when the
     * fragment is hidden.
     */
    public final void releaseProductView() {
        if (productView != null) {
            productView.bind(null, null);
            productView = null;
        }
    }


    /**
     * goneFlag true destroys the QR view and hides its container. goneFlag false shows the
     * container, inflates the view once and updates it for the selected channel, showing the code
     * only when qrFlag and VIP are both on. The container's visibility is set directly here, so a
     * later setPanelMode call with any mode but 3 hides it again.
     */
    public final void updateProgramQr(boolean goneFlag, boolean qrFlag) {
        if (goneFlag) {
            if (programQrView != null) {
                programQrView.destroy();
                programQrView = null;
            }
            binding.qrContainer.removeAllViews();
            binding.qrContainer.setVisibility(View.GONE);
        } else {
            binding.qrContainer.setVisibility(View.VISIBLE);
            if (programQrView == null) {
                programQrView = ViewUtils.inflate(ProgramQrView.class, binding.qrContainer);
            }
            if (programQrView != null) {
                Channel.PinDao channel = binding.channelView.getSelectChannel();
                String pid = channel == null ? "" : channel.getPid();
                programQrView.setChannelId(pid);
                programQrView.showQr(qrFlag && AppConfig.getInstance().vipOpen);
            }
        }
    }

    @Override
    public void onFragmentShow() {
        // Group types are reapplied before the initial selection is chosen, and the favorites
        // receiver is registered only if none is held.
        channelAdapter.setTypes(DataUtil.getTypes());
        setupInitialSelection();
        Activity activity = getActivity();
        if (activity != null && favoriteReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_REFRESHFAV_LXKK");
            favoriteReceiver = new FavoriteRefreshReceiver();
            activity.registerReceiver(favoriteReceiver, intentFilter);
        }
    }

    public final void setupInitialSelection() {
        // Rebuilds the screen when the fragment is shown: it picks a group, applies it, then
        // places focus and sets the sidebar width.
        ViewUtils.loadBackground(getContext(), R.drawable.bg_maincontent, binding.background);
        //启动图优先级最高
        Advertisement.Ad ad = AdCache.get(getContext()).getSplashAd();
        // The splash ad is read once and cleared, so it affects only this one selection.
        AdCache.get(getContext()).clearSplashAd();
        firstLoad = true;
        int position = -1;
        int itemCount = channelAdapter.getItemCount();
        // If currentGroup is not an active Olympic group, the subject pid is reset.
        boolean currentOmy = currentGroup != null && SubjectManager.getInstance().isOlympicGroupActive(currentGroup.getGId());
        if (!currentOmy) {
            SubjectManager.getInstance().setPid("");
        }
        // Group priority: the product group when a splash ad exists and currentGroup has a
        // non-empty id; otherwise the first Olympic group if currentGroup is an active one. Next
        // comes the group matching currentGroup by id, or by name when it has no id, then the
        // default group, and last the current selection.
        if (ad != null) {
            AdManager.getInstance().setSplashCode(ad.getCode());
            for (int i = 0; i < itemCount; i++) {
                Object itemObj = channelAdapter.getItem(i);
                if (itemObj instanceof GroupCategory) {
                    if (currentGroup != null && !TextUtils.isEmpty(currentGroup.getGId())
                            && TextUtils.equals(((GroupCategory) itemObj).getGroup().getGId(), "ID_GROUP_PRODUCT")) {
                        position = i;
                        break;
                    }
                }
            }
            // adTag and adToken record the splash ad; selectGroup uses adToken when the product
            // group opens.
            adTag = "splash_" + ad.getCode();
            adToken = AdTokenStore.getInstance().createToken(ad);
        } else if (currentOmy) {
            for (int i = 0; i < itemCount; i++) {
                Object itemObj2 = channelAdapter.getItem(i);
                if (itemObj2 instanceof GroupCategory) {
                    if (currentGroup != null) {
                        boolean contains = !TextUtils.isEmpty(currentGroup.getGId());
                        if (contains && ChannelGroupUtils.isOlympicGroup(((GroupCategory) itemObj2).getGroup())) {
                            position = i;
                            break;
                        }
                    }
                }
            }
        }
        if (currentGroup != null && position < 0) {
            for (int i = 0; i < itemCount; i++) {
                Object itemObj2 = channelAdapter.getItem(i);
                if (itemObj2 instanceof GroupCategory) {
                    if (currentGroup != null) {
                        boolean equals = false;
                        // Example: a currentGroup with an empty id and a name matches the first
                        // group with the same name; with both empty, nothing matches here.
                        boolean contains2 = !TextUtils.isEmpty(currentGroup.getGId());
                        if (contains2) {
                            equals = TextUtils.equals(((GroupCategory) itemObj2).getGroup().getGId(), currentGroup.getGId());
                        } else {
                            boolean contains3 = !TextUtils.isEmpty(currentGroup.getGName());
                            if (contains3) {
                                equals = TextUtils.equals(((GroupCategory) itemObj2).getGroup().getGName(), currentGroup.getGName());
                            }
                        }
                        if (equals) {
                            position = i;
                            break;
                        }
                    }
                }
            }
        }
        if (position < 0) {
            for (int i = 0; i < itemCount; i++) {
                Object itemObj = channelAdapter.getItem(i);
                if (itemObj instanceof GroupCategory && ChannelGroupUtils.isDefaultGroup(((GroupCategory) itemObj).getGroup())) {
                    position = i;
                    break;
                }
            }
        }
        if (position < 0) {
            position = binding.groupList.getSelectedPosition();
        }

        if (position != binding.groupList.getSelectedPosition()) {
            channelAdapter.refreshItemAt(binding.groupList.getSelectedPosition());
        }
        binding.groupList.setSelectedPosition(position);

        // The sidebar is set to its expanded width without animation before the group is applied.
        if (expandedWidth > 0) {
            setSidePanelVisible(true);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.sidebar.getLayoutParams();
            params.width = expandedWidth;
            binding.sidebar.setLayoutParams(params);
        }
        // selectGroup is called directly rather than through the selection listener, which reacts
        // only while the group list has focus.
        selectGroup(position);
        //未显示专题和商城时显示频道
        boolean result = !(isSportsPanelShown() || isProductPanelShown());
        // Channels and mode 1 are shown unless selectGroup opened the sports or product panel; in
        // that case the panel mode becomes 0.
        setChannelVisible(result);
        int mode = result ? 1 : 0;
        setPanelMode(mode);

        if (binding.emptyView.getVisibility() == View.VISIBLE) {
            binding.groupList.requestFocus();
            // Badges are turned on here only when the sidebar width did not need to change.
            if (!animateSidebarWidth(1L)) {
                channelAdapter.setShowBadges(true);
            }
        } else {
            // The channel list returns to its stored position for the category, or to
            // defaultPosition when none is stored.
            int channelPosition = binding.channelView.getCategoryPosition();
            if (channelPosition < 0) {
                channelPosition = defaultPosition;
            }
            binding.channelView.setSelectedPosition(channelPosition);
            Channel.PGroup group = channelAdapter.getGroupAt(position);
            boolean subjectFlag = ChannelGroupUtils.keepsGroupFocus(group);
            boolean  default_3 = ChannelGroupUtils.isRegionGroup(group);
            // Focus is placed after layout. Groups that keep group focus, and empty lists, focus
            // the group list; others focus the channel list with the group item refocused. Region
            // groups also show the region picker.
            binding.groupList.post(new Runnable() {
                @Override
                public void run() {


                    if (default_3) {
                        binding.regionView.setVisibility(View.VISIBLE);
                    }
                    if (subjectFlag) {
                        binding.groupList.requestFocus();
                    } else if (binding.channelView.getItemSize() <= 0) {
                        binding.groupList.requestFocus();
                    } else {
                        binding.channelView.requestFocus();
                        channelAdapter.focusItemAt(binding.groupList.getSelectedPosition());
                    }
                    if (!animateSidebarWidth(1L)) {
                        channelAdapter.setShowBadges(true);
                    }
                }
            });
        }
    }

    @Override
    public void setFocusOnGroups(boolean yes) {
        if (yes) {
            binding.groupList.requestFocus();
        } else {
            binding.channelView.requestFocus();
        }
    }

    @Override
    public void onClickEvent(String action, String pid, long programTime) {
        // Focus moves to the group list first, so the selection listener, which reacts only while
        // the group list has focus, applies the VIP group.
        if (TextUtils.equals(action, "type_click_product")) {
            binding.groupList.requestFocus();
            int position = channelAdapter.findVipPosition();
            if (position >= 0) {
                binding.groupList.setSelectedPosition(position);
            }
        } else if (TextUtils.equals(action, "type_click_schedule")) {
            // A schedule click needs a pid; it is wrapped in a Uefa.Schedule and passed on to play
            // or reserve.
            if (TextUtils.isEmpty(pid)) {
                return;
            }
            Uefa.Schedule.Builder event = Uefa.Schedule.newBuilder();
            event.setPid(pid);
            event.setProgramTime(programTime);
            ScheduleActionHelper.getInstance().playOrReserveSchedule(event.build(), false);
        }
    }

    @Override
    public boolean onBackPressed() {
        try {
            // Leaving while a logged-out user sees the product or login panel is tracked. An
            // exception from this check is ignored, so playback is still stopped.
            if ((isProductPanelShown() || isLoginPanelShown()) && !CacheConfig.getInstance().isLoggedIn()) {
                StatsTracker.getInstance().track("返回关闭");
            }
        } catch (Exception e) {

        }
        PlayerControlManager.getInstance().stop();
        return super.onBackPressed();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clearing lastGroupId and lastLayoutMode makes the next selectGroup and setBackground
        // reapply even the same group.
        lastGroupId = "";

        lastLayoutMode = -2;
        if (!hidden) {
            // A pending region refresh runs the full onFragmentShow; otherwise only the selection
            // is rebuilt. The flag is cleared either way.
            if (RegionHelper.needRefresh) {
                onFragmentShow();
            } else {
                setupInitialSelection();
            }
            RegionHelper.needRefresh = false;
        } else {
            // When the fragment is hidden, playback stops and the product panel, QR view and
            // sports panel are released.
            PlayerControlManager.getInstance().stop();

            releaseProductView();
            if (productView instanceof KKProductView) {
                //关闭商城定时器
                KKProductView productView2 = (KKProductView) productView;
                productView2.stopTimer();
            }
            updateProgramQr(true, false);
            setSportsPanel(false, false);
        }
    }

}
