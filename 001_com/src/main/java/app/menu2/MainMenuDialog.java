/*
 * Runs a TV main menu dialog with two leanback lists: a category list in titleGrid and an option
 * list in contentGrid. Focusing a category calls updateOptions, which fetches that category's rows
 * from getOptionsFor, sizes the option grid and swaps side panels (personal center, about us,
 * customer service, self-build) in and out of the shared contentContainer. Clicking an option in
 * onOptionClicked applies the setting: favorites, decoder, aspect, stream, region, update
 * frequency, preference toggles or group hiding. Key overstep codes move focus: code 0 goes from
 * categories to options and code 2 goes back. lastSelectedType, selectedIndex and
 * channelGroupChanged carry state between these callbacks. The dialog must be built with the
 * controller constructor, and initViews must run before it is used.
 */
package app.menu2;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;

import api.app.Upgrade;
import api.live.Channel;

import com.norrovex.base.entity.ProRegionEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.widget.SelfBuildView;
import com.quatetec.starryskylive.ui.act.SSHomeActivity;
import com.quatetec.starryskylive.ui.maincontent.data.DataUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentDetailData;
import com.quatetec.starryskylive.ui.maincontent.widget.PersonalCenterView;
import com.quatetec.starryskylive.ui.widget.CustomerView;
import com.quatetec.starryskylive.ui.widget.AboutUsView;
import com.quatetec.tvsdk.plugin.DecoderMode;
import com.quatetec.tvsdk.plugin.PluginManager;

import app.util.AdManager;
import app.util.AppConfig;
import app.live.ui.AppSettings;
import app.util.FavoriteManager;
import app.live.ui.AppRuntime;
import app.util.RegionHelper;
import app.live.ui.PrefStore;
import app.util.ToastUtil;
import app.util.ViewUtils;
import app.live.ui.ServerClock;
import app.channel.ChannelGroupUtils;
import app.channel.ChannelManager;
import app.channel.ChannelUtil;
import app.renmelix.RenmeLixManager;
import app.login.LoginListener;
import app.user.stats.StatsTracker;
import tv.util.SettingsNavigator;
import base.prefs.PreferenceStore;
import core.tv.live.helper.ApkInstaller;
import app.menu.MenuFactory;
import app.menu.model.MenuItem;
import app.menu.model.MenuTitleItem;
import app.menu.model.MenuItemType;
import app.live.menu.ContentMenuPresenter;
import app.live.menu.TitleMenuPresenter;
import app.leanback.listener.KeyNavigationListener;
import app.leanback.listener.ItemKeyListener;
import app.leanback.listener.ItemClickListener;
import app.live.databinding.KkliveMenuFragmentBinding;
import app.live.databinding.FragmentUpdateBinding;
import app.dialog.UpgradeDialog;
import live.player.controller.LivePlayController;
import callbacks.BoolCallback;

import app.AppConstants;
import app.base.common.BaseBindingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主菜单对话框
 */
