/*
 * A two-column settings dialog for the live player: the left list (menuList) holds MenuTitleItem
 * categories built in initMenu, and the right row (optionList) holds MenuItem options for
 * whichever category has focus. Focusing a category runs refreshFavorites, which fills the options
 * from buildItemsForType, and updateViewsForItem, which for the personal, about-us and
 * customer-service categories hides the options and shows a panel in contentContainer instead.
 * Clicking an option goes through onOptionClicked, which applies the choice through the player,
 * PluginManager, ServerClock, RegionHelper or ChannelManager. onResume registers the fragment as
 * the IdleTimer listener, and its run method dismisses the dialog. onDismiss clears the panel, the
 * player reference and the group-change flag.
 */
package app.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter.ViewHolder;

import api.app.Upgrade;
import api.live.Channel;

import com.norrovex.base.entity.ProRegionEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.act.SSHomeActivity;
import com.quatetec.starryskylive.ui.maincontent.data.DataUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentDetailData;
import com.quatetec.starryskylive.ui.maincontent.widget.PersonalCenterView;
import com.quatetec.starryskylive.ui.widget.CustomerView;
import com.quatetec.starryskylive.ui.widget.AboutUsView;
import com.quatetec.tvsdk.plugin.DecoderMode;
import com.quatetec.tvsdk.plugin.PluginManager;

import app.menu.model.MenuItem;
import app.menu.model.MenuItemType;
import app.menu.model.MenuTitleItem;
import app.menu.presenter.MenuAdapter;
import app.menu.presenter.MenuPresenter;
import app.AppConstants;
import app.base.common.BaseBindingDialog;
import callbacks.BoolCallback;
import app.channel.ChannelGroupUtils;
import app.channel.ChannelManager;
import app.channel.ChannelUtil;
import app.live.ui.ServerClock;
import logging.LogUploader;
import app.account.CacheConfig;
import app.login.LoginListener;
import app.user.stats.StatsTracker;
import live.player.controller.LivePlayController;
import app.renmelix.RenmeLixManager;
import app.util.AdManager;
import app.util.AppConfig;
import app.live.ui.AppSettings;
import app.util.FavoriteManager;
import app.live.ui.AppRuntime;
import app.util.RegionHelper;
import app.util.ToastUtil;
import app.util.ViewUtils;
import tv.databinding.PlayerMenuBinding;
import app.leanback.listener.KeyNavigationListener;
import app.leanback.listener.ItemKeyListener;
import app.leanback.listener.ItemClickListener;
import app.dialog.UpgradeDialog;
import base.prefs.PreferenceStore;
import tv.util.SettingsNavigator;
import core.tv.live.helper.ApkInstaller;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the implemented interfaces, only Runnable does real work here: run dismisses the dialog. The
 * three leanback listener methods are empty or return false, and the adapters get their own
 * listeners in bindListeners.
 */
public class PlayerMenuFragment extends BaseBindingDialog<PlayerMenuBinding> implements Runnable, OnChildSelectedListener, KeyNavigationListener, ItemClickListener {
    /**
     * Backs menuList. initMenu creates it, so it is null until initViews runs, which is why
     * handleKeyAction checks it before use.
     */
    public MenuAdapter menuAdapter;
    /**
     * Backs optionList. Its contents are replaced by refreshFavorites each time a different
     * category gains focus.
     */
    public MenuPresenter optionAdapter;
    /**
     * Rebuilt from scratch by each initMenu call, and its positions are what focusInitialItem and
     * onLoginCancel select by index.
     */
    public List<MenuTitleItem> menuItems = new ArrayList<>();
    public static final String TAG = PlayerMenuFragment.class.getName();
    /**
     * Written here only: true after onResume or when unhidden, false on hide or dismiss.
     */
    public boolean shown = false;
    /**
     * Set only by the two-argument constructor and set to null in onDismiss. buildItemsForType and
     * the proportion option check it before use.
     */
    public LivePlayController player = null;
    /**
     * Handed to AboutUsView when that panel is created.
     */
    public FragmentManager fragmentManager = null;
    /**
     * The last menu type whose options were built. initMenu clears it with the option list.
     */
    public MenuItemType selectedType = null;

    /**
     * Each panel is created into binding.contentContainer the first time its category is shown.
     * Its toggle method removes it and sets the field back to null.
     */
    public AboutUsView aboutUsView;
    public PersonalCenterView personalCenterView;
    public CustomerView customerView;

