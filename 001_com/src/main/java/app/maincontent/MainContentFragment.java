/*
 * Runs a TV main-content screen where a left category grid (typeGrid, fed by groupAdapter) picks a
 * channel group. The right side then shows a channel list, a region picker, a product page or a
 * subject page, with its own background and panel layout. applySelectedGroup turns the grid
 * selection into that layout, and setPanelMode and animateListWidth read the resulting view
 * visibilities to size the grid and show the side panels. onKeyNavigate moves focus between the
 * grid, channel list, date column and program list, and loadProgramGuide fills the program list
 * asynchronously for the chosen channel and date. lastGroupId and lastLayoutMode skip repeated
 * rebuilds and are reset in onHiddenChanged, and initView creates groupAdapter and the two widths
 * that most other methods rely on.
 */
package app.maincontent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import api.live.Advertisement;
import api.live.Channel;
import api.live.ProgramOuterClass;
import api.live.Uefa;
import api.market.Product;

import com.audiovisual.live.R;
import com.norrovex.base.entity.ProRegionEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.widget.SelfBuildView;
import com.quatetec.starryskylive.ui.maincontent.data.DataUtil;
import com.quatetec.starryskylive.ui.maincontent.widget.ChannelView;
import com.quatetec.starryskylive.ui.maincontent.widget.ProgramView;
import com.quatetec.starryskylive.ui.maincontent.widget.RegionView;
import com.quatetec.starryskylive.ui.widget.KKProductView;
import com.quatetec.starryskylive.ui.widget.LxChannelLoginView;
import com.quatetec.starryskylive.ui.widget.OlympicView;
import com.quatetec.starryskylive.ui.widget.ProgramQrView;
import com.quatetec.starryskylive.ui.widget.UefaView;

import app.base.common.BaseBindingFragment;
import app.live.presenter.TypeAdapter;
import app.common.core.ad.AdTokenStore;
import app.channel.GroupCategory;
import app.channel.ChannelGroupUtils;
import app.channel.ChannelManager;
import app.channel.ChannelUtil;
import app.channel2.PlaybackTracker;
import app.member.MemberManager;
import live.player.controller.LivePlayController;
import app.subject.SubjectManager;
import app.live.ui.ServerClock;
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
import app.leanback.listener.KeyNavigationListener;
import app.leanback.listener.ItemClickListener;
import app.leanback.listener.ItemFocusListener;
import app.live.databinding.MainContentAudioBinding;
import com.quatetec.tvsdk.plugin.PluginManager;
import app.live.reservation.ReservationManager;
import tv.ui.schedule.ScheduleActionHelper;
import app.live.olympic.ui.ScheduleHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides its own fields, the class reads and writes shared state such as binding, currentGroup,
 * listEmpty, showChannelPanel, defaultPosition and livePlayController. It receives key navigation,
 * region choices and schedule clicks through the interfaces it implements, and passes itself as
 * the over-step target to child views so they can hand focus back.
 */