public class MainMenuDialog extends BaseBindingDialog<KkliveMenuFragmentBinding>
        implements OnChildSelectedListener, KeyNavigationListener {

    /**
     * Class-name tag for this dialog, available to callers as a fixed identifier.
     */
    public static final String TAG = MainMenuDialog.class.getName();

    /**
     * Category rows, rebuilt from scratch by each setupMenuItems call. Their order is the
     * on-screen order, and their count feeds the titleGrid height.
     */
    public List<MenuTitleItem> menuItems = new ArrayList<>();
    public TitleMenuPresenter categoryPresenter;
    public ContentMenuPresenter optionPresenter;
    /**
     * Player controller passed in through the constructor and cleared in onDismiss. While it is
     * null, getOptionsFor returns no row for the collect category.
     */
    public LivePlayController channelHolder = null;
    /**
     * Manager handed to AboutUsView; the personal center uses getChildFragmentManager instead.
     */
    public FragmentManager fragmentManager;
    /**
     * Set true in onResume or when the dialog is unhidden, and false when it is hidden or
     * dismissed.
     */
    public boolean isResumed = false;
    /**
     * Mirrors the last argument passed to togglePersonalCenter.
     */
    public boolean isPersonalCenterShown = false;
    /**
     * True only while the reset category's options are loaded. onCategoryKey then swallows code 0
     * so focus stays on the category list.
     */
    public boolean isResetVisible = false;

    public CustomerView customerView = null;
    public SelfBuildView selfBuildView;
    public AboutUsView aboutUsView = null;
    public PersonalCenterView personalCenterView;

    /**
     * Category whose options are currently loaded. Null forces the next category focus to reload
     * options; setupMenuItems resets it.
     */
    public MenuItemType lastSelectedType = null;
    /**
     * Remembered option row, used by the region and group-hiding categories. For region, 0 means
     * no choice yet, so updateOptions scans for the checked row. After a hideGroup load, -1 means
     * no row is checked or hidden, and handleBack then refuses to move focus into the options.
     */
    public int selectedIndex = 0;
    /**
     * Set when a channel group's hidden state is toggled. onDismiss broadcasts a channel type list
     * refresh once and clears it.
     */
    public boolean channelGroupChanged = false;

    /**
     * No-argument form: channelHolder and fragmentManager stay null, so the collect category shows
     * no row and AboutUsView receives a null manager.
     */
    public MainMenuDialog() {
    }

    public MainMenuDialog(LivePlayController channelHolder, FragmentManager fragmentManager) {
        super();
        this.channelHolder = channelHolder;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Inflates without attaching to the container; attaching is left to the caller of
     * createBinding.
     */
    @Override
    public KkliveMenuFragmentBinding createBinding(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup container) {
        return KkliveMenuFragmentBinding.inflate(inflater, container, false);
    }

    /**
     * Empty hook; nothing happens when data becomes ready.
     */
    public void onDataReady() {
    }

    /**
     * Order matters here: setupMenuItems creates both presenters, and setupListeners dereferences
     * them right away.
     */
    @Override
    public void initViews() {
        setupMenuItems();
        setupListeners();
    }

    /**
     * 设置菜单项
     */
    public final void setupMenuItems() {
        // 初始化适配器
        categoryPresenter = new TitleMenuPresenter(context);
        optionPresenter = new ContentMenuPresenter(context);
        // Cleared so the first category focus always reloads options, even if it is the same type
        // as before.
        lastSelectedType = null;

        // The option grid gets its adapter before any category is focused; updateOptions later
        // only swaps the items.
        binding.contentGrid.setAdapter(optionPresenter);

        // 构建菜单项列表
        menuItems.clear();
        // The login flag adds the personal center row first and the customer service row later,
        // and the vip flag adds group management. The list therefore holds 10 to 13 rows.
        if (AppConfig.getInstance().loginOpen) {
            menuItems.add(new MenuTitleItem(MenuItemType.TYPE_personal, DataUtil.getUserCenterTitle()));
        }
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_collect, "收藏频道"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_definition, "清晰度"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_proportion, "画面比例"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_decode, "播放解码"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_region, "省份设置"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_update, "升级检查"));
        if (AppConfig.getInstance().vipOpen) {
            menuItems.add(new MenuTitleItem(MenuItemType.TYPE_hideGroup, "频道管理"));
        }
        if (AppConfig.getInstance().loginOpen) {
            menuItems.add(new MenuTitleItem(MenuItemType.TYPE_Official_Account, "客服服务"));
        }
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_selfbuild, "添加自建"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_other, "偏好设置"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_aboutus, "关于我们"));
        menuItems.add(new MenuTitleItem(MenuItemType.TYPE_reset, "应用重置"));

        // The list shows at most 7 rows at 120 design units each. With at least 10 rows, the
        // height is always min(7, size) * 120 = 840 before scaling to the screen.
        int maxVisibleItems = 7;
        int itemCount = Math.min(maxVisibleItems, menuItems.size());
        int listHeight = itemCount * 120;//每个item的高度
        ViewGroup.LayoutParams titleParams = binding.titleGrid.getLayoutParams();
        titleParams.height = ScaleSizeUtil.getInstance().scaleHeight(
                listHeight);

        // Items are set before the adapter is attached, so the grid binds the full list on attach.
        categoryPresenter.setItems(menuItems);
        binding.titleGrid.setAdapter(categoryPresenter);

        // 设置焦点
        binding.titleGrid.requestFocus();


    }

    /**
     * 设置监听器
     */
    public final void setupListeners() {
        // 类别菜单焦点监听
        categoryPresenter.setOnItemViewFocusedListener(
                (itemView, viewHolder, item, position, hasFocus) -> {
                    onCategoryFocused(itemView, viewHolder, item, position, hasFocus);
                }
        );

        // 类别菜单点击监听
        categoryPresenter.setOnItemViewClickedListener(new ItemClickListener() {
            @Override
            public void onItemClicked(View itemView, int position,
                                    Presenter.ViewHolder viewHolder,
                                    Object item) {
                // Only the reset and preference categories act on click; every other category
                // reacts to focus alone.
                if (item instanceof MenuTitleItem) {
                    MenuTitleItem menuItem = (MenuTitleItem) item;
                    if (menuItem.getType() == MenuItemType.TYPE_reset) {
                        SettingsNavigator.doResetAppData(getActivity());
                    } else if (menuItem.getType() == MenuItemType.TYPE_other) {
                        SettingsNavigator.start(getContext());
                    }
                }

            }
        });

        // 类别菜单按键监听
        categoryPresenter.setOverStepListener(
                (view, viewHolder, position) -> onCategoryKey(view, viewHolder, position)
        );

        // 选项菜单焦点监听
        optionPresenter.setOnItemViewFocusedListener(
                (itemView, viewHolder, item, position, hasFocus) -> {
                    onOptionFocused(itemView, viewHolder, item, position, hasFocus);
                }
        );

        // 选项菜单按键监听
        optionPresenter.setOverStepListener(
                (view, viewHolder, position) -> onOptionKey(view, viewHolder, position)
        );

        // 选项菜单点击监听
        optionPresenter.setOnItemViewClickedListener(new ItemClickListener() {
            @Override
            public void onItemClicked(View itemView, int position,
                                    Presenter.ViewHolder viewHolder,
                                    Object item) {
                // Any option click counts as activity and restarts the idle timer before the click
                // is handled.
                resetPlayerState();
                if (item instanceof MenuItem) {
                    onOptionClicked((MenuItem) item, position, viewHolder);
                }
            }
        });

        optionPresenter.setItemKeyListener(new ItemKeyListener() {
            @Override
            public boolean onItemKey(View view, int position, KeyEvent event, int keyCode, Presenter.ViewHolder vh, Object item) {
                // Only key-down events are inspected; key-up events fall through untouched.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // In debug mode keys redraw the option list. false is still returned so
                // the key continues to normal handling.
                if (AppSettings.isDebugMode()) {
                    optionPresenter.notifyDataSetChanged();
                }
                return false;
            }
        });

        // 30ms后获取焦点
        AppRuntime.getInstance().postDelayed(() -> {
            // Focus and selection move to the first category row after a short delay instead of
            // synchronously during setup.
            focusCategoryList();
        }, 30);


    }

    /**
     * 类别菜单焦点变化处理
     */
    private void onCategoryFocused(View itemView, Presenter.ViewHolder viewHolder,
                                   Object item, int position, boolean hasFocus) {
        // The selection highlight is updated for both focus gain and focus loss, before any
        // filtering.
        categoryPresenter.updateSelection(viewHolder, hasFocus, position);

        // Only a title item gaining focus can change the loaded options.
        if (!(item instanceof MenuTitleItem) || !hasFocus) {
            return;
        }

        MenuItemType selectedType = ((MenuTitleItem) item).getType();

        // Options reload only when the type differs from the loaded one. Returning focus to the
        // same category keeps its option list and selection intact.
        boolean shouldReload = false;
        if (lastSelectedType == null) {
            shouldReload = true;
        } else if (!selectedType.equals(lastSelectedType)) {
            shouldReload = true;
        }

        if (shouldReload) {
            resetPlayerState();
            updateOptions(selectedType);
            lastSelectedType = selectedType;
        }

        if (selectedType != null) {
            // Focusing the self-build category stops the idle timer on every focus, even when no
            // reload happens, so the dialog does not time out while that panel is in use.
            if (TextUtils.equals(selectedType.name(), MenuItemType.TYPE_selfbuild.name())) {
                IdleTimer.getInstance().cancel();
            }
        }

    }

    /**
     * 选项菜单焦点变化处理
     */
    private void onOptionFocused(View itemView, Presenter.ViewHolder viewHolder,
                                 Object item, int position, boolean hasFocus) {
        // Each focus change in the option list restarts the idle timer before the row's look is
        // updated.
        resetPlayerState();
        optionPresenter.updateItem(viewHolder, hasFocus, item);
    }

    /**
     * 类别菜单按键处理
     */
    private boolean onCategoryKey(View view, Presenter.ViewHolder viewHolder, int keyCode) {
        // Code 0 while the reset category is loaded is consumed without moving focus. Every
        // overstep returns true, so the presenter treats it as handled.
        if (keyCode == 0 && isResetVisible) {
            return true;
        }
        handleBack(keyCode);

        return true;
    }

    /**
     * 选项菜单按键处理
     */
    private boolean onOptionKey(View view, Presenter.ViewHolder viewHolder, int keyCode) {
        // Only code 2 has an effect here, through focusCategories; the event is reported as
        // handled either way.
        focusCategories(keyCode);
        return true;
    }

    /**
     * 处理选项点击
     */
    public void onOptionClicked(MenuItem menuItem, int position,
                                Presenter.ViewHolder viewHolder) {
        // Dispatches on the clicked row's type; each case may return early without changing the
        // row selection.
        switch (menuItem.getType()) {
            case TYPE_collect:
                LivePlayController channel = channelHolder;
                // Self-built channels are rejected with a toast before any favorite change.
                if (ChannelUtil.isSelfBuilt(channel.getCurrentChannel())) {
                    ToastUtil.showMessage(AppConstants.context, "自建频道不能收藏");
                    return;
                }
                // Toggles the favorite state of the current channel. updateOptions then rebuilds
                // the single row so its label flips, and sends the favorite refresh broadcast.
                if (!FavoriteManager.getInstance().isFavorite(channel.getCurrentChannel())) {
                    FavoriteManager.getInstance().addFavorite(channel.getCurrentChannel());
                } else {
                    FavoriteManager.getInstance().removeFavorite(channel.getCurrentChannel());
                }
                updateOptions(MenuItemType.TYPE_collect);
                break;
            case TYPE_decode:
                // A row without a decoder mode, or a locked player, leaves the decoder untouched.
                // Otherwise the plugin switches, a toast names the new decoder and the row is
                // marked selected.
                DecoderMode decoderMode = menuItem.getDecoderMode();
                if (decoderMode == null) {
                    return;
                }
                if (isPlayerLocked()) {
                    return;
                }
                PluginManager.toggleDecoder(decoderMode, 1, true);
                ToastUtil.showSuccess(getContext(), "已为您切换至：" + menuItem.getDecoderLabel());
                optionPresenter.selectPosition(position);
                break;
            case TYPE_proportion:
                if (isPlayerLocked()) {
                    return;
                }
                // The row's source index is the display mode. Without a controller, the mode is
                // not applied but the row is still marked selected.
                int aspect = menuItem.getSourceIndex();
                if (channelHolder != null) {
                    channelHolder.setDisplayMode(aspect);
                }
                optionPresenter.selectPosition(position);
                break;

            case TYPE_definition:
                // Picking the stream already playing does nothing. Otherwise the permission check
                // runs, and its callback closes the dialog in both outcomes before switching
                // streams or warning.
                int streamIndex = menuItem.getStreamIndex();
                if (PluginManager.getCurrentStreamIndex() == streamIndex) {
                    return;
                }
                if (isPlayerLocked()) {
                    return;
                }
                RenmeLixManager.getInstance().checkPlayPermission(
                        menuItem.getQualityLevel(),
                        menuItem.getMaxLevel(),
                        new BoolCallback() {
                            @Override
                            public void onEnabledChanged(boolean isEnabled) {
                                MainMenuDialog.this.dismissAllowingStateLoss();
                                if (isEnabled) {
                                    PluginManager.triggerClick();
                                    RenmeLixManager.getInstance().switchStream(streamIndex);
                                    ToastUtil.showMessage(context,
                                            "正在为您切换清晰度...");
                                } else {
                                    ToastUtil.showWarning(context,
                                            "这是会员专属源哦");
                                    // The "renmelix_none" event is only tracked when no trial is
                                    // active. The product dialog opens either way.
                                    if (!RenmeLixManager.getInstance().isTrialActive()) {
                                        AdManager.getInstance().reportEvent(
                                                "id_renmelix_none", "renmelix_none");
                                    }
                                    RenmeLixManager.getInstance().showProductDialog(-1);
                                }
                            }
                        });
                break;

            case TYPE_region:
                // Sets the clock's city code only when the code is non-empty. The region code is
                // the parent code unless the parent is "CN", in which case the region's own code
                // is used. Example: parent P (not CN) gives P, while parent CN with code X gives
                // X. The result is then also stored as the province code.
                ProRegionEntity region = menuItem.getRegion();
                if (region == null) {
                    return;
                }
                ServerClock clock = ServerClock.getInstance();
                if (!region.getCode().isEmpty()) {
                    clock.setCityCode(region.getCode());
                }
                if (!region.getParentCode().equals("CN")) {
                    RegionHelper.regionCode = region.getParentCode();
                } else {
                    RegionHelper.regionCode = region.getCode();
                }
                RegionHelper.regionSelected = true;
                RegionHelper.refresh();
                clock.setProvincesCode(RegionHelper.regionCode);

                // Remembered so reloading the region options restores this row instead of scanning
                // for the checked one.
                selectedIndex = position;
                optionPresenter.selectPosition(position);
                break;
            case TYPE_update:
                // The special upgrade row starts a manual version check, answered in checkUpgrade,
                // and leaves the selection alone. Any other row's code is stored as the update
                // frequency.
                if (menuItem.getUpgradeCode() == MainContentDetailData.Type_Detail_Upgrade_Adj) {
                    ApkInstaller.checkUpgrade(info -> {
                        checkUpgrade(info);
                    });
                    return;
                }
                ServerClock.getInstance().setUpdateFreq(menuItem.getUpgradeCode());
                optionPresenter.selectPosition(position);
                break;
            case TYPE_other:
                // The row is toggled first, so flag holds the new state. The option id picks which
                // preference stores it; unknown ids only toggle the row.
                menuItem.setChecked(!menuItem.isChecked());

                boolean flag = menuItem.isChecked();
                switch (menuItem.getOptionId()) {
                    case MainContentDetailData.Type_Detail_Orther_Num:
                        //频道号显示
                        ServerClock.getInstance().putBoolean("KEY_SHOW_CNNum", flag);
                        break;
                    case MainContentDetailData.Type_Detail_Orther_SwitchCtrl:
                        //反转按键
                        ServerClock.getInstance().putBoolean("KEY_Turn_Key", flag);
                        break;
                    case MainContentDetailData.Type_Detail_Orther_Time:
                        //屏幕时间
                        ServerClock.getInstance().putBoolean("KEY_Time_Screen", flag);
                        // Listeners are notified so the screen time display follows the new
                        // setting at once.
                        Intent intent = new Intent();
                        intent.setAction("showScreenTime");
                        context.sendBroadcast(intent);
                        break;
                    case MainContentDetailData.Type_Detail_Orther_Boot:
                        ServerClock.getInstance().setAutoStart(flag);
                        break;
                    case MainContentDetailData.Type_Detail_Orther_PLAYRECORD:
                        ServerClock.getInstance().setOpenConfig(flag);
                        break;
                    case MainContentDetailData.Type_Detail_Teaching:
                        PreferenceStore.getInstance(AppConstants.context).setEnabled(flag);
                        break;
                }

                // 更新显示
                optionPresenter.setIconVisible(
                        (ContentMenuPresenter.ContentViewHolder) viewHolder,
                        position,
                        flag
                );
                break;
            case TYPE_hideGroup:
                Channel.PGroup group = menuItem.getGroup();
                // Lock level below 0 ignores the click silently, level 0 shows a members-only
                // toast, and a positive level allows hiding.
                int result = ChannelGroupUtils.getLockLevel(menuItem.getGroup());
                if (result < 0) {
                    return;
                }
                if (result == 0) {
                    ToastUtil.showMessage(AppConstants.context, "会员可隐藏");
                    return;
                }
                Channel.PGroup currentChannelGroup = LivePlayController.currentGroup;
                // The group now playing cannot be hidden. This check runs only when a current
                // group exists and the target has a non-empty id.
                if (currentChannelGroup != null && !TextUtils.isEmpty(group.getGId())) {
                    String currentId = currentChannelGroup.getGId();
                    String targetId = group.getGId();
                    if (TextUtils.equals(currentId, targetId)) {
                        ToastUtil.showMessage(AppConstants.context, "正在播放当前频道组的节目，请换台后再隐藏");
                        return;
                    }
                }

                // The new state is the inverse of the current one. It is recorded by group name in
                // DataUtil and by group id in ChannelManager, and the row is redrawn.
                boolean isHidden = !ChannelGroupUtils.isHidden(group);
                DataUtil.addGroup(group.getGName(), isHidden);
                ChannelManager.getInstance().setGroupHidden(group.getGId(), isHidden);

                optionPresenter.notifyItemChanged(position);
                channelGroupChanged = true;
                break;
            default:
                break;
        }
    }

    /**
     * 更新选项列表
     */
    public final void updateOptions(MenuItemType type) {
        List<MenuItem> options = getOptionsFor(type);
        // A null list clears the option grid and skips panel switching.
        if (options == null) {
            if (optionPresenter != null) {
                optionPresenter.setItems(new ArrayList<>());
            }
            return;
        }
        if (optionPresenter != null) {
            // 每个选项高度120，最大高度840
            int optionHeight = 120;
            int maxHeight = 840;
            int totalHeight = Math.min(
                    (optionHeight * options.size()),
                    maxHeight
            );
            int height = ScaleSizeUtil.getInstance().scaleHeight(totalHeight);
            ViewGroup.LayoutParams layoutParams = binding.contentGrid.getLayoutParams();
            layoutParams.height = height;
            binding.contentGrid.setLayoutParams(layoutParams);
            optionPresenter.setItems(options);
        }

        // Panel flags are compared by enum name; at most one of them is true for a given type.
        boolean isSelfCenterView = type != null && TextUtils.equals(type.name(), MenuItemType.TYPE_selfbuild.name());
        boolean isAboutUsView = type != null && TextUtils.equals(type.name(), MenuItemType.TYPE_aboutus.name());
        boolean isPersonalCenterView = type != null && TextUtils.equals(type.name(), MenuItemType.TYPE_personal.name());
        isResetVisible = type != null && TextUtils.equals(type.name(), MenuItemType.TYPE_reset.name());
        boolean isCustomerView = type != null && TextUtils.equals(type.name(), MenuItemType.TYPE_Official_Account.name());
        // Each branch toggles the panel being shown last. The hide calls run first, since they can
        // set the shared contentContainer to GONE.
        if (isSelfCenterView) {
            togglePersonalCenter(isPersonalCenterView);
            toggleAboutUs(isAboutUsView);
            toggleCustomer(isCustomerView);
            toggleSelfBuild(isSelfCenterView);
        } else if (isCustomerView) {
            togglePersonalCenter(isPersonalCenterView);
            toggleAboutUs(isAboutUsView);
            toggleSelfBuild(isSelfCenterView);
            toggleCustomer(isCustomerView);
        } else if (isPersonalCenterView) {
            toggleAboutUs(isAboutUsView);
            toggleCustomer(isCustomerView);
            toggleSelfBuild(isSelfCenterView);
            togglePersonalCenter(isPersonalCenterView);
        } else {
            togglePersonalCenter(isPersonalCenterView);
            toggleCustomer(isCustomerView);
            toggleSelfBuild(isSelfCenterView);
            toggleAboutUs(isAboutUsView);
        }

        // The divider is hidden for the self-build, about-us and customer panels, and shown for
        // the personal center and the list categories.
        binding.dividerView.setVisibility((isSelfCenterView || isAboutUsView || isCustomerView) ? View.GONE : View.VISIBLE);

        // From here on, type must be non-null.
        if (type.equals(MenuItemType.TYPE_region)) {
            int selectedIndex = this.selectedIndex;
            // Region: a remembered index of 0 is treated as unset, so the first checked row is
            // used. Example: checked row at 4 gives selectedIndex 4. If no row is checked, the
            // index stays 0, and a real choice of row 0 is rescanned each time.
            if (selectedIndex == 0) {
                for (int i = 0; i < options.size(); i++) {
                    MenuItem item = options.get(i);
                    if (item != null && item.isChecked()) {
                        selectedIndex = i;
                        break;
                    }
                }
                this.selectedIndex = selectedIndex;
            }
            binding.contentGrid.setSelectedPosition(selectedIndex);
        } else if (type.equals(MenuItemType.TYPE_hideGroup)) {
            // Group hiding: selects the first row that is checked or already hidden. If none
            // qualifies, the index stays -1 and handleBack blocks entry into the list.
            this.selectedIndex = -1;
            for (MenuItem item : options) {
                if (item != null) {
                    boolean isGroupHidden =
                            item.isChecked() || ChannelGroupUtils.isHidden(item.getGroup());
                    if (isGroupHidden) {
                        this.selectedIndex = options.indexOf(item);
                        break;
                    }
                }
            }
            if (this.selectedIndex >= 0) {
                binding.contentGrid.setSelectedPosition(this.selectedIndex);
            }
        } else if (type == MenuItemType.TYPE_collect && getContext() != null) {
            // 收藏改动进行广播
            Intent intent = new Intent();
            intent.setAction("ACTION_REFRESHFAV_LXKK");
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * 重置空闲计时
     */
    public void resetPlayerState() {
        // Cancel, timeout reset and restart run in this order, so the countdown starts over from
        // the base timeout.
        IdleTimer.getInstance().cancel();
        IdleTimer.resetTimeout();
        IdleTimer.getInstance().restart();
    }

    /**
     * 聚焦类别列表
     */
    private void focusCategoryList() {
        // Moves focus to the category list and selects its first row.
        binding.titleGrid.requestFocus();
        binding.titleGrid.setSelectedPosition(0);
    }

    /**
     * 返回键处理
     */
    public void handleBack(int position) {

        // 如果个人中心已显示，关闭它
        if (position == 0) {
            if (personalCenterView != null && personalCenterView.getVisibility() == View.VISIBLE) {
                // 延迟停止空闲计时
                AppRuntime.getInstance().postDelayed(this::refreshState, 1000);

                // Also schedules refreshState one second later so the idle timer stays stopped
                // after leaving the personal center's inner page.
                personalCenterView.goBack();
                return;
            }
            if (selfBuildView != null && selfBuildView.getVisibility() == View.VISIBLE) {
                selfBuildView.requestClearFocus();
                return;
            }
            if (aboutUsView != null && aboutUsView.getVisibility() == View.VISIBLE) {
                aboutUsView.requestUploadFocus();
                return;
            }
            int selectedPosition = binding.titleGrid.getSelectedPosition();
            // The selection is read only when the category list has focus and the position is
            // within the presenter's range.
            if (binding.titleGrid.hasFocus() && categoryPresenter != null && selectedPosition >= 0 && selectedPosition < categoryPresenter.getItemCount()) {
                Object selectedItem = categoryPresenter.getItem(selectedPosition);
                if (!(selectedItem instanceof MenuTitleItem)) {
                    return;
                }
                MenuItemType selectedType = ((MenuTitleItem) selectedItem).getType();

                if (selectedType != null) {
                    if (selectedType.equals(MenuItemType.TYPE_hideGroup) && selectedIndex < 0) {
                        ToastUtil.showMessage(getContext(), "当前所有频道组都不能隐藏");
                        return;
                    }
                }
            }
            // Moves into the options and clears every category highlight so only the option row
            // appears selected.
            binding.contentGrid.requestFocus();
            if (categoryPresenter != null) {
                /** 去掉所有已选中 */
                categoryPresenter.clearSelectedHolder();
            }
        }
    }

    /**
     * Shared by the option list and the personal center; any code other than 2 is ignored.
     */
    public void focusCategories(int position) {
        if (position == 2) {
            if (binding.titleGrid != null) {
                binding.titleGrid.requestFocus();
            }
        }
    }


    /**
     * Child selection events are not used; focus callbacks drive everything.
     */
    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {

    }

    /**
     * 处理切换个人中心
     */
    public final void togglePersonalCenter(boolean isShow) {
        // Hiding restores the option grid, deactivates and removes the panel, hides the container
        // and drops the reference. The next show therefore builds a new instance with fresh
        // listeners.
        if (!isShow) {
            isPersonalCenterShown = false;
            binding.contentGrid.setVisibility(View.VISIBLE);
            if (personalCenterView != null) {
                personalCenterView.setActive(false);
                ViewUtils.removeView(personalCenterView);
                binding.contentContainer.setVisibility(View.GONE);
                personalCenterView = null;
            }
        } else {
            isPersonalCenterShown = true;
            binding.contentGrid.setVisibility(View.GONE);

            // 创建个人中心视图
            if (personalCenterView == null) {
                // Created only once per show; repeated show calls keep the existing panel.
                personalCenterView = PersonalCenterView.create(binding.contentContainer);

                // 设置内容聚焦回调
                personalCenterView.setOverStep(new KeyNavigationListener() {
                    @Override
                    public boolean onKeyNavigate(View view, Presenter.ViewHolder viewHolder, int position) {
                        focusCategories(position);
                        return true;
                    }
                });

                // 设置Fragment管理器
                personalCenterView.setManager(getChildFragmentManager());

                // 设置登录监听
                personalCenterView.setLoginListener(new LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        StatsTracker.getInstance().track("登录成功");
                        // Login success and logout both close the whole menu.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onLogout() {
                        StatsTracker.getInstance().track("退出登录");
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onLoginCancel() {
                        // 延迟停止空闲计时
                        AppRuntime.getInstance().postDelayed(this::refreshLater, 1000);
                    }

                    // Delegates to the dialog's refreshState so the delayed call can be passed as
                    // a method reference.
                    private void refreshLater() {
                        refreshState();
                    }
                });

                // 显示并初始化个人中心
                personalCenterView.setActive(true);
                // Activated before loading its data.
                personalCenterView.initData(); // 初始化数据
            }

            // 停止空闲计时
            refreshState();
        }
    }

    /**
     * 停止空闲计时
     */
    public void refreshState() {
        // Only cancels the timer without restarting it. The timer stays stopped until
        // resetPlayerState or onResume runs.
        IdleTimer.getInstance().cancel();
    }


    /**
     * Overstep handler for the about-us and self-build panels. Code 2 returns focus to the
     * categories when self-build reports cleared focus or about-us has a focusable child.
     * Otherwise false leaves the key to the panel.
     */
    @Override
    public boolean onKeyNavigate(View contentView, Presenter.ViewHolder holder, int position) {
        // 内容视图请求焦点
        if (position == 2) {
            if (selfBuildView != null && selfBuildView.hasClearFocus()) {
                binding.titleGrid.requestFocus();
                return true;
            }
            if (aboutUsView != null && aboutUsView.hasFocusable()) {
                binding.titleGrid.requestFocus();
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 切换关于我们
     */
    public final void toggleAboutUs(boolean visible) {

        // Hiding removes the panel, hides the container and drops the reference; showing creates
        // it only if absent.
        if (!visible) {
            if (aboutUsView != null) {
                ViewUtils.removeView(aboutUsView);
                binding.contentContainer.setVisibility(View.GONE);
                aboutUsView = null;
            }
            return;
        }

        // 显示关于我们内容
        if (aboutUsView == null) {
            aboutUsView = ViewUtils.createView(
                    AboutUsView.class,
                    binding.contentContainer
            );

            // createView can yield null, in which case no manager or overstep handler is attached.
            if (aboutUsView != null) {
                aboutUsView.setFragmentManager(fragmentManager);
                aboutUsView.setOverStep(this);
            }
        }
    }

    /**
     * 切换客服服务
     */
    public final void toggleCustomer(boolean visible) {
        // The reference is cleared even when no panel existed.
        if (!visible) {
            if (customerView != null) {
                ViewUtils.removeView(customerView);
                binding.contentContainer.setVisibility(View.GONE);
            }
            customerView = null;
            return;
        }
        if (customerView == null) {
            customerView = CustomerView.create(binding.contentContainer);
        }
    }

    /**
     * 切换添加自定义频道
     */
    public final void toggleSelfBuild(boolean isSelfBuild) {
        // Hiding first marks the panel not visible, then removes it and hides the container.
        if (!isSelfBuild) {
            if (selfBuildView != null) {
                selfBuildView.setSelfBuildVisible(false);
                ViewUtils.removeView(selfBuildView);
                selfBuildView = null;
                binding.contentContainer.setVisibility(View.GONE);
            }
        } else {
            if (selfBuildView == null) {
                selfBuildView = ViewUtils.createView(
                        SelfBuildView.class,
                        binding.contentContainer);
                if (selfBuildView != null) {
                    selfBuildView.setOverStep(this);
                    selfBuildView.setSelfBuildVisible(true);

                }
            }
        }
    }


    /**
     * 检查播放器是否被锁定
     */
    public final boolean isPlayerLocked() {
        // True only when the host is SSHomeActivity with its VIP background showing. Any other
        // host or a detached dialog counts as unlocked.
        FragmentActivity activity = getActivity();
        if (activity instanceof SSHomeActivity) {
            SSHomeActivity presenter = (SSHomeActivity) activity;
            return presenter.isVipBackgroundShowing();
        }
        return false;
    }

    /**
     * 获取选项列表 - 根据类型获取不同的选项
     */
    public final List<MenuItem> getOptionsFor(MenuItemType type) {
        // Starts empty. Categories absent from the switch (personal, self-build, about us, reset,
        // customer service) return an empty list, so their option grid collapses to height 0.
        List<MenuItem> items = new ArrayList<>();

        switch (type) {
            case TYPE_proportion:
                items = MenuFactory.buildAspectMenu();
                break;
            case TYPE_definition:
                items = MenuFactory.buildStreamMenu();
                break;
            case TYPE_region:
                items = MenuFactory.buildRegionMenu();
                break;
            case TYPE_update:
                items = MenuFactory.buildUpdateMenu();
                break;
            case TYPE_other:
                items = MenuFactory.buildSettingsMenu();
                break;
            case TYPE_collect:
                // Builds one row whose label reflects the current channel's favorite state.
                if (channelHolder != null) {
                    boolean isFavorite = FavoriteManager.getInstance().isFavorite(channelHolder.getCurrentChannel());
                    String title = isFavorite ? "已收藏频道" : "收藏该频道";
                    items.add(new MenuItem(title, MenuItemType.TYPE_collect));
                }
                break;
            case TYPE_decode:
                items = MenuFactory.buildDecoderMenu();
                break;
            case TYPE_hideGroup:
                items = MenuFactory.buildGroupMenu();
                break;
        }
        return items;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Clears the controller and tears down every panel. A channel type list refresh is
        // broadcast only if a group was toggled during this showing.
        super.onDismiss(dialog);
        isResumed = false;
        channelHolder = null;

        clearPanels();

        if (AppConstants.context != null && channelGroupChanged) {
            AppConstants.context.sendBroadcast(new Intent("ACTION_REFRESH_CTYPELIST"));
        }
        channelGroupChanged = false;
    }

    /**
     * 清理所有面板
     */
    public final void clearPanels() {
        // All four panels are hidden before the hide is reported.
        togglePersonalCenter(false);
        toggleAboutUs(false);
        toggleCustomer(false);
        toggleSelfBuild(false);
        DataUtil.reportHide();
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        // State-loss-tolerant dismissal, so it can run after the host saved its state.
        dismissAllowingStateLoss();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps isResumed matching visibility.
        if (!hidden) {
            isResumed = true;
        } else {
            isResumed = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Registers the dialog with the idle timer and restarts it on every resume.
        IdleTimer.getInstance().setCallback(this);
        IdleTimer.getInstance().restart();
    }

    private void checkUpgrade(Upgrade.UpgradeInfo info) {
        // An update dialog is shown only for a strictly higher version code. For one fixed market
        // channel, it also requires a stored "upgrade" flag; without the flag, the up-to-date
        // toast shows instead. With no newer version, that toast is posted to the runtime rather
        // than shown inline.
        if (info != null && (info.getVersionCode() > AppSettings.getVersionCode())) {
            // 有升级
            BaseBindingDialog<FragmentUpdateBinding> upgradeDialog = new UpgradeDialog(info);
            if (AppSettings.getMarketChannel().equals("cjzm_2")) {
                boolean hasCheckHotFix = new PrefStore(context, "kklive_cjzm_2").getBoolean("upgrade", false);
                if (!hasCheckHotFix) {
                    ToastUtil.showInfo(getContext(), "已更新到最新版本");
                    return;
                }
            }
            upgradeDialog.show(getChildFragmentManager());
        } else {
            // 好像木有升级
            AppRuntime.getInstance().post(this::showUpToDateToast);
        }
    }

    /**
     * Shared up-to-date toast for the no-newer-version path.
     */
    private void showUpToDateToast() {
        ToastUtil.showInfo(getContext(), "已更新到最新版本");
    }
}