    /**
     * Set when an option toggles a channel group's hidden state. onDismiss sends the refresh
     * broadcast only if it is true and then clears it.
     */
    public boolean groupChanged;

    /**
     * Leaves player and fragmentManager null, so the favourite row stays empty and AboutUsView
     * receives a null manager.
     */
    public PlayerMenuFragment() {
    }

    public PlayerMenuFragment(LivePlayController player, FragmentManager fragmentManager) {
        this.player = player;
        this.fragmentManager = fragmentManager;
    }


    @Override
    public void onItemClicked(View itemView, int adapterPosition, ViewHolder viewHolder, Object item) {

    }

    @Override
    public boolean onKeyNavigate(View childView, ViewHolder childViewHolder, int keyCode) {
        return false;
    }

    /**
     * Forwards to onChildSelectedHook, which has an empty body, so selecting a child currently has
     * no effect.
     */
    @Override
    public void onChildSelected(ViewGroup parentView, View selectedChild, int selectedPosition, long itemId) {
        onChildSelectedHook();
    }

    public final void onChildSelectedHook() {

    }

    /**
     * onDismiss removes the personal center through togglePersonalCenterView(false), which also
     * calls setActive(false), and then drops the player reference.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        shown = false;

        togglePersonalCenterView(false);
        DataUtil.reportHide();

        player = null;
        // The list-refresh broadcast is sent only once per dismissal, however many groups were
        // toggled, and only when an application context exists.
        if (AppConstants.appContext != null && groupChanged) {
            AppConstants.appContext.sendBroadcast(new Intent("ACTION_REFRESH_CTYPELIST"));
        }
        groupChanged = false;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            shown = true;
        } else {
            shown = false;
        }
    }

    /**
     * Registers this fragment as the IdleTimer listener each time the dialog resumes and starts
     * the timer, so the timer's callback reaches run.
     */
    @Override
    public void onResume() {
        super.onResume();
        shown = true;
        IdleTimer.getInstance().setListener(this);
        IdleTimer.getInstance().start();
    }

    /**
     * Dismisses with state loss allowed, so the call can also run after the host activity has
     * saved its state.
     */
    @Override
    public void run() {
        dismissAllowingStateLoss();
    }

    public void dismissSafely() {
        dismissAllowingStateLoss();
    }

    /**
     * Only stops the idle timer. togglePersonalCenterView calls it when showing the panel, but
     * updateViewsForItem then ends with onUserInteracted, which starts the timer again.
     */
    public void refreshUserState() {
        IdleTimer.getInstance().stop();
    }