public class MainContentFragment extends BaseBindingFragment<MainContentAudioBinding> implements
        KeyNavigationListener, RegionView.RegionSelectListener, ScheduleHolder.ScheduleListener {
    /**
     * Created in initView and null before then. Its items come from DataUtil.getTypes(), and an
     * item's index is the same as the typeGrid position, which is why the code passes grid
     * positions straight to getItem and getGroupAt.
     */
    public TypeAdapter groupAdapter;
    /**
     * Set only while the product group is applied: inflated into contentContainer on first use and
     * reused after that. releaseProductView unbinds it with nulls and clears the field.
     */
    public KKProductView productView;
    /**
     * Holds an OlympicView or a UefaView, chosen by the flag passed on the call that inflated it.
     * A later show call reuses whatever instance is held, so the kind changes only after
     * updateUefaView(false, ...) has released it.
     */
    public UefaView uefaView;
    /**
     * Inflated into qrContainer by updateProgramPanel(false, ...) and released by
     * updateProgramPanel(true, ...). The replay click handler sets a program time on it only when
     * it exists.
     */
    public ProgramQrView programQrView;
    /**
     * Attached by updateLoginView(true) and cleared by releaseLoginView, which runs on every group
     * change.
     */
    public LxChannelLoginView loginView;
    /**
     * Created by updateAdvView(true) and set to null by updateAdvView(false). Its visibility is
     * one of the conditions that keeps the grid expanded in animateListWidth.
     */
    public SelfBuildView advView;
    /**
     * A token from AdTokenStore, set in loadPageContent when a splash ad was waiting. The product
     * branch of applySelectedGroup uses it once and resets it to "", so later product selections
     * fall back to the local token.
     */
    public String adSplashPath;
    /**
     * Set true by loadPageContent and set false at the end of an ordinary-group apply. While true,
     * the region group starts at the playing channel's region instead of region 0, and loadRegions
     * receives the flag.
     */
    public boolean adShown;

    /**
     * Posted with a 200 ms delay by applyChannelSelection for groups where isVipGroup is true. It
     * reads the grid position when it runs, not when it is posted, so a newer selection made
     * during the delay is the one applied.
     */
    public final Runnable selectRunnable = new Runnable() {
        @Override
        public void run() {
            int index = binding.typeGrid.getSelectedPosition();
            applySelectedGroup(index);
            updateOverlay(false, false);
        }
    };

    /**
     * Registered at most once, because onShow checks for null before creating it. onRelease
     * unregisters it and clears the field so a later onShow can register again.
     */
    public FavoriteRefreshReceiver mReceiver;

    /**
     * Debounce target for date-column selection changes, posted 200 ms after each change. It
     * reloads the program list only if the date column is still focused and visible, so moving
     * focus away within the delay cancels the reload.
     */
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (binding.programDateView.hasFocus() && binding.programDateView.getVisibility() == View.VISIBLE) {
                updatePlayerState();
                loadProgramGuide(0);
            }
        }
    };

    /**
     * Handles a single action. It only marks the channel list for a forced refresh and does not
     * reload anything itself; the reload happens the next time the list loads.
     */
    public class FavoriteRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if(TextUtils.equals(action, "ACTION_REFRESHFAV_LXKK")) {
                if(binding.channelView!=null) {
                    binding.channelView.setForceRefresh(true);
                }
                return;
            }
        }
    }

    /**
     * applySelectedGroup compares against this to skip rebuilding the product page or subject page
     * when the same group is applied again. onHiddenChanged resets it to "" so the next showing
     * always rebuilds.
     */
    public String lastGroupId = "";
    /**
     * Both widths are set in initView from 240 and 60 design units scaled to the screen. They stay
     * 0 before that, and loadPageContent skips forcing the grid width while expandedWidth is 0.
     */
    public int expandedWidth = 0;
    public int collapsedWidth = 0;
    /**
     * At most one width animation runs. animateListWidth detaches the listeners from the previous
     * animator and cancels it before starting a new one.
     */
    private ValueAnimator widthAnimator;
    /**
     * -2 matches none of the modes updateBackground computes (1, -1 or 0), so the first call after
     * a reset always applies a background.
     */
    public int lastLayoutMode = -2;

    /**
     * 刷新数据
     */
    @Override
    public void onRefreshData(boolean init) {
        // On a non-initial refresh the program list is flagged to reload. The channel list is
        // always flagged, because its data may have changed either way.
        if (!init) {
            binding.programView.setRefresh(true);
        }
        binding.channelView.setForceRefresh(true);
        // The selected category's group is looked up again by id so it holds fresh channel data
        // before its channels reload. The product pseudo-group is skipped because it is not loaded
        // as a channel list. setItems replaces the adapter items only after that reload has
        // started.
        if (groupAdapter != null) {
            int index = binding.typeGrid.getSelectedPosition();
            GroupCategory category = (GroupCategory) groupAdapter.getItem(index);
            if (category != null && category.getGroup() != null) {
                Channel.PGroup group = category.getGroup();
                if (!TextUtils.equals(group.getGId(), "ID_GROUP_PRODUCT")) {
                    category.setGroup(ChannelManager.getInstance().findGroupById(group.getGId()));
                    binding.channelView.loadCategoryChannels(category, 0);
                    binding.channelView.requestLayout();
                }
            }
            groupAdapter.setItems(DataUtil.getTypes());
        }

        // The program list is refreshed only when the program panel is on screen; a hidden one is
        // left for the next load.
        if (binding.programView.getVisibility() == View.VISIBLE) {
            binding.programView.refreshPrograms();
        }

        // The new group data may change whether the selected group is a VIP group, so the mute
        // state is re-evaluated.
        updatePlayerState();
    }

    /**
     * 刷新频道列表
     */
    @Override
    public void refreshChannelList() {
        binding.channelView.loadChannels();
    }

    @Override
    public void onFocusRequested() {
        // The subject page takes focus when it is visible, because the grid would otherwise take
        // focus over it.
        if (isUefaViewShowing()) {
            uefaView.requestDefaultFocus();
        } else {
            binding.typeGrid.requestFocus();
        }
    }

    /**
     * Chooses the grid index to select, in order of priority. The product group wins when a splash
     * ad is waiting, then the Olympic group in Olympic mode, then the group matching currentGroup
     * by id (or by name when the id is empty), then the first default group, and finally the
     * current position. It then widens the grid, applies the group and moves focus after layout.
     */
    public final void loadPageContent() {
        ViewUtils.loadBackground(getContext(), R.drawable.bg_maincontent, binding.rootLayout);

        // The splash ad is cleared as soon as it is read, so it steers the selection and the
        // product image once per ad. adShown marks the next apply as the first one after loading.
        Advertisement.Ad ad = AdCache.get(getContext()).getSplashAd();
        AdCache.get(getContext()).clearSplashAd();
        adShown = true;

        int count = groupAdapter.getItemCount();

        // Olympic mode holds only when currentGroup's id is the active Olympic group. Otherwise
        // the subject pid is cleared so a stale pid is not kept.
        boolean olympicMode = currentGroup != null
                && SubjectManager.getInstance().isOlympicGroupActive(currentGroup.getGId());
        if (!olympicMode) {
            SubjectManager.getInstance().setPid("");
        }
        int index = -1;
        if (null != ad) {
            AdManager.getInstance().setSplashCode(ad.getCode());

            // The product group is searched for only when currentGroup exists and has a non-empty
            // id. Otherwise index stays -1 and the later searches decide, while entrySource and
            // adSplashPath are still set from the ad.
            for (int i = 0; i < count; i++) {
                Object object = groupAdapter.getItem(i);
                if (object instanceof GroupCategory && currentGroup != null && !TextUtils.isEmpty(currentGroup.getGId())
                        && TextUtils.equals(((GroupCategory) object).getGroup().getGId(), "ID_GROUP_PRODUCT")) {
                    index = i;
                    break;
                }
            }

            // For an ad code "A1" this gives "splash_A1".
            BaseBindingFragment.entrySource = "splash_" + ad.getCode();
            adSplashPath = AdTokenStore.getInstance().createToken(ad);
        } else {
            // 奥运模式，特殊处理
            if (olympicMode) {
                for (int i = 0; i < count; i++) {
                    Object object = groupAdapter.getItem(i);
                    if (object instanceof GroupCategory
                            && currentGroup != null
                            && !TextUtils.isEmpty(currentGroup.getGId())
                            && ChannelGroupUtils.isOlympicGroup(((GroupCategory) object).getGroup())) {
                        index = i;
                        break;
                    }
                }
            }
        }

        // This runs only if nothing earlier matched. It matches by id when currentGroup has one,
        // otherwise by non-empty name, and if both are empty nothing matches here.
        if (null != currentGroup && index < 0) {
            for (int i = 0; i < count; i++) {
                Object object = groupAdapter.getItem(i);
                if (object instanceof GroupCategory
                        && (!TextUtils.isEmpty(currentGroup.getGId()) ? TextUtils.equals(((GroupCategory) object).getGroup().getGId(), currentGroup.getGId())
                        : (!TextUtils.isEmpty(currentGroup.getGName())
                        && TextUtils.equals(((GroupCategory) object).getGroup().getGName(),
                        currentGroup.getGName())))) {
                    index = i;
                    break;
                }
            }
        }

        if (index < 0) {
            for (int i = 0; i < count; i++) {
                Object object = groupAdapter.getItem(i);
                if (object instanceof GroupCategory && ChannelGroupUtils.isDefaultGroup(((GroupCategory) object).getGroup())) {
                    index = i;
                    break;
                }
            }
        }

        // When no rule matched, the current selection is kept, so the later apply rebuilds the
        // group already shown.
        if (index < 0) {
            index = binding.typeGrid.getSelectedPosition();
        }

        // The previously selected item is redrawn before the selection moves, so it loses its
        // selected look.
        if (index != binding.typeGrid.getSelectedPosition()) {
            groupAdapter.refreshItem(binding.typeGrid.getSelectedPosition());
        }
        binding.typeGrid.setSelectedPosition(index);
        // The grid is forced to full width at once, without animation. animateListWidth may later
        // shrink it once the right side is known.
        if (expandedWidth > 0) {
            switchPanelVisibility(true);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.typeContainer.getLayoutParams();
            layoutParams.width = expandedWidth;
            binding.typeContainer.setLayoutParams(layoutParams);
        }

        final int selectIndex = index;
        applySelectedGroup(selectIndex);

        // The channel list panel is shown only if applySelectedGroup left neither the subject page
        // nor the product page visible.
        boolean switchPanel = !isUefaViewShowing() && !isProductViewShowing();
        setChannelListVisible(switchPanel);
        setPanelMode(switchPanel ? 1 : 0);

        binding.channelView.setBackgroundResource(R.drawable.bg_maincontent_channeladv);

        // 频道列表为空时焦点留在分类列表
        if (binding.channelEmptyLayout.getVisibility() == View.VISIBLE) {
            binding.typeGrid.requestFocus();
            // A duration of 1 ms is close to an instant resize. When no resize was needed (false),
            // the VIP tag is enabled here directly.
            if (!animateListWidth(1)) {
                groupAdapter.setVipTagEnabled(true);
            }
        } else {
            // A negative category position means the channel list has no remembered row, so
            // defaultPosition is used.
            int childIndex = binding.channelView.getCategoryPosition();
            if (childIndex < 0) {
                childIndex = defaultPosition;
            }
            binding.channelView.setSelectedPosition(childIndex);

            // Both flags are computed now from the selected index and read inside the posted task,
            // after the new selection has been laid out.
            Channel.PGroup group = groupAdapter.getGroupAt(selectIndex);
            boolean requestFistFocus = ChannelGroupUtils.keepsGroupFocus(group);
            boolean showAdv = ChannelGroupUtils.isRegionGroup(group);
            // Posted so the focus and region changes happen after the grid has laid out the new
            // selection. Requested earlier, focus could land on views that are still being
            // rebuilt.
            binding.typeGrid.post(new Runnable() {
                @Override
                public void run() {
                    if (showAdv) {
                        binding.regionView.setVisibility(View.VISIBLE);
                    }

                    if (requestFistFocus) {
                        binding.typeGrid.requestFocus();
                    } else {
                        // With no channels loaded, focus stays on the grid so it does not move to
                        // an empty list.
                        if (binding.channelView.getItemSize() <= 0) {
                            binding.typeGrid.requestFocus();
                        } else {
                            binding.channelView.requestFocus();
                            groupAdapter.refreshSelectedItem(binding.typeGrid.getSelectedPosition());
                        }
                    }
                    if (!animateListWidth(1)) {
                        groupAdapter.setVipTagEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Visibility checks are null-safe. These views are created and dropped as groups change, so a
     * null field simply means not shown.
     */
    public final boolean isUefaViewShowing() {
        return uefaView != null && uefaView.getVisibility() == View.VISIBLE;
    }

    public final boolean isProductViewShowing() {
        return productView != null && productView.getVisibility() == View.VISIBLE;
    }

    public final boolean isLoginViewShowing() {
        return loginView != null && loginView.getVisibility() == View.VISIBLE;
    }

    /**
     * Exactly one of the two is visible: the grid when expanded, the tip layout when collapsed.
     * animateListWidth calls this before and after resizing.
     */
    public final void switchPanelVisibility(boolean isTypeAdv) {
        binding.typeTipLayout.setVisibility(isTypeAdv ? View.GONE : View.VISIBLE);
        binding.typeGrid.setVisibility(isTypeAdv ? View.VISIBLE : View.GONE);
    }

    /**
     * Expands the grid when the channel list and program tip are both visible, or when the region,
     * login, ad, product or subject view is showing; otherwise it collapses the grid. It returns
     * false without changing anything when the container already has the target width, and true
     * after starting a resize. The animation always starts from the opposite width constant, not
     * the current width. For example, with the region view visible and widths 240/60 scaled, the
     * container animates 60 to 240 over the given milliseconds.
     */
    public final boolean animateListWidth(long duration) {
        boolean hasFocus = binding.channelView.getVisibility() == View.VISIBLE
                && binding.programTipLayout.getVisibility() == View.VISIBLE;
        boolean toEnd = hasFocus
                || binding.regionView.getVisibility() == View.VISIBLE
                || isLoginViewShowing()
                || (advView != null && advView.getVisibility() == View.VISIBLE)
                || isProductViewShowing()
                || isUefaViewShowing();
        int targetWidth = toEnd ? expandedWidth : collapsedWidth;
        if (targetWidth == binding.typeContainer.getWidth()) return false;

        // Visibility is set before resizing so content matches the target state during the
        // animation. The end and cancel callbacks set it again.
        switchPanelVisibility(toEnd);
        setChannelListVisible(toEnd);

        binding.typeContainer.clearAnimation();
        // Listeners are removed before cancel so the old animator's cancel callback does not call
        // switchPanelVisibility with its own, possibly opposite, direction.
        if (widthAnimator != null) {
            widthAnimator.removeAllListeners();
            widthAnimator.cancel();
            widthAnimator = null;
        }
        binding.typeContainer.setBackgroundResource(toEnd ? R.drawable.bg_maincontent_typeadv : R.drawable.bg_maincontent_typeadv_hide);
        boolean finalEnd = toEnd;
        // On low-performance devices the width is set in one layout change instead of animated.
        if (DeviceUtil.isLowPerformance()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.typeContainer.getLayoutParams();
            layoutParams.width = targetWidth;
            binding.typeContainer.setLayoutParams(layoutParams);
            switchPanelVisibility(finalEnd);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(toEnd ? collapsedWidth : expandedWidth, targetWidth);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.typeContainer.getLayoutParams();
                    layoutParams.width = (int) animation.getAnimatedValue();
                    binding.typeContainer.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    switchPanelVisibility(finalEnd);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    switchPanelVisibility(finalEnd);
                }
            });
            // Callers pass 200 ms for key moves and 1 ms from loadPageContent.
            valueAnimator.setDuration(duration);
            widthAnimator = valueAnimator;
            valueAnimator.start();
        }
        return true;
    }

    /**
     * Result callback of the login view. It restores the panel layout only when status is true, to
     * the channel panel if showChannelPanel is set, or to nothing otherwise.
     */
    private void restoreRowState(boolean status) {
        if (status) {
            setPanelMode(showChannelPanel ? 1 : 0);
        }
    }

    /**
     * Turns the category at index into the right-side layout. The product group binds
     * KKProductView, special or Olympic groups load the subject page, and other groups show the
     * channel list, with a region picker for the local group. A missing category resets to the
     * plain background with all panels hidden. Any exception inside ends the method silently,
     * which skips the steps after it.
     */
    public final void applySelectedGroup(int index) {
        try {
            GroupCategory category = (GroupCategory) groupAdapter.getItem(index);
            if (category == null || category.getGroup() == null) {
                ViewUtils.loadBackground(getContext(), R.drawable.bg_maincontent, binding.rootLayout);
                releaseProductView();
                setChannelListVisible(false);
                setPanelMode(0);
                return;
            }

            // The login overlay belongs to the previous channel focus, so it is dropped on every
            // group change.
            releaseLoginView();
            Channel.PGroup group = category.getGroup();
            updatePlayerState();
            // Only the ordinary non-region branch sets this back to true. Every other branch
            // leaves the channel panel off for restoreRowState and updateLoginView.
            showChannelPanel = false;
            if (TextUtils.equals(group.getGId(), "ID_GROUP_PRODUCT")) {
                // Re-applying the product group while it is already shown returns early, before
                // the splash token is used or the view is rebound.
                if (TextUtils.equals(lastGroupId, group.getGId())) return;
                lastGroupId = group.getGId();

                // The splash token is used once and cleared; when it is empty, the local token is
                // used instead.
                String image = adSplashPath;
                adSplashPath = "";
                String defaultImage = AdTokenStore.getInstance().getLocalToken();
                if (TextUtils.isEmpty(image)) {
                    image = defaultImage;
                }
                binding.regionView.setVisibility(View.GONE);
                binding.channelView.setForceRefresh(true);

                Product.MemberPage page = MemberManager.getInstance().getMemberPage();
                // Uses the member page background image when the member page exists; otherwise
                // null is passed and the drawable default is loaded.
                updateBackground(true, false,
                        page != null ? page.getBgImg() : null,
                        R.drawable.bg_maincontent_channeladv_overlap, false);

                AdManager.getInstance().clearSplashCode();
                setChannelListVisible(false);
                setPanelMode(0);
                updateUefaView(false, false);

                // The product view is inflated only once and reused after that; a failed inflate
                // leaves it null and skips binding.
                if (null == productView) {
                    productView = ViewUtils.inflate(KKProductView.class, binding.contentContainer);
                }
                if (null != productView) {
                    productView.setOverStep(this);
                    productView.bind(getChildFragmentManager(), image);
                }
            } else {
                releaseProductView();

                // 更新背景信息
                if (ChannelGroupUtils.isSpecialGroup(group) || ChannelGroupUtils.isOlympicGroup(group)) {
                    // The same subject group applied twice returns early. The return after this
                    // branch also skips resetting adShown and the layout request below.
                    if (TextUtils.equals(lastGroupId, group.getGId())) return;
                    lastGroupId = group.getGId();

                    boolean olympic = ChannelGroupUtils.isOlympicGroup(group);

                    binding.regionView.setVisibility(View.GONE);
                    binding.channelView.setForceRefresh(true);
                    // Olympic groups take their icon from the Olympic subject and other special
                    // groups take SubjectManager's icon. updateBackground ignores the image when
                    // the last mode was already the subject mode.
                    updateBackground(false, true,
                            olympic ? SubjectManager.getInstance().getOlympicSubject().getIcon() : SubjectManager.getInstance().icon,
                            R.drawable.bg_maincontent_special, true);
                    setChannelListVisible(false);
                    setPanelMode(0);
                    updateUefaView(true, olympic);
                    return;
                } else {
                    updateBackground(false, false, "", 0, true);
                    // Records a stats event only when leaving the product page while not logged
                    // in.
                    if (TextUtils.equals(lastGroupId, "ID_GROUP_PRODUCT") && !CacheConfig.getInstance().isLoggedIn()) {
                        StatsTracker.getInstance().track("切换分类");
                    }
                    lastGroupId = group.getGId();
                    updateUefaView(false, false);
                    setChannelListVisible(true);
                    // The local group shows the region picker and keeps the program panels hidden.
                    // Its channels load per region instead of per category.
                    if (group.getGId().equals("ID_GROUP_alllocal")) {
                        binding.regionView.setVisibility(View.VISIBLE);
                        setPanelMode(0);
                        Channel.PinDao currentChannel = livePlayController == null ? null : livePlayController.getCurrentChannel();
                        String channelRegion = currentChannel != null ? currentChannel.getArea() : null;
                        // Only the first apply after loadPageContent follows the playing channel's
                        // region. Later selections, or no playing channel, start at region 0.
                        int region = adShown && currentChannel != null ? RegionHelper.indexOf(channelRegion) : 0;
                        // The regions load from the computed index, and the channel list loads the
                        // region at that same index through RegionHelper.getRegion.
                        binding.regionView.loadRegions(region, adShown);
                        if (groupAdapter != null) {
                            binding.regionView.setRegion((GroupCategory) groupAdapter.getItem(index), 0);

                            binding.channelView.loadRegionChannels((GroupCategory) groupAdapter.getItem(index), RegionHelper.getRegion(region));
                        }
                    } else {
                        // An ordinary group hides the region picker, shows the program tip panel
                        // and marks showChannelPanel so overlays can restore mode 1.
                        binding.regionView.setVisibility(View.GONE);
                        setPanelMode(1);
                        showChannelPanel = true;
                        if (groupAdapter != null) {
                            binding.channelView.loadCategoryChannels((GroupCategory) groupAdapter.getItem(index), 0);
                        }
                    }
                }
                adShown = false;
                binding.rootLayout.requestLayout();
            }
        } catch (Exception ignored3) {

        }
    }

    /**
     * layoutMode is 1 for product, -1 for subject and 0 otherwise. A call with the same mode as
     * the last one does nothing, so switching between two subject groups keeps the first
     * background image. With an image, the URL is loaded with defaultId as the fallback, the
     * container background is cleared and the ad view is removed. Without one, the plain drawable
     * is used and the container background follows hasAdv.
     */
    public final void updateBackground(boolean isForProduct, boolean isForSubject,
                                       String image, int defaultId, boolean hasAdv) {
        int layoutMode = isForProduct ? 1 : (isForSubject ? -1 : 0);
        if (lastLayoutMode == layoutMode) return;
        lastLayoutMode = layoutMode;
        if (!TextUtils.isEmpty(image)) {
            ViewUtils.loadBackgroundUrl(getContext(), image, defaultId, binding.rootLayout);
            binding.typeContainer.setBackgroundResource(0);
            updateAdvView(false);
        } else {
            ViewUtils.loadBackground(getContext(), R.drawable.bg_maincontent, binding.rootLayout);
            binding.typeContainer.setBackgroundResource(hasAdv ? R.drawable.bg_maincontent_typeadv
                    : R.drawable.bg_maincontent_typeadv_hide);
        }
    }

    public final void setChannelListVisible(boolean show) {
        // When show is true exactly one of the list or its empty layout appears, chosen by
        // listEmpty; when show is false both are gone.
        ViewUtils.setVisibility(binding.channelView, !listEmpty && show ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(binding.channelEmptyLayout, listEmpty && show ? View.VISIBLE : View.GONE);
    }

    public final void updateUefaView(boolean isShow, boolean isForOlympic) {
        // On show, the existing view is reused or a new one of the requested kind is inflated,
        // then configured and loaded; the load runs on every show call. On hide, the view is
        // released and the field cleared, so the next show inflates fresh.
        if (isShow) {
            if (null == uefaView) {
                uefaView = ViewUtils.inflate(isForOlympic ? OlympicView.class : UefaView.class, binding.contentContainer);
            }
            if (null != uefaView) {
                uefaView.setClipChildren(false);
                uefaView.setClipToPadding(false);
                uefaView.setOverStep(this);
                uefaView.setSpecialKeyCall(this);
                uefaView.load();
            }
        } else {
            if (null != uefaView) {
                uefaView.release();
                uefaView = null;
            }
        }
    }

    /**
     * 更新右侧信息面板的显示模式
     *
     * @param mode 0全部隐藏，1显示频道列表面板，2显示节目单面板，3显示节目单面板和二维码，4显示无节目提示
     */
    public final void setPanelMode(int mode) {
        // Any value outside 1–4 hides every part, the same as 0. Mode 4 shows the date column but
        // hides the program list.
        ViewUtils.setVisibility(binding.programTipLayout, mode == 1 ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(binding.programDateView, (mode == 2 || mode == 3 || mode == 4) ?
                View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(binding.programView, (mode == 2 || mode == 3) ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(binding.qrContainer, (mode == 3) ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(binding.programEmptyLayout, (mode == 4) ? View.VISIBLE : View.GONE);
    }

    public final void updateAdvView(boolean isShow) {
        // Showing an ad mutes playback and inflates the view only once. Hiding removes the view,
        // hides its container and always clears the field.
        if (isShow) {
            PlayerControlManager.getInstance().muteSound();
            if (null == advView) {
                advView = ViewUtils.inflate(SelfBuildView.class,
                        binding.advContainer);
                if (null != advView) {
                    advView.setOverStep(this);
                    advView.setSelfBuildVisible(true);
                }
            }
        } else {
            if (null != advView) {
                advView.setSelfBuildVisible(false);
                ViewUtils.removeView(advView);
                binding.advContainer.setVisibility(View.GONE);
            }
            advView = null;
        }
    }

    public final void updateLoginView(boolean isShow) {
        if (isShow) {
            // attach may yield null, in which case nothing else changes.
            if (loginView == null) {
                loginView = LxChannelLoginView.attach(binding.loginContainer);
            }
            if (loginView == null) {
                return;
            }
            loginView.show();
            PlayerControlManager.getInstance().muteSound();
            // While login shows, all side panels are hidden; restoreRowState brings them back when
            // the callback reports true.
            setPanelMode(0);
            loginView.setCommonResultCallBack(this::restoreRowState);
        } else {
            if (null != loginView) {
                // Sound is re-evaluated for the selected group only if the login view was actually
                // on screen, since showing it muted playback.
                if(loginView.getVisibility() == View.VISIBLE){
                    updatePlayerState();
                }
                releaseLoginView();
            }
            // After login closes, the channel tip panel returns only if the current group uses it.
            setPanelMode(showChannelPanel ? 1 : 0);
        }
    }

    public final void releaseLoginView() {
        if (loginView != null) {
            loginView.release();
            loginView = null;
        }
        // The container is hidden even when no view was attached, so a failed attach leaves
        // nothing visible.
        binding.loginContainer.setVisibility(View.GONE);
    }

    /**
     * Called with (show ad, show login) from channel focus. A request to show an ad that is
     * already visible does nothing. Showing an ad hides the side panels and leaves login alone;
     * otherwise the ad is removed and login shown or hidden as isValutDeal says.
     */
    public final void updateOverlay(boolean isAdv, boolean isValutDeal) {
        if ((advView != null && advView.getVisibility() == View.VISIBLE) && isAdv) return;
        updateAdvView(isAdv);
        if (isAdv) {
            setPanelMode(0);
        } else {
            updateLoginView(isValutDeal);
        }
    }

    /**
     * Mutes when the selected group is a VIP group and restores sound otherwise, including before
     * the adapter exists.
     */
    public final void updatePlayerState() {
        if (null != groupAdapter) {
            Channel.PGroup group = groupAdapter.getGroupAt(binding.typeGrid.getSelectedPosition());
            if (ChannelGroupUtils.isVipGroup(group)) {
                PlayerControlManager.getInstance().muteSound();
            } else {
                PlayerControlManager.getInstance().restoreSound();
            }
        } else {
            PlayerControlManager.getInstance().restoreSound();
        }
    }

    /**
     * Any pending delayed apply is cancelled first. A VIP group is applied 200 ms later, so
     * scrolling quickly past it does not build its page on every step; other groups apply at once.
     * A position at or past the item count skips the VIP check and goes straight to
     * applySelectedGroup.
     */
    public final void applyChannelSelection() {
        AppRuntime.getInstance().getHandler().removeCallbacks(selectRunnable);
        int index = binding.typeGrid.getSelectedPosition();
        // 订阅分组延时切换
        if (index < groupAdapter.getItemCount()) {
            Channel.PGroup group = ((GroupCategory) groupAdapter.getItem(index)).getGroup();
            if (ChannelGroupUtils.isVipGroup(group)) {
                AppRuntime.getInstance().getHandler().postDelayed(selectRunnable, 200);
                return;
            }
        }

        applySelectedGroup(index);
        updateOverlay(false, false);
    }

    @Override
    public MainContentAudioBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // The binding is not attached here; the fragment returns its root and the fragment
        // machinery adds it.
        return MainContentAudioBinding.inflate(inflater, container, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Both caches are reset on every visibility change so the next showing rebuilds the background
     * and page. On show, onShow also reloads the group list when RegionHelper requested it;
     * otherwise only the page is reloaded. On hide, sound is muted and the QR panel, subject page
     * and product page are torn down.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        lastGroupId = "";
        lastLayoutMode = -2;
        if (!hidden) {
            if (RegionHelper.needRefresh) {
                onShow();
            } else {
                loadPageContent();
            }
            RegionHelper.needRefresh = false;
        } else {
            PlayerControlManager.getInstance().muteSound();
            updateProgramPanel(true, false);
            updateUefaView(false, false);

            KKProductView productFragment = this.productView;
            // The field is already a KKProductView, so this test only excludes null.
            if (productFragment instanceof KKProductView) {
                ((KKProductView) productFragment).onPageHidden();
            }
            releaseProductView();
        }
    }

    @Override
    public void onShow() {
        // Items are replaced before loadPageContent, because it searches the adapter for the group
        // to select.
        groupAdapter.setItems(DataUtil.getTypes());
        loadPageContent();
        final Activity activity = getActivity();
        if(activity!=null && mReceiver == null){
            mReceiver = new FavoriteRefreshReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_REFRESHFAV_LXKK");
            // The receiver is not exported, so only broadcasts from this app reach it.
            activity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void initView() {
        // Sets the widths, the adapter and every listener. The other methods assume this has run,
        // because they use groupAdapter without a null check.
        PlayerControlManager.getInstance().register(this);
        expandedWidth = ScaleSizeUtil.getInstance().scaleWidth(240);
        collapsedWidth = ScaleSizeUtil.getInstance().scaleWidth(60);
        // The date column sits in a CarveLineLinearLayout, which leaves its children's sizes unscaled.
        ScaleSizeUtil.getInstance().scaleView(binding.programDateView);
        (groupAdapter = new TypeAdapter()).setOverStepListener(this);
        // Selection applies only while the grid has focus. Up/down from the channel list also
        // changes the grid selection, but it loads channels itself and must not trigger a second
        // apply here.
        binding.typeGrid.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                if (binding.typeGrid.hasFocus()) {
                    applyChannelSelection();
                }
            }
        });
        binding.typeGrid.setAdapter(groupAdapter);
        binding.channelView.initItems();
        binding.regionView.setSelectListener(this);
        binding.regionView.initItems();
        // listEmpty is always updated. The visual changes apply only while the channel list or
        // grid has focus, so a background load does not move focus.
        binding.channelView.setEmptyListener(new ChannelView.EmptyListener() {
            @Override
            public void onEmpty(boolean empty) {
                listEmpty = empty;
                boolean hasFocus = binding.channelView.hasFocus();
                boolean favorite = false;
                if (!hasFocus && !binding.typeGrid.hasFocus()) {
                    return;
                }
                // The region picker keeps the channel panel off even when channels exist.
                showChannelPanel = !empty && binding.regionView.getVisibility() != View.VISIBLE;
                int background;
                if (!empty && showChannelPanel) {
                    background = R.drawable.bg_maincontent_channeladv;
                } else {
                    background = R.drawable.bg_maincontent_channeladv_empty;
                }
                binding.channelView.setBackgroundResource(background);
                binding.channelEmptyLayout.setBackgroundResource(background);
                setChannelListVisible(true);
                // Any failure reading the selected group leaves favorite false, which shows the
                // generic empty text.
                try {
                    favorite = ChannelGroupUtils.isFavoriteGroup(((GroupCategory) groupAdapter
                            .getItem(binding.typeGrid.getSelectedPosition())).getGroup());
                } catch (Exception ignored) {

                }
                binding.channelEmptyText.setText(favorite
                        ? "\u6682\u65e0\u6536\u85cf\n\u9009\u4e2d\u9891\u9053\u957f\u6309\u3010OK\u3011\u952e\u6536\u85cf"
                        : "\u6ca1\u6709\u627e\u5230\u9891\u9053~");
                if (empty) {
                    // An empty favorite list briefly takes focus on the empty layout, then returns
                    // it to the grid after 100 ms. In both cases the grid is expanded if it is not
                    // already.
                    if (favorite) {
                        binding.channelEmptyLayout.requestFocus();
                        AppRuntime.getInstance().runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                binding.typeGrid.requestFocus();
                                if (binding.typeContainer.getWidth() != expandedWidth) {
                                    animateListWidth(200L);
                                }
                            }
                        }, 100L);
                    } else {
                        binding.typeGrid.requestFocus();
                        if (binding.typeContainer.getWidth() != expandedWidth) {
                            animateListWidth(200L);
                        }
                    }
                }
            }
        });
        binding.channelView.setClickedListener(new ItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, Presenter.ViewHolder holder, Object item) {
                // A channel click goes through the same path as the Back key.
                MainContentFragment.this.onBackPressed();
            }
        });
        binding.channelView.setFocusedListener(new ItemFocusListener() {
            @Override
            public void onItemFocused(View view, Presenter.ViewHolder holder, Object item, int position, boolean focused) {
                if (!(item instanceof Channel.PinDao)) {
                    return;
                }
                Channel.PinDao channel = (Channel.PinDao) item;
                // Login is offered only for the focused channel when it needs login and the user
                // is not logged in. A channel with a non-zero self-build icon shows the ad overlay
                // instead, which takes priority in updateOverlay.
                boolean showLogin = focused && ChannelUtil.needsLogin(channel) && !CacheConfig.getInstance().isLoggedIn();
                updateOverlay(channel.getSelfBuildIcon() != 0, showLogin);
            }
        });
        binding.channelView.setOverStep(this);
        binding.programDateView.setOverStep(this);
        binding.programView.setOverStep(this);
        binding.programView.setItemClick(new ItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, Presenter.ViewHolder holder, Object item) {
                // Handles a program click: it reserves future programs, plays live ones in the
                // current group, and replays past ones after plan and login checks. Nothing
                // happens without a program or a channel with a pid.
                ProgramOuterClass.Program program = binding.programView.getProgram();
                if (program == null) {
                    return;
                }
                Channel.PinDao showChannel = binding.programView.getShowChannel();
                if (showChannel == null) {
                    showChannel = binding.channelView.getSelectChannel();
                }
                if (showChannel != null && !TextUtils.isEmpty(showChannel.getPid())) {
                    updatePlayerState();
                    // Program times are in seconds and the server clock in milliseconds. A start
                    // of 1,700,000,000 s becomes 1,700,000,000,000 ms for the comparison.
                    if (program.getStart() * 1000L > ServerClock.getInstance().currentTimeMillis()) {
                        // 未开始的节目：预约或取消预约
                        if (ReservationManager.getInstance().toggleReservation(showChannel.getPid(), showChannel.getBuildId(), program)) {
                            ToastUtil.show(getContext(), "\u9884\u7ea6\u6210\u529f~");
                        } else {
                            ToastUtil.show(getContext(), "\u5df2\u53d6\u6d88\u9884\u7ea6~");
                        }
                        // Only the clicked row is redrawn to reflect the new reservation state,
                        // and the screen stays open.
                        binding.programView.refreshSelectedItem();
                    } else {
                        if (livePlayController == null) {
                            return;
                        }
                        Channel.PGroup group = groupAdapter.getGroupAt(binding.typeGrid.getSelectedPosition());
                        if (ProgramManager.isLive(program)) {
                            PlaybackTracker.switchChannel("\u8282\u76ee\u5355-\u76f4\u64ad");
                            livePlayController.playChannelInGroup(showChannel, group);
                        } else {
                            if (!PluginManager.isSupportTs(showChannel.getPid())) {
                                ToastUtil.show(getContext(), "\u5f53\u524d\u8282\u76ee\u4e0d\u652f\u6301\u56de\u770b");
                                return;
                            }
                            // needsVip is 1 when state is 1, or when state is negative on a free
                            // channel, and 0 otherwise. For example, state 2 gives 0, and state -1
                            // on a paid channel gives 0 with needsLogin 1.
                            int state = ProgramManager.getInstance().getReplayStatus(program, showChannel.getPid());
                            int needsVip = state != 1 && (state >= 0 || !ChannelUtil.isFree(showChannel)) ? 0 : 1;
                            int needsLogin = 0;
                            if (state < 0) {
                                needsLogin = 1;
                            }
                            boolean free = ChannelUtil.isFree(showChannel);
                            // Because free is false here, needsVip can be 1 only with state 1. So
                            // this blocks a paid, non-VIP viewer when the plan feature is on and
                            // RenmeLixManager does not allow the channel in this group. Example:
                            // state 1, vipOpen, not VIP, not allowed leads to the toast, the QR
                            // program time is set and the method returns.
                            if (AppConfig.getInstance().vipOpen && !CacheConfig.getInstance().isVip() && !free && needsVip != 0
                                    && (state != 1 || !RenmeLixManager.getInstance().isPlayAllowed(showChannel.getPid(), group.getGId()))) {
                                ToastUtil.show(getContext(), "\u4f1a\u5458\u4e13\u5c5e\u56de\u770b");
                                if (programQrView != null) {
                                    programQrView.setProgramTime(program.getStart());
                                }
                                return;
                            }
                            // A paid channel needs login when state is negative, or when state is
                            // 1 while the plan feature is off.
                            if (AppConfig.getInstance().loginOpen && !CacheConfig.getInstance().isLoggedIn() && !free
                                    && (needsLogin != 0 || state == 1 && !AppConfig.getInstance().vipOpen)) {
                                ToastUtil.show(getContext(), "\u767b\u5f55\u53ef\u56de\u770b");
                                if (programQrView != null) {
                                    programQrView.setProgramTime(program.getStart());
                                }
                                return;
                            }
                            EventTracker.getInstance().setSource("\u9891\u9053\u5217\u8868");
                            // The label depends on whether the program has already ended by the
                            // server clock.
                            PlaybackTracker.switchChannel(program.getEnd() * 1000L > ServerClock.getInstance().currentTimeMillis()
                                    ? "\u8282\u76ee\u5355-\u62a2\u5148\u770b" : "\u8282\u76ee\u5355-\u56de\u770b");
                            livePlayController.playChannelAtPosition(showChannel, group, program.getStart() * 1000L);
                        }
                        // After any play, the program list is flagged for reload and the screen
                        // closes through the Back path.
                        binding.programView.setRefresh(true);
                        MainContentFragment.this.onBackPressed();
                    }
                }
            }
        });
        // Chooses the QR panel for the focused program. Only a paid channel with replay support
        // can show it. For such a channel, a state that is not positive (or 1 with the plan
        // feature off) gives a login-based panel: the opener when logged in, otherwise QR without
        // play. State 1 for a non-VIP viewer shows QR with play allowed, and everything else hides
        // QR. Example: state 0, not logged in leads to updateProgramPanel(false, false).
        binding.programView.setFocusCall(new ProgramView.FocusCall() {
            @Override
            public void onProgramFocused(ProgramOuterClass.Program program) {
                if (program == null) {
                    updateProgramPanel(true, false);
                    return;
                }
                Channel.PinDao showChannel = binding.programView.getShowChannel();
                if (showChannel == null) {
                    showChannel = binding.channelView.getSelectChannel();
                }
                if (showChannel != null && !TextUtils.isEmpty(showChannel.getPid()) && !ChannelUtil.isFree(showChannel)
                        && PluginManager.isSupportTs(showChannel.getPid())) {
                    int state = ProgramManager.getInstance().getReplayStatus(program, showChannel.getPid());
                    if (!(state > 0 && (state != 1 || AppConfig.getInstance().vipOpen))) {
                        updateProgramPanel(CacheConfig.getInstance().isLoggedIn(), ChannelUtil.isFree(showChannel));
                    } else if (state == 1 && !CacheConfig.getInstance().isVip()) {
                        updateProgramPanel(false, true);
                    } else {
                        updateProgramPanel(true, false);
                    }
                    return;
                }
                updateProgramPanel(true, false);
            }
        });
        binding.programDateView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                // Each date change restarts the 200 ms timer, so only the date reached last is
                // loaded.
                AppRuntime.getInstance().getHandler().removeCallbacks(hideRunnable);
                AppRuntime.getInstance().getHandler().postDelayed(hideRunnable, 200L);
            }
        });
    }

    public final void releaseProductView() {
        if (null != productView) {
            // Unbinding with nulls lets the view drop its fragment manager and image before the
            // field is cleared.
            productView.bind(null, null);
            productView = null;
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // The delayed group apply is cancelled so it cannot run after release.
        AppRuntime.getInstance().getHandler().removeCallbacks(selectRunnable);
        if (mReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onTypeClicked(String type, String id, long time) {
        // The product action moves focus to the grid and selects the position findVipPosition
        // returns; a negative result leaves the selection alone. The schedule action needs a
        // non-empty id and passes a schedule with that pid and time on, with false as the second
        // argument.
        if (TextUtils.equals(type, "type_click_product")) {
            binding.typeGrid.requestFocus();
            int index = groupAdapter.findVipPosition();
            if (index >= 0) {
                binding.typeGrid.setSelectedPosition(index);
            }
        } else if (TextUtils.equals(type, "type_click_schedule")) {
            if (TextUtils.isEmpty(id)) return;
            Uefa.Schedule.Builder schedule = Uefa.Schedule.newBuilder();
            schedule.setPid(id);
            schedule.setProgramTime(time);

            ScheduleActionHelper.getInstance().playOrReserveSchedule(schedule.build(), false);
        }
    }

    @Override
    public void onRegionChanged(GroupCategory category, ProRegionEntity group) {
        applyRegion(category, group);
    }

    /**
     * Cancelling the pending delayed apply stops a VIP group apply from replacing the region
     * channel list that was just loaded.
     */
    public final void applyRegion(GroupCategory category, ProRegionEntity group) {
        binding.channelView.loadRegionChannels(category, group);
        AppRuntime.getInstance().getHandler().removeCallbacks(selectRunnable);
    }

    @Override
    public void onOverStep(boolean requestGroup) {
        // Child views call this at their edges: true sends focus to the grid, false to the channel
        // list.
        if (requestGroup) {
            binding.typeGrid.requestFocus();
        } else {
            binding.channelView.requestFocus();
        }
    }

    /**
     * 用户点击【返回】键
     */
    @Override
    public boolean onBackPressed() {
        // The stats event fires only when Back closes the product or login view while logged out.
        // Any error there is ignored so Back always reaches the base handler.
        try {
            if ((isProductViewShowing() || isLoginViewShowing()) && !CacheConfig.getInstance().isLoggedIn()) {
                StatsTracker.getInstance().track("返回关闭");
            }
        } catch (Exception ignored) {

        }
        PlayerControlManager.getInstance().muteSound();
        return super.onBackPressed();
    }

    @Override
    public boolean onKeyNavigate(View focusView, Presenter.ViewHolder viewItemHolder, int direction) {
        updatePlayerState();
        if (direction == 0) {
            // 向左
            if (binding.channelView.hasFocus()) {
                // From the channel list, left goes to the region picker when it is visible;
                // otherwise it goes to the grid and removes any ad overlay.
                if (binding.regionView.getVisibility() == View.VISIBLE) {
                    binding.regionView.requestFocus();
                    return true;
                }

                if (advView != null && advView.getVisibility() == View.VISIBLE) {
                    updateOverlay(false, false);
                }

                binding.typeGrid.requestFocus();
                binding.channelView.notifySelectionChanged();
                return true;
            }

            if (null != productView && productView.isAtLeftEdge()) {
                binding.typeGrid.requestFocus();
                return true;
            }

            if (isUefaViewShowing() && uefaView.hasFocus()) {
                binding.typeGrid.requestFocus();
                return true;
            }

            // Leaving the date column cancels the pending reload, returns to the channel panel
            // (mode 1), hides the QR panel and resizes the grid.
            if (binding.programDateView.hasFocus()) {
                AppRuntime.getInstance().getHandler().removeCallbacks(hideRunnable);
                setChannelListVisible(true);
                binding.channelView.requestFocus();
                updateProgramPanel(true, false);
                setPanelMode(1);
                animateListWidth(200);
                return true;
            }

            if (null != advView && advView.hasClearFocus()) {
                binding.channelView.requestFocus();
                return true;
            }

            if (binding.programView.hasFocus()) {
                binding.programDateView.requestFocus();
                updateProgramPanel(true, false);
                return true;
            }
        } else if (direction == 2) {
            // 向右
            if (binding.typeGrid.hasFocus()) {
                // From the grid, right goes to the region picker, the product page or the subject
                // page, whichever shows. The selected item is redrawn after layout.
                if (binding.regionView.getVisibility() == View.VISIBLE) {
                    binding.regionView.requestFocus();
                    binding.typeGrid.post(new Runnable() {
                        @Override
                        public void run() {
                            groupAdapter.refreshSelectedItem(binding.typeGrid.getSelectedPosition());
                        }
                    });
                    return true;
                }

                if (isProductViewShowing()) {
                    productView.requestContentFocus();
                    return true;
                }

                if (isUefaViewShowing()) {
                    uefaView.requestDefaultFocus();
                    return true;
                }

                try {
                    Object object = groupAdapter.getItem(binding.typeGrid.getSelectedPosition());
                    // Right is consumed but focus stays on the grid for a VIP group, whose page is
                    // applied by the delayed selection.
                    if (object instanceof GroupCategory && ChannelGroupUtils.isVipGroup(((GroupCategory) object).getGroup())) {
                        return true;
                    }
                } catch (Exception ignored) {

                }

                // Focus moves to the channel list only when it has rows and the empty layout is
                // hidden; the key is consumed either way.
                if (binding.channelView.getChildCount() > 0 && binding.channelEmptyLayout.getVisibility() != View.VISIBLE) {
                    binding.channelView.requestFocus();
                    animateListWidth(200);

                    binding.typeGrid.post(new Runnable() {
                        @Override
                        public void run() {
                            groupAdapter.refreshSelectedItem(binding.typeGrid.getSelectedPosition());
                        }
                    });
                }
                return true;
            }

            if (binding.channelView.hasFocus()) {
                // Right does nothing with the region picker or login showing. An ad overlay takes
                // focus first.
                if (binding.regionView.getVisibility() == View.VISIBLE
                        || isLoginViewShowing()) {
                    // 保持不动
                } else {
                    if (advView != null && advView.getVisibility() == View.VISIBLE) {
                        advView.requestClearFocus();
                        return true;
                    }
                    // The old program list is cleared before mode 2 shows it, so another channel's
                    // programs never flash on screen.
                    binding.programView.setPrograms(new ArrayList<>(), 0);
                    setPanelMode(2);

                    binding.programDateView.requestFocus();
                    binding.channelView.notifySelectionChanged();

                    Channel.PinDao selectChannel = binding.channelView.getSelectChannel();
                    // For the channel last played, the date column opens at the player's
                    // time-shift position; any other channel opens at time 0.
                    if (!ChannelUtil.isSameChannel(selectChannel, LivePlayController.lastPlayedChannel)) {
                        binding.programDateView.selectTime(0);
                    } else {
                        binding.programDateView.selectTime(livePlayController != null
                                ? livePlayController.getTimeShiftPosition() : 0);
                    }
                    // The debounced reload is cancelled and the guide loaded at once, because this
                    // is a direct open, not a date scroll.
                    AppRuntime.getInstance().getHandler().removeCallbacks(hideRunnable);
                    loadProgramGuide(0);
                    animateListWidth(200);
                }
                return true;
            }

            if (binding.programDateView.hasFocus()) {
                if (binding.programView.getVisibility() == View.VISIBLE) {
                    Channel.PinDao selectChannel = binding.channelView.getSelectChannel();
                    String selectChannelId = selectChannel != null ? selectChannel.getPid() : "x";
                    // Focus enters the program list only if it already holds programs for the
                    // selected channel; otherwise right is consumed and nothing moves.
                    if (binding.programView.hasPrograms(selectChannelId)) {
                        binding.programView.requestFocus();
                        binding.programDateView.focusSelected();
                    }
                    return true;
                }
            }
        } else if (direction == 3) {
            // 向下
            if (binding.channelView.hasFocus()) {
                // While the channel list is still scrolling, the key is swallowed so group
                // switches do not stack up. At the last group down does nothing.
                if (binding.channelView.isScrolling()) return true;

                int index = binding.typeGrid.getSelectedPosition();
                if (++index >= groupAdapter.getItemCount()) return true;

                // The item left behind and the new one are redrawn before the grid selection
                // moves, so the selected look follows.
                groupAdapter.refreshItem(index - 1);
                groupAdapter.refreshSelectedItem(index);
                binding.typeGrid.setSelectedPosition(index);

                GroupCategory category = ((GroupCategory) groupAdapter.getItem(index));
                // A region group always restarts at region 0 here, unlike the first apply in
                // applySelectedGroup, which may follow the playing channel.
                if (ChannelGroupUtils.isRegionGroup(category.getGroup())) {
                    binding.regionView.setVisibility(View.VISIBLE);
                    binding.regionView.loadRegions(0, true);
                    binding.channelView.loadRegionChannels(category, RegionHelper.regions.get(0));
                } else {
                    // A VIP group returns focus to the grid and goes through the delayed apply
                    // path.
                    if (ChannelGroupUtils.isVipGroup(category.getGroup())) {
                        binding.typeGrid.requestFocus();
                        applyChannelSelection();
                    } else {
                        binding.regionView.setVisibility(View.GONE);
                        // The 1 passed here (and -1 when moving up) tells the channel list which
                        // direction the group change came from.
                        binding.channelView.loadCategoryChannels(category, 1);
                    }
                }
                return true;
            }

            if (binding.programView.hasFocus()) {
                // In the program list, down moves to the next date and up to the previous one.
                moveProgramSelection(false);
                return true;
            }
        } else if (direction == 1) {
            // 向上
            if (binding.channelView.hasFocus()) {
                // Mirrors the down case: blocked while scrolling, and stops at the first group.
                if (binding.channelView.isScrolling()) return true;

                int index = binding.typeGrid.getSelectedPosition();
                if (--index < 0) return true;

                groupAdapter.refreshItem(index + 1);
                groupAdapter.refreshSelectedItem(index);
                binding.typeGrid.setSelectedPosition(index);

                GroupCategory category = ((GroupCategory) groupAdapter.getItem(index));
                if (ChannelGroupUtils.isRegionGroup(category.getGroup())) {
                    binding.regionView.setVisibility(View.VISIBLE);
                    binding.regionView.loadRegions(0, true);
                    binding.channelView.loadRegionChannels(category, RegionHelper.regions.get(0));
                } else {
                    if (ChannelGroupUtils.isVipGroup(category.getGroup())) {
                        binding.typeGrid.requestFocus();
                        applyChannelSelection();
                    } else {
                        binding.regionView.setVisibility(View.GONE);
                        binding.channelView.loadCategoryChannels(category, -1);
                    }
                }
                return true;
            }

            if (binding.programView.hasFocus()) {
                moveProgramSelection(true);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onKeyMove(int keyCode, int position) {
    }

    /**
     * This does nothing unless the date view is visible. The callback checks again, because the
     * panel may close, or another date or channel be chosen, before the result arrives.
     */
    public final void loadProgramGuide(int direction) {
        if (binding.programDateView.getVisibility() != View.VISIBLE) {
            return;
        }

        // The player's time-shift position is reused only when the selected channel is the one
        // playing; otherwise the selection starts at 0.
        Channel.PinDao selectChannel = binding.channelView.getSelectChannel();
        Channel.PinDao oldChannel =  livePlayController == null ? null : livePlayController.getCurrentChannel();
        long previousTime = livePlayController == null ? 0 : livePlayController.getTimeShiftPosition();

        // 如果切换到频道变了，那么需要重置切换记录
        long time = ChannelUtil.isSameChannel(selectChannel, oldChannel) ? previousTime : 0;

        binding.programView.updateProgramSelection(selectChannel, time, direction);

        // A channel without programs shows mode 4 at once and sends no request.
        if (ChannelUtil.hasNoProgram(selectChannel)) {
            binding.programView.setPrograms(new ArrayList<>(), direction);
            setPanelMode(4);
            return;
        }

        // Time, date position and channel are captured at request time so the callback can check
        // that they still match.
        long searchTime = binding.programDateView.getTime();
        int searchDate = binding.programDateView.getSelectedPosition();
        ProgramManager.getInstance().loadPrograms(selectChannel,
                searchTime, new ProgramManager.ProgramCallback() {
                    @Override
                    public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                        // 延时回调
                        if (binding.programDateView.getVisibility() != View.VISIBLE
                                || binding.programDateView.getSelectedPosition() != searchDate
                                || !ChannelUtil.isSameChannel(selectChannel, binding.channelView.getSelectChannel())) {
                            return;
                        }

                        // A null or empty result both lead to a null list, shown as mode 4. The
                        // last channel id is recorded for hasPrograms either way.
                        List<ProgramOuterClass.Program> list = null;
                        if (null != programs && programs.getProgramsList() != null
                                && !programs.getProgramsList().isEmpty()) {
                            list = programs.getProgramsList();
                        }
                        binding.programView.setLastChannelId(selectChannel.getPid());
                        binding.programView.setPrograms(list, direction);
                        if (null == list || list.isEmpty()) {
                            setPanelMode(4);
                        } else {
                            setPanelMode(2);
                        }
                    }
                });
    }

    /**
     * Moves the date column by one and reloads the guide, passing the displacement as the
     * direction. Previous stops at 0; next stops at the last date, but proceeds when the adapter
     * is null. Example: with 7 dates, index 6 does nothing and index 3 selects 4 and loads with
     * direction 1.
     */
    public final void moveProgramSelection(boolean prev) {
        int index = binding.programDateView.getSelectedPosition();
        if (prev) {
            if (index == 0) return;
        } else {
            if (binding.programDateView.getAdapter() == null
                    || index < binding.programDateView.getAdapter().getItemCount() - 1) {
                // 继续走后续流程
            } else {
                return;
            }
        }

        int displacement = prev ? -1 : 1;
        index += displacement;
        binding.programDateView.selectDate(index);

        AppRuntime.getInstance().getHandler().removeCallbacks(hideRunnable);
        loadProgramGuide(displacement);
    }

    /**
     * true removes the QR view and restores the plain program background. false shows the QR panel
     * for the selected channel, or for "" when none is selected. The QR view gets play permission
     * only when allowPlay and the plan feature are both on.
     */
    public final void updateProgramPanel(boolean showOpener, boolean allowPlay) {
        if (showOpener) {
            binding.programView.setBackgroundResource(R.drawable.bg_maincontent_program);
            if (null != programQrView) {
                programQrView.release();
                programQrView = null;
            }
            binding.qrContainer.removeAllViews();
            binding.qrContainer.setVisibility(View.GONE);
        } else {
            binding.qrContainer.setVisibility(View.VISIBLE);
            if (null == programQrView) {
                // The QR view is inflated only once and reused until showOpener releases it.
                programQrView = ViewUtils.inflate(ProgramQrView.class, binding.qrContainer);
            }
            binding.programView.setBackgroundResource(R.drawable.bg_maincontent_program_view);

            // 设置回看对应的频道
            Channel.PinDao selectChannel = binding.channelView.getSelectChannel();
            String pid = (selectChannel == null) ? "" : selectChannel.getPid();
            programQrView.setChannelId(pid);

            programQrView.show(allowPlay
                    &&AppConfig.getInstance().vipOpen);
        }
    }
}