    /**
     * Creates new adapters on every call and resets selectedType to null, so the first category
     * focus afterwards always rebuilds the option row.
     */
    public final void initMenu() {
        menuAdapter = new MenuAdapter(context);
        optionAdapter = new MenuPresenter(context);
        selectedType = null;
        binding.optionList.setAdapter(optionAdapter);
        binding.optionList.setHorizontalMargin(ScaleSizeUtil.getInstance().scaleWidth(20));
        binding.optionList.setGravity(Gravity.CENTER);

        // Item order matters: focusInitialItem and onLoginCancel select position 4, expecting
        // TYPE_personal there whenever loginOpen is true. Without login, at least nine items are
        // always added, so the size check in focusInitialItem passes either way.
        menuItems.clear();
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_collect, "收藏频道"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_definition, "清晰度"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_proportion, "画面比例"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_decode, "播放解码"));
        // With both loginOpen and vipOpen on, the list holds 12 entries: personal is at index 4,
        // channel management at 7 and customer service at 8. With both off it holds the nine
        // unconditional entries.
        if (AppConfig.getInstance().loginOpen) {
            menuItems.add(new MenuTitleItem(MenuItemType.TYPE_personal, DataUtil.getUserCenterTitle()));
        }
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_region, "省份设置"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_update, "升级检查"));
        if (AppConfig.getInstance().vipOpen) {
            menuItems.add(new MenuTitleItem(MenuItemType.TYPE_hideGroup, "频道管理"));
        }
        if(AppConfig.getInstance().loginOpen) {
            menuItems.add(new MenuTitleItem(MenuItemType.TYPE_Official_Account, "客服服务"));
        }
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_other, "偏好设置"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_aboutus, "关于我们"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_reset, "应用重置"));
        menuAdapter.setItems(menuItems);
        binding.menuList.setAdapter(menuAdapter);

        // Must come after both adapters are created, because bindListeners installs listeners on
        // menuAdapter and optionAdapter directly.
        bindListeners();

        // The initial focus is posted through AppRuntime with a 50 ms delay instead of being
        // requested while the adapters are being attached.
        AppRuntime.getInstance().postDelayed(this::focusInitialItem, 50L);

    }

    public final void onSetupExtra() {
    }

    private void focusInitialItem() {
        binding.menuList.requestFocus();

        // With login enabled, index 4 is the personal-center entry, because exactly four items
        // (collect, definition, proportion, decode) are always added ahead of it in initMenu.
        // Adding or reordering items before TYPE_personal moves this target, and the same index is
        // used in onLoginCancel.
        if (menuItems != null && menuItems.size() > 4) {
            if (AppConfig.getInstance().loginOpen) {
                binding.menuList.setSelectedPosition(4);
            } else {
                binding.menuList.setSelectedPosition(0);
            }
        }
    }

    /**
     * Despite its name, this handles focus on the left category list. The adapter is told about
     * both focus gain and loss, but the options are rebuilt only on gain, and only when the
     * focused type differs from selectedType.
     */
    private void onOptionFocused(View focusView, ViewHolder viewHolder, Object obj, int position, boolean hasFocus) {
        menuAdapter.notifyFocus(viewHolder, hasFocus, position);
        if (!(obj instanceof MenuTitleItem)) return;
        if (!hasFocus) return;
        onIdlePauseCheck();
        MenuTitleItem playerItem = (MenuTitleItem) obj;
        if (playerItem == null) return;
        // Example: moving from definition to proportion rebuilds the options and switches panels.
        // Leaving the row and returning to proportion leaves the current option row untouched.
        if (!playerItem.getType().equals(selectedType)) {
            refreshFavorites(playerItem.getType());
            updateViewsForItem(playerItem);
            selectedType = playerItem.getType();
        }
        // The channel-management tip is hidden whenever a category gains focus.
        // onOptionItemFocused shows it again when a channel-management option gains focus.
        ViewUtils.setVisible(binding.hideGroupTip, false);
    }

    /**
     * Handles focus on the right option row. Every focus change, including loss, updates the
     * option highlight and restarts the idle timer through onIdlePauseCheck.
     */
    private void onOptionItemFocused(View focusView, ViewHolder viewHolder, Object obj, int position, boolean hasFocus) {
        optionAdapter.setItemFocus(viewHolder, hasFocus, obj);
        onIdlePauseCheck();
        if (hasFocus && obj instanceof MenuItem && ((MenuItem) obj).getType() == MenuItemType.TYPE_hideGroup) {
            ViewUtils.setVisible(binding.hideGroupTip, true);
        }
    }

    public final void bindListeners() {
        menuAdapter.setOnItemViewFocusedListener((v, vh, tag, pos, focused) -> {
            onOptionFocused(v, vh, tag, pos, focused);

        });
        // Clicking a category acts only for reset and preferences, both handled by
        // SettingsNavigator. All other categories act through their options.
        menuAdapter.setOnItemViewClickedListener(new ItemClickListener() {
            @Override
            public void onItemClicked(View view, int callbackId, ViewHolder item, Object tag) {
                if (tag instanceof MenuTitleItem) {
                    MenuTitleItem playerItem = (MenuTitleItem) tag;
                    if (playerItem.getType() == MenuItemType.TYPE_reset) {
                        SettingsNavigator.doResetAppData(getActivity());
                    } else if (playerItem.getType() == MenuItemType.TYPE_other) {
                        SettingsNavigator.start(getContext());
                    }
                }

            }
        });
        // Key overstep on the category list is always consumed, because onMenuKey returns true
        // after handleKeyAction.
        menuAdapter.setOverStepListener((view, type, keyEvent) -> onMenuKey(view, type, keyEvent));

        optionAdapter.setOnItemViewFocusedListener((v, vh, tag, pos, focused) -> {
            onOptionItemFocused(v, vh, tag, pos, focused);
        });
        // Overstep on the option row is consumed even when requestFocusOnBinding ignores the key
        // code, so focus stays in place for codes other than 3.
        optionAdapter.setOverStepListener(new KeyNavigationListener() {
            @Override
            public boolean onKeyNavigate(View childView, ViewHolder childViewHolder, int keyCode) {
                requestFocusOnBinding(keyCode);
                return true;
            }
        });

        // Every option click restarts the idle timer before dispatching. Tags that are not a
        // MenuItem are ignored.
        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClicked(View view, int callbackId, ViewHolder item, Object tag) {
                onIdlePauseCheck();
                if (tag instanceof MenuItem) {
                    onOptionClicked((MenuItem) tag, callbackId, item);
                }
            }
        };
        optionAdapter.setOnItemViewClickedListener(itemClickListener);

        optionAdapter.setItemKeyListener(new ItemKeyListener() {
            @Override
            public boolean onItemKey(View view, int position, KeyEvent event, int keyCode, ViewHolder item, Object tag) {
                // Option rows are rebound on key-down in debug mode. Returning false
                // lets normal key handling continue.
                if (event.getAction() == KeyEvent.ACTION_DOWN && AppSettings.isDebugMode()) {
                    optionAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
    }


    /**
     * Restarts the idle timer after resetTimeout. updateViewsForItem uses it when the focused
     * category changes.
     */
    public void onUserInteracted() {
        IdleTimer.getInstance().stop();
        IdleTimer.resetTimeout();
        IdleTimer.getInstance().start();

    }

    /**
     * Restarts the idle timer after disableTimeout rather than resetTimeout. Option focus, option
     * clicks and category focus call it.
     */
    public void onIdlePauseCheck() {
        IdleTimer.getInstance().stop();
        IdleTimer.disableTimeout();
        IdleTimer.getInstance().start();
    }

    /**
     * Dispatches on the clicked option's type. Position is the adapter position passed by the
     * click listener and is used to mark or rebind that row.
     */
    public void onOptionClicked(final MenuItem item, int position, ViewHolder vh) {
        switch (item.getType()) {
            case TYPE_collect: {
                // Self-built channels are rejected with a tip before the favourite state is read
                // or toggled.
                if (ChannelUtil.isSelfBuilt(player.getCurrentChannel())) {
                    ToastUtil.showTip(AppConstants.appContext, "自建频道不能收藏");
                    return;
                }
                if (!FavoriteManager.getInstance().isFavorite(player.getCurrentChannel())) {
                    FavoriteManager.getInstance().addFavorite(player.getCurrentChannel());
                } else {
                    FavoriteManager.getInstance().removeFavorite(player.getCurrentChannel());
                }
                // Rebuilding the collect row flips its single title between the collected and
                // uncollected labels, and also sends the favourites refresh broadcast.
                refreshFavorites(MenuItemType.TYPE_collect);
                break;
            }
            case TYPE_definition: {
                // Switching quality is skipped when the chosen stream is already the current one,
                // or while isActivityLocked reports the VIP background.
                final int streamIndex = item.getStreamIndex();
                if (PluginManager.getCurrentStreamIndex() == streamIndex) {
                    return;
                }
                if (isActivityLocked()) {
                    return;
                }
                RenmeLixManager.getInstance().checkPlayPermission(item.getQualityLevel(), item.getMaxLevel(),
                        new BoolCallback() {
                            @Override
                            public void onEnabledChanged(boolean enabled) {
                                // Both outcomes of the permission callback close the menu first.
                                // On success the stream is switched; on failure the product dialog
                                // is shown.
                                dismissAllowingStateLoss();
                                if (enabled) {
                                    PluginManager.triggerClick();
                                    RenmeLixManager.getInstance().switchStream(streamIndex);
                                    ToastUtil.showTip(context, "正在为您切换清晰度...");
                                } else {
                                    ToastUtil.showError(context, "这是会员专属源哦");
                                    // The no-permission event is reported only when no trial is
                                    // active, but the product dialog is shown in either case.
                                    if (!RenmeLixManager.getInstance().isTrialActive()) {
                                        AdManager.getInstance().reportEvent("id_renmelix_none", "renmelix_none");
                                    }
                                    RenmeLixManager.getInstance().showProductDialog(-1);
                                }
                            }
                        });
                break;
            }
            case TYPE_proportion: {
                if (isActivityLocked()) {
                    return;
                }
                // The aspect option carries its mode in the source index, which is passed straight
                // to setDisplayMode. The row is marked selected even when player is null.
                final int streamIndex = item.getSourceIndex();
                if (player != null) {
                    player.setDisplayMode(streamIndex);
                }
                optionAdapter.selectPosition(position);
                break;
            }
            case TYPE_decode: {
                DecoderMode decoderMode = item.getDecoderMode();
                // Options without a decoder mode are ignored before the lock check.
                if (decoderMode == null) {
                    return;
                }
                if (isActivityLocked()) {
                    return;
                }
                PluginManager.toggleDecoder(decoderMode, 1, true);
                ToastUtil.showInfo(getContext(), "已为您切换至：" + item.getDecoderLabel());
                optionAdapter.selectPosition(position);
                break;
            }
            case TYPE_region: {
                // A region with an empty code keeps the existing city code. The province code
                // comes from the parent unless the parent is CN: an entry with parent CN uses its
                // own code, while any other entry uses its parent's code.
                ProRegionEntity regionEntity = item.getRegion();
                if (regionEntity == null) {
                    return;
                }
                ServerClock rt = ServerClock.getInstance();
                if (!regionEntity.getCode().isEmpty()) {
                    rt.setCityCode(regionEntity.getCode());
                }
                if (!regionEntity.getParentCode().equals("CN")) {
                    RegionHelper.regionCode = regionEntity.getParentCode();
                } else {
                    RegionHelper.regionCode = regionEntity.getCode();
                }
                // RegionHelper.refresh runs after regionCode and regionSelected are set, and the
                // same regionCode is then stored as the provinces code.
                RegionHelper.regionSelected = true;
                RegionHelper.refresh();
                rt.setProvincesCode(RegionHelper.regionCode);
                optionAdapter.selectPosition(position);
                break;
            }
            case TYPE_update: {
                // The special upgrade code starts an online version check whose result goes to
                // handleUpgrade. Any other code is stored as the update frequency, and the row is
                // marked.
                if (item.getUpgradeCode() == MainContentDetailData.Type_Detail_Upgrade_Adj) {
                    ApkInstaller.checkUpgrade(updateInfo -> handleUpgrade(updateInfo));
                } else {
                    ServerClock rt = ServerClock.getInstance();
                    rt.setUpdateFreq(item.getUpgradeCode());
                    optionAdapter.selectPosition(position);
                }
                break;
            }
            case TYPE_other: {
                //1.更新mark
                item.setChecked(!item.isChecked());
                boolean check = item.isChecked();
                //2.实现选中功能逻辑
                int optionid = item.getOptionId();
                // Each known option id writes the new checked value to one stored flag. An unknown
                // id only flips the mark on screen.
                switch (optionid) {
                    case MainContentDetailData.Type_Detail_Orther_Num:
                        ServerClock.getInstance().putBoolean("KEY_SHOW_CNNum", check);
                        break;
                    case MainContentDetailData.Type_Detail_Orther_SwitchCtrl:
                        ServerClock.getInstance().putBoolean("KEY_Turn_Key", check);
                        break;
                    // The on-screen time option also broadcasts showScreenTime, so the display can
                    // react to the new value.
                    case MainContentDetailData.Type_Detail_Orther_Time: {
                        ServerClock.getInstance().putBoolean("KEY_Time_Screen", check);
                        Intent intent = new Intent();
                        intent.setAction("showScreenTime");
                        context.sendBroadcast(intent);
                        break;
                    }
                    case MainContentDetailData.Type_Detail_Orther_Boot:
                        ServerClock.getInstance().setAutoStart(check);
                        break;
                    case MainContentDetailData.Type_Detail_Orther_PLAYRECORD:
                        ServerClock.getInstance().setOpenConfig(check);
                        break;
                    case MainContentDetailData.Type_Detail_Teaching:
                        PreferenceStore.getInstance(AppConstants.appContext).setEnabled(check);
                        break;
                }
                //3.UI更新mark显示
                optionAdapter.setMarkVisible((MenuPresenter.ItemViewHolder) vh, position, check);
                break;
            }
            case TYPE_aboutus: {
                LogUploader.upload();
                break;
            }
            case TYPE_hideGroup: {
                // getLockLevel decides what happens: a negative value ignores the click, and zero
                // only shows the members-only tip. Any positive value goes on to the toggle.
                Channel.PGroup channelGroup = item.getGroup();
                int groupIndex = ChannelGroupUtils.getLockLevel(item.getGroup());
                if (groupIndex < 0) {
                    return;
                }
                if (groupIndex == 0) {
                    ToastUtil.showTip(AppConstants.appContext, "会员可隐藏");
                    return;
                }
                Channel.PGroup currentGroup = LivePlayController.currentGroup;
                // The group currently playing cannot be toggled. The comparison uses group ids and
                // is skipped when the option's group id is empty.
                if (currentGroup != null && !TextUtils.isEmpty(channelGroup.getGId()) && TextUtils.equals(currentGroup.getGId(), channelGroup.getGId())) {
                    ToastUtil.showTip(AppConstants.appContext, "正在播放当前频道组的节目，请换台后再隐藏");
                    return;
                }
                // The variable named visible holds the negation of the group's current hidden
                // state, which is the state being switched to. Both DataUtil.addGroup and
                // setGroupHidden receive that value.
                boolean visible = !ChannelGroupUtils.isHidden(channelGroup);
                DataUtil.addGroup(channelGroup.getGName(), visible);
                ChannelManager.getInstance().setGroupHidden(channelGroup.getGId(), visible);
                // Rebinding just this row redraws the group's new state, and groupChanged makes
                // onDismiss send the list-refresh broadcast.
                optionAdapter.notifyItemChanged(position);
                groupChanged = true;
                break;
            }
        }
    }

    private boolean onMenuKey(View view, ViewHolder vh, int key) {
        handleKeyAction(key);
        return true;
    }


    /**
     * Only keyAction 1 is handled. It stops if the selected category is out of range, not a
     * MenuTitleItem, null, reset or customer service. For channel management it also stops, with a
     * tip, when optionAdapter has no selected position; refreshFavorites leaves that at -1 when no
     * group is hidden.
     */
    public void handleKeyAction(int keyAction) {

        if (keyAction == 1) {
            if (menuAdapter != null) {
                int idx = binding.menuList.getSelectedPosition();
                if (idx < 0 || idx >= menuAdapter.getItemCount())
                    return;

                Object item = menuAdapter.getItem(idx);
                if (!(item instanceof MenuTitleItem)) {
                    return;
                }

                MenuItemType type = ((MenuTitleItem) item).getType();
                if (type == null || type.equals(MenuItemType.TYPE_reset) || type.equals(MenuItemType.TYPE_Official_Account)) {
                    return;
                } else if (type.equals(MenuItemType.TYPE_hideGroup)) {
                    if (optionAdapter != null && optionAdapter.getSelectedPosition() < 0) {
                        ToastUtil.showTip(getContext(), "当前所有频道组都不能隐藏");
                        return;
                    }
                }
            }


            // While the personal center or about panel is visible, this key moves focus into that panel
            // instead of the options (the personal center only once CacheConfig is enabled).
            if (personalCenterView != null && personalCenterView.getVisibility() == View.VISIBLE) {
                // While the personal center is visible, the key is always consumed. Focus moves
                // into the panel only when CacheConfig is enabled.
                if (CacheConfig.getInstance().isEnabled()) {
                    personalCenterView.goBack();
                    if (menuAdapter != null) {
                        menuAdapter.clearSelection();
                    }
                }

                return;
            } else {
                if (aboutUsView != null && aboutUsView.getVisibility() == View.VISIBLE) {
                    aboutUsView.requestUploadFocus();
                    if (menuAdapter != null) {
                        menuAdapter.clearSelection();
                    }

                    return;
                }
            }

            // By default the key moves focus into the option row and clears the category
            // highlight.
            binding.optionList.requestFocus();
            if (menuAdapter != null) {
                menuAdapter.clearSelection();
            }
        }
    }

    /**
     * Rebuilds the option row for a category. A null or empty option list clears the row and
     * returns early, so no width change or broadcast happens in that case.
     */
    public final void refreshFavorites(final MenuItemType itemType) {
        List<MenuItem> options = buildItemsForType(itemType);

        if (options == null || options.isEmpty()) {
            if (optionAdapter != null) {
                optionAdapter.setItems(new ArrayList<>());
            }
            return;
        }
        int selectIdx = -1;

        if (optionAdapter != null) {
            // The row is 240 units wide per option before scaling, capped at 1900. For example, 3
            // options give 720, and 9 options would give 2160, which is capped to 1900.
            int width = Math.min(options.size() * 240, 1900);
            int scaledWidth = ScaleSizeUtil.getInstance().scaleWidth(width);
            ViewGroup.LayoutParams params = binding.optionList.getLayoutParams();
            params.width = scaledWidth;

            for (MenuItem opt : options) {
                if (opt != null) {
                    // The first option that is checked, or whose group is hidden, becomes the
                    // selection. When none match, selectIdx stays -1.
                    if (opt.isChecked() || ChannelGroupUtils.isHidden(opt.getGroup())) {
                        selectIdx = options.indexOf(opt);
                        break;
                    }
                }
            }

            binding.optionList.setLayoutParams(params);
            optionAdapter.setItems(options);
            optionAdapter.setSelectedPosition(selectIdx);
        }

        // When optionAdapter is null, selectIdx stays -1 and the list selection is not changed.
        if (selectIdx >= 0) {
            binding.optionList.setSelectedPosition(selectIdx);
        }

        // The favourites refresh broadcast goes out every time the collect category gains focus,
        // not only after a favourite toggle, because onOptionFocused also calls this method.
        if (itemType.equals(MenuItemType.TYPE_collect) && getContext() != null) {
            Intent intent = new Intent();
            intent.setAction("ACTION_REFRESHFAV_LXKK");
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Reports true only when the host is SSHomeActivity and its VIP background is showing. Any
     * other host, or no host, yields false.
     */
    public final boolean isActivityLocked() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SSHomeActivity) {
            return ((SSHomeActivity) activity).isVipBackgroundShowing();
        }
        return false;
    }

    private void showAlreadyLatest() {
        ToastUtil.showToast(getContext(), "已更新到最新版本");
    }

    /**
     * The upgrade dialog opens only when the server's version code is strictly greater than the
     * installed one. A null result or an equal or older version instead posts the already-latest
     * toast through AppRuntime.
     */
    private void handleUpgrade(Upgrade.UpgradeInfo info) {
        if (info != null && info.getVersionCode() > AppSettings.getVersionCode()) {
            new UpgradeDialog(info).show(getChildFragmentManager());
        } else {
            AppRuntime.getInstance().post(this::showAlreadyLatest);
        }
    }

    /**
     * Personal, customer-service, reset and any other unlisted types fall to default and return an
     * empty list, which makes refreshFavorites clear the option row for them.
     */
    public final List<MenuItem> buildItemsForType(final MenuItemType type) {
        List<MenuItem> result = new ArrayList<>();
        switch (type) {
            case TYPE_collect: {
                // The collect row has exactly one entry, labelled by whether the current channel
                // is a favourite, and is empty when player is null.
                if (player != null) {
                    String title = FavoriteManager.getInstance().isFavorite(player.getCurrentChannel()) ? "已收藏" : "收藏";
                    MenuItem item = new MenuItem(title, MenuItemType.TYPE_collect);
                    result.add(item);
                }
                break;
            }
            case TYPE_hideGroup:
                result = MenuFactory.buildGroupMenu();
                break;
            case TYPE_definition:
                result = MenuFactory.buildStreamMenu();
                break;
            case TYPE_proportion:
                result = MenuFactory.buildAspectMenu();
                break;
            case TYPE_decode:
                result = MenuFactory.buildDecoderMenu();
                break;
            case TYPE_region:
                result = MenuFactory.buildRegionMenu();
                break;
            case TYPE_update:
                result = MenuFactory.buildUpdateMenu();
                break;
            case TYPE_other:
                result = MenuFactory.buildSettingsMenu();
                break;
            case TYPE_aboutus:
                result = MenuFactory.buildUploadLogMenu();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The three panel categories are matched by enum name and hide the option row. In every
     * branch, the panel being shown is toggled last.
     */
    public final void updateViewsForItem(MenuTitleItem item) {
        if (item == null) {
            return;
        }
        MenuItemType itemType = item.getType();
        boolean isAboutUs = itemType != null && TextUtils.equals(itemType.name(), MenuItemType.TYPE_aboutus.name());
        boolean isPersonalCenter = itemType != null && TextUtils.equals(itemType.name(), MenuItemType.TYPE_personal.name());
        boolean isOfficialAccount = itemType != null && TextUtils.equals(itemType.name(), MenuItemType.TYPE_Official_Account.name());

        boolean hideOptionList = isAboutUs || isPersonalCenter || isOfficialAccount;

        binding.optionList.setVisibility(hideOptionList ? View.GONE : View.VISIBLE);

        // Because each removal sets the shared contentContainer to GONE, toggling the shown panel
        // last prevents a later removal from hiding the container the new panel was just created
        // in.
        if (isPersonalCenter) {
            toggleCustomerView(isOfficialAccount);
            toggleAboutUsView(isAboutUs);
            togglePersonalCenterView(isPersonalCenter);
        } else if (isAboutUs) {
            togglePersonalCenterView(isPersonalCenter);
            toggleCustomerView(isOfficialAccount);
            toggleAboutUsView(isAboutUs);
        } else {
            togglePersonalCenterView(isPersonalCenter);
            toggleAboutUsView(isAboutUs);
            toggleCustomerView(isOfficialAccount);
        }

        onUserInteracted();
    }

    /**
     * Showing reuses an existing customer panel. Hiding removes it, hides the shared container and
     * nulls the field, and does nothing when it is already absent.
     */
    public final void toggleCustomerView(boolean show) {
        if (!show) {
            if (customerView != null) {
                ViewUtils.removeView(customerView);
                binding.contentContainer.setVisibility(View.GONE);
                customerView = null;
            }
        } else {
            if (customerView == null) {
                customerView = CustomerView.create(binding.contentContainer);
            }
        }
    }

    /**
     * Unlike the other two toggles, this one sets the field to null even when no panel exists. On
     * creation the panel receives the constructor's fragmentManager.
     */
    public final void toggleAboutUsView(boolean show) {
        if (!show) {
            if (aboutUsView != null) {
                ViewUtils.removeView(aboutUsView);
                binding.contentContainer.setVisibility(View.GONE);
            }
            aboutUsView = null;
        } else {
            if (aboutUsView == null) {
                aboutUsView = AboutUsView.create(binding.contentContainer);
                aboutUsView.setFragmentManager(fragmentManager);
            }
        }
    }

    /**
     * Hiding deactivates the panel before removing it. Showing stops the idle timer, and builds
     * and activates the panel only if none exists yet, so repeated shows keep the same instance
     * and its listeners.
     */
    public final void togglePersonalCenterView(boolean show) {
        if (!show) {
            if (personalCenterView != null) {
                personalCenterView.setActive(false);
                ViewUtils.removeView(personalCenterView);
                binding.contentContainer.setVisibility(View.GONE);
                personalCenterView = null;
            }
        } else {
            refreshUserState();
            if (personalCenterView == null) {
                personalCenterView = PersonalCenterView.create(binding.contentContainer);
                // Overstep inside the personal center uses the same rule as the option row: code 3
                // returns focus to the category list, and the key is always consumed.
                personalCenterView.setOverStep(new KeyNavigationListener() {
                    @Override
                    public boolean onKeyNavigate(View v, ViewHolder vh, int key) {
                        requestFocusOnBinding(key);
                        return true;
                    }
                });
                personalCenterView.setManager(getChildFragmentManager());
                personalCenterView.setLoginListener(new LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        // Both a login and a logout are tracked and then close the whole menu.
                        StatsTracker.getInstance().track("登录成功");
                        dismiss();
                    }

                    @Override
                    public void onLogout() {
                        StatsTracker.getInstance().track("退出登录");
                        dismiss();
                    }

                    @Override
                    public void onLoginCancel() {
                        // A cancelled login refocuses the category list at the same index
                        // focusInitialItem uses: 4 when login is enabled, otherwise 0.
                        binding.menuList.requestFocus();
                        if (AppConfig.getInstance().loginOpen) {
                            binding.menuList.setSelectedPosition(4);
                        } else {
                            binding.menuList.setSelectedPosition(0);
                        }
                    }
                });
                personalCenterView.setActive(true);
            }
        }
    }

    /**
     * Builds the menu and then calls onSetupExtra, whose body is empty.
     */
    @Override
    public void initViews() {
        initMenu();
        onSetupExtra();
    }

    @Override
    public void onRelease() {

    }

    @Override
    public PlayerMenuBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // Passes false for attachToParent, so the inflated layout is not attached to the container
        // here.
        return PlayerMenuBinding.inflate(inflater, container, false);
    }

    /**
     * Only keyCode 3 moves focus, back to the category list. Every other code leaves focus
     * unchanged.
     */
    public void requestFocusOnBinding(int keyCode) {
        if (keyCode == 3) {
            if (binding.menuList != null) {
                binding.menuList.requestFocus();
            }
        }
    }
}
