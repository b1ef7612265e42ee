/*
 * Runs the live-TV playback screen and keeps its overlays in step with the player. initView builds
 * a LivePlayController on the play container, registers this activity as its activity, listener
 * and callback, and starts playback from the launching intent, so the controller's on* callbacks
 * arrive here from then on. Those callbacks, the trial listener from RenmeLixManager and two
 * broadcast receivers show or tear down lazily inflated overlay views; each view is held in a
 * field that is set to null when removed, so the next show inflates a fresh one. Remote keys,
 * touch gestures, digit entry and broadcasts all lead to zapping, a channel lookup by id, name or
 * number, or the content panel, menu and stream dialogs. onStart and onStop switch the keep-on and
 * service-guard flags, and onStop then ends the process.
 */
package com.quatetec.starryskylive.ui.act;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.live.Advertisement;
import api.live.Channel;
import api.live.ProgramOuterClass;

import com.audiovisual.live.R;
import com.norrovex.base.SSBaseActivity;
import app.util.ToastUtil;
import com.norrovex.base.widget.PopAdView;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.DataUtil;
import com.quatetec.starryskylive.ui.widget.LoginBackgroundView;
import com.quatetec.starryskylive.ui.widget.PlayBillView;
import com.quatetec.starryskylive.ui.widget.PlayLoadingView;
import com.quatetec.starryskylive.ui.widget.ShopBannerView;
import com.quatetec.starryskylive.ui.widget.StreamInvalidView;
import com.quatetec.starryskylive.ui.widget.TvLiveClock;
import com.quatetec.starryskylive.ui.widget.VipAnimationView;
import com.quatetec.starryskylive.ui.widget.VipBackgroundView;

import app.AppConstants;
import app.base.common.BaseBindingDialog;
import app.base.common.BaseBindingFragment;
import app.account.CacheConfig;
import callbacks.PlayerEventListener;
import app.channel.GroupCategory;
import app.channel.ChannelManager;
import app.channel.ChannelUtil;
import app.live.ui.ServerClock;
import c.g.a.fragment.DialogCache;
import app.local.LocalChannelStore;
import app.channel2.PlaybackTracker;
import app.core.base.network.NetworkMonitor;
import live.player.controller.LivePlayController;
import lifecycle.LifecycleCallback;
import app.subject.SubjectManager;
import app.renmelix.RenmeLixManager;
import app.util.AdManager;
import app.util.AppConfig;
import app.util.DeviceUtil;
import app.core.base.util.FragmentHelper;
import app.core.base.util.KeyDispatcher;
import app.live.ui.AppRuntime;
import app.core.base.util.NumberInputManager;
import core.common.base.util.ChannelPlistStore;
import app.core.base.util.PowerState;
import app.core.base.util.ScreenWakeUtil;
import app.core.base.util.ServiceGuard;
import app.util.ViewUtils;
import app.core.report.Reporter;
import app.menu.IdleTimer;
import app.menu.PlayerMenuFragment;
import app.live.home.helper.PlaybillUtil;
import base.prefs.PreferenceStore;
import app.live.home.helper.TouchUtil;
import app.live.home.helper.TransactionHelper;
import app.live.home.speed.SpeedMonitor;
import app.live.home.ui.dialog.ConfirmDialog;
import app.dialog.MainContentFragment;
import app.live.home.ui.dialog.ProductDialog;
import app.appointment.AppointmentDialog;
import app.live.home.ui.dialog.stream.StreamFragment;
import app.live.home.ui.popup.ChannelListPopup;
import app.live.home.ui.popup.PlayerMenuDialog;
import app.live.home.ui.popup.ProductPopup;
import app.live.home.ui.popup.ProgramPopup;
import app.live.home.ui.popup.PromotionPopup;
import app.live.home.ui.popup.SuccessDialog;
import app.live.channelguide.ChannelGuideFragment;
import app.menu2.MainMenuDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements the controller's Callback and StateListener and the player event listener; all three
 * are bound to the same controller in initView, so the overridden on* methods below are its
 * callbacks.
 */
public class SSHomeActivity extends SSBaseActivity implements LivePlayController.Callback, LivePlayController.StateListener, PlayerEventListener {
    /**
     * Static, so it is one controller shared by every instance of the activity; it is assigned in
     * initView, and most methods dereference it without a null check, so they must run after
     * initView.
     */
    public static LivePlayController playerManager;
    /**
     * Set on the first single tap; only that first tap can trigger the screen-wake call, and later
     * taps skip that block.
     */
    public boolean tapped;
    /**
     * Held so unregisterReceivers can remove this receiver from LocalBroadcastManager when the
     * activity finishes.
     */
    public PlayerReceiver playerReceiver;
    /**
     * Created once by showContent and reused afterwards; a null value means the panel was never
     * opened, and stopContent and isContentShowing both treat that as hidden.
     */
    public BaseBindingFragment contentFragment;
    /**
     * Replaced with a new instance every time showContentMenu runs; isMenuFragmentShowing checks
     * isAdded rather than a showing flag.
     */
    public BaseBindingDialog menuFragment;
    /**
     * Set by showStreamFragment; dismissStreamFragment leaves the reference in place, so
     * isStreamFragmentAdded is what tells whether it is still attached.
     */
    public StreamFragment streamFragment;
    /**
     * 节目单
     */
    public PlayBillView playBill;
    /**
     * Inflated inside a posted runnable by showPlayLoading; hidePlayLoading removes it from its
     * parent and sets it back to null.
     */
    public PlayLoadingView playLoading;
    /**
     * 频道数字
     */
    public TextView contentNum;
    public TvLiveClock screenTime;
    /**
     * Inflated into the pop container when the first ad arrives in onAdShown; removePopAd releases
     * it and sets it to null.
     */
    public PopAdView popAd;
    public ShopBannerView shopBanner;
    public VipBackgroundView vipBackground;//会员背景
    public LoginBackgroundView loginBackground;//登录背景
    /**
     * Parent of the VIP and login backgrounds, the invalid-stream view and the offline image;
     * showPlayLoading declines to show the loading view while this container is visible and has
     * children.
     */
    public FrameLayout backgroundContainer;
    public RelativeLayout playContainer;
    /**
     * 缓冲速度显示
     */
    public SpeedMonitor speedMonitor;
    /**
     * Built in initView around a GestureListener and fed by onTouchEvent.
     */
    public GestureDetector gestureDetector;
    /**
     * While non-null it also gets first say over every key in onKeyDown; showStreamInvalid(false)
     * hides it and sets it to null.
     */
    public StreamInvalidView streamInvalid;
    public VipAnimationView vipAnimation;

    public int counter = 0;

    /**
     * Offline picture added to backgroundContainer by onPinAvailable when a channel is invalid,
     * and removed again when a valid one arrives.
     */
    public ImageView overlayImage = null;

    /**
     * Calls checkPlaylist when run; checkPlaylist dereferences playerManager, so running it before
     * initView would fail.
     */
    public final Runnable hideRunnable = () -> checkPlaylist();

    /**
     * Time on ServerClock of the last accepted ACTION_PLAYER broadcast, used by PlayerReceiver to
     * drop repeats that arrive within 300 ms.
     */
    public long lastActionTime = 0L;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    /**
     * Receives local ACTION_PLAYER broadcasts; the ACTION_NAME extra picks between play by id,
     * play by name, play by number, next channel and previous channel.
     */
    public class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"ACTION_PLAYER".equals(intent.getAction())) {
                return;
            }
            // 300 毫秒内的重复指令忽略
            if (ServerClock.getInstance().currentTimeMillis() - lastActionTime < 300L) {
                return;
            }
            // The timestamp is taken before the action is looked at, so even a broadcast that
            // later returns because its extra is empty opens a new 300 ms window. Example:
            // broadcasts at 1000, 1200 and 1350 ms; the one at 1200 is dropped (200 < 300) and the
            // one at 1350 is accepted (350 >= 300).
            lastActionTime = ServerClock.getInstance().currentTimeMillis();
            // The content panel is hidden for every accepted broadcast, including one whose
            // ACTION_NAME matches none of the branches below.
            stopContent();
            String action = intent.getStringExtra("ACTION_NAME");
            if ("ACTION_PLAY_CHANNEL_ID".equals(action)) {
                String intentValue = intent.getStringExtra("PLAYER_ACTIVITY_CHANNEL_ID_INTENT_KEY");
                if (TextUtils.isEmpty(intentValue)) {
                    return;
                }
                playChannelById(intentValue, "语音id");
            } else if ("ACTION_PLAY_CHANNEL_NAME".equals(action)) {
                String intentValue = intent.getStringExtra("CHANGE_CHANNEL_NAME");
                if (TextUtils.isEmpty(intentValue)) {
                    return;
                }
                playChannelByName(intentValue, "语音名称");
            } else if ("ACTION_CHANGE_CHANNEL".equals(action)) {
                String intentValue = intent.getStringExtra("CHANGE_CHANNEL_NUM");
                if (TextUtils.isEmpty(intentValue)) {
                    return;
                }
                try {
                    // A value such as "12" plays channel number 12; a non-numeric value makes
                    // parseInt throw, the catch swallows it and nothing is played.
                    int i = Integer.parseInt(intentValue);
                    playChannelByNumber(i, "语音数字");
                } catch (Exception e) {
                    e.getMessage();
                }
            } else if ("ACTION_NEXT_CHANNEL".equals(action)) {
                // true asks the controller for the next channel; the tracker is told about the
                // switch only when the callback reports that the channel actually moved.
                playerManager.zapChannel(true, (isMoved) -> {
                    if (isMoved)
                        PlaybackTracker.switchChannel("语音上下键");
                });
            } else if ("ACTION_PRE_CHANNEL".equals(action)) {
                playerManager.zapChannel(false, (isMoved) -> {
                    if (isMoved)
                        PlaybackTracker.switchChannel("语音上下键");
                });
            }
        }
    }

    /**
     * Reloads the channel list from the stored playlist. If ChannelManager rejects it, a toast is
     * shown (wording depends on VIP status) and nothing else changes. Otherwise VIP users get a
     * refresh, ads are cancelled, and if the playing channel's pid is missing from the new list,
     * startPlayback(null) falls back to the default channel.
     */
    private void checkPlaylist() {

        // A null from loadPlaylist (no data or a failed parse) is passed on to loadChannelList as
        // it is.
        Channel.Plist plist = loadPlaylist();
        if (!ChannelManager.getInstance().loadChannelList(plist)) {
            if (CacheConfig.getInstance().isVip()) {
                ToastUtil.showLong(this, "请重启应用后刷新您的会员权益");
            } else {
                ToastUtil.showLong(this, "操作成功");
            }
            return;
        }
        if (CacheConfig.getInstance().isVip()) {
            ChannelManager.getInstance().refreshIfEnabled();
        }
        app.live.ui.AdManager.getInstance(this).cancelAds();

        // Looks up the current channel's pid in the freshly loaded list; this needs
        // getCurrentChannel to return a channel.
        Channel.PinDao pin = ChannelManager.getInstance().findPinByPid(playerManager.getCurrentChannel().getPid());
        if (pin == null) { //当前频道不可用，则播放默认频道
            playerManager.startPlayback(null);
        }
    }

    /**
     * The stored string is Base64 text, decoded with flags 0 (Base64.DEFAULT) and parsed as a
     * protobuf Plist; any Throwable from decoding, parsing or reading the store is turned into a
     * null result.
     */
    public final Channel.Plist loadPlaylist() {
        try {
            return Channel.Plist.parseFrom(Base64.decode(ChannelPlistStore.getInstance(this).getPlistData(), 0));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Builds the listener that initView hands to RenmeLixManager; each callback maps a trial event
     * onto the overlays here, and most of them first check the overlay queries so they do not
     * cover an open panel or dialog.
     */
    public final RenmeLixManager.RenmeLixListener createPlayerListener() {
        return new RenmeLixManager.RenmeLixListener() {
            @Override
            public void onStateChanged(boolean isActive) {
                // Playback is reset and the product popup closed before the background is
                // prepared, so the background is the only thing left over the player.
                if (playerManager != null) playerManager.resetPlayback();

                DialogCache.dismiss(ProductPopup.TAG);

                ensureVipBackground();

                hidePlayBillView();

                // Full background only when the trial is active and no panel, menu or product
                // dialog is open; in any other case the background is shown in its shrunk form for
                // the same channel and time-shift position.
                if (isActive && !isAnyOverlayShowing()) {
                    vipBackground.show(playerManager.getCurrentChannel(), playerManager.getTimeShiftPosition());
                } else {
                    vipBackground.shrink(playerManager.getCurrentChannel(), playerManager.getTimeShiftPosition());
                }
            }

            @Override
            public void onReset() {
                DialogCache.dismiss(ProductPopup.TAG);
                DialogCache.dismiss(ProgramPopup.TAG);
                DialogCache.dismiss(ChannelListPopup.TAG);
            }

            // A negative value closes the countdown popup. A value of zero or more, such as 5,
            // opens it with that value, unless the content panel or any cached dialog is already
            // up, in which case the event is ignored.
            @Override
            public void onCountdown(int value) {
                if (value < 0) {
                    DialogCache.dismiss(ChannelListPopup.TAG);
                    return;
                }
                if (isOverlayShowing()) return;

                ChannelListPopup.show(getSupportFragmentManager(), value);
            }

            // Skipped for an empty url or while the program popup, content panel, menu or product
            // dialog is showing; otherwise the panel and all other dialogs are closed first so the
            // popup opens alone, with the url and fixed layout numbers.
            @Override
            public void onSaleImage(String url) {
                if (TextUtils.isEmpty(url)) return;
                if (DialogCache.isShowing(ProgramPopup.TAG) || isAnyOverlayShowing()) return;
                if (isContentShowing()) stopContent();
                if (DialogCache.hasShowing()) {
                    DialogCache.dismissAll();
                }
                ProgramPopup.show(getSupportFragmentManager(), url, 53, 1920, 270, 0, 0);
            }

            @Override
            public void onVipStart() {
                if (isAnyOverlayShowing()) return;
                showVipAnimation(true);
            }

            @Override
            public void onSwitchToLive() {
                if (playerManager != null) {
                    playerManager.showDefaultUi();
                }
            }

            @Override
            public void onShowDefaultUi(int seconds) {
                // Acts only when seconds is positive and the controller's timeShiftState equals 2;
                // the program popup is closed first, and if another dialog is still open the
                // product popup is not shown.
                if (seconds > 0 && playerManager.timeShiftState == 2) {
                    DialogCache.dismiss(ProgramPopup.TAG);
                    if (DialogCache.hasShowing()) return;
                    ProductPopup.show(getSupportFragmentManager(), seconds);
                }
            }
        };
    }

    /**
     * 检查是否有会员或登录背景正在显示
     */
    public boolean isVipBackgroundShowing() {
        return (vipBackground != null && vipBackground.isShowing()) ||
                (loginBackground != null && loginBackground.isShowing());
    }

    /**
     * Touch gestures on the player: a single tap opens a menu, a quick vertical fling zaps
     * channels. The distance and velocity thresholds are scaled from design widths through
     * ScaleSizeUtil so they follow the screen size.
     */
    public class GestureListener implements GestureDetector.OnGestureListener {
        public final double tinyDistance = ScaleSizeUtil.getInstance().scaleWidth(10);
        public final int flingDistance = ScaleSizeUtil.getInstance().scaleWidth(120);
        public final int flingVelocity = ScaleSizeUtil.getInstance().scaleWidth(200);
        public final int maxScroll = 15;
        public float lastScrollX = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            lastScrollX = e.getX();//记录按下的坐标
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Only on the first tap, and only when the event reports a non-zero contact size or
            // pressure, is the screen-wake flag set and the wake call made.
            if (!tapped) {
                if (e.getSize() > 0 || e.getPressure() > 0) {
                    ScreenWakeUtil.getInstance(getApplicationContext()).setWake(true);
                    ScreenWakeUtil.getInstance(getApplicationContext()).wake(getApplicationContext());
                }
                tapped = true;
            }
            // TouchUtil decides the half: a tap on the left hides the content panel and opens the
            // player menu, a tap elsewhere opens the content panel.
            if (!TouchUtil.isLeftSide(SSHomeActivity.this, e.getX())) {
                showMenu();
            } else {
                stopContent();
                showContentMenu();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are left alone while the panel is open; otherwise a mostly vertical scroll
            // returns false and a mostly horizontal one is consumed. Example: distanceX 3,
            // distanceY 10 gives false; distanceX 10, distanceY 3 gives true.
            if (isContentShowing()) return false;
            if (e1 != null && e2 != null) {
                // 竖向滑动不消费
                e2.getX();
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    return false;
                }
            }
            return true;

        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // An upward fling zaps to the next channel, a downward one to the previous. Example:
            // if flingDistance scales to 120 px, a fling from y 600 to y 400 moves 200 px up,
            // which is over 120, so with |velocityY| above flingVelocity it plays the next
            // channel; a 100 px fling returns false.
            if (isContentShowing()) return false;
            if (e1.getY() - e2.getY() > flingDistance && Math.abs(velocityY) > flingVelocity) {
                //up
                playerManager.zapChannel(true, (isMoved) -> {
                    if (isMoved)
                        PlaybackTracker.switchChannel("手势上下键");
                });
                return true;
            }
            if (e2.getY() - e1.getY() > flingDistance && Math.abs(velocityY) > flingVelocity) {
                //down
                playerManager.zapChannel(false, (isMoved) -> {
                    if (isMoved)
                        PlaybackTracker.switchChannel("手势上下键");
                });
                return true;
            }
            return false;
        }
    }

    /**
     * Thin static wrappers over PowerState so the lifecycle methods and finish share one keep-on
     * flag.
     */
    public static void setScreenKeepOn(boolean on) {
        PowerState.setKeepOn(on);
    }

    public static boolean isPlayerActive() {
        return PowerState.isActive();
    }

    /**
     * Checks the content panel, the menu dialog and the product dialog tag only; isOverlayShowing
     * below is wider, as it counts any dialog known to DialogCache.
     */
    public boolean isAnyOverlayShowing() {
        return isContentShowing() ||
                isMenuFragmentShowing() ||
                DialogCache.isShowing(PopAdView.PRODUCT_TAG);
    }

    public boolean isOverlayShowing() {
        return isContentShowing() || DialogCache.hasShowing();
    }

    @Override
    public boolean isBlockingOverlay() {
        if (streamInvalid != null && streamInvalid.isShowing()) {
            return true;
        }
        if (vipBackground != null && vipBackground.isShowing()) {
            return true;
        }
        return false;
    }

    public final boolean isStreamFragmentAdded() {
        return streamFragment != null && streamFragment.isAdded();
    }

    public boolean isContentShowing() {
        return contentFragment != null && contentFragment.isShowing();
    }

    public boolean isMenuFragmentShowing() {
        return menuFragment != null && menuFragment.isAdded();
    }

    /**
     * Posted through AppRuntime; a new bill view is inflated into the playbill container when
     * there is none or the current one is not visible, then it is given the channel and set to
     * hide itself after a while. A null pin does nothing.
     */
    public final void showPlayBill(Channel.PinDao pin) {
        if (pin == null) return;
        AppRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (playBill == null || playBill.getVisibility() != View.VISIBLE) {
                    FrameLayout container = findViewById(R.id.main_playbillContainer);
                    playBill = ViewUtils.inflate(PlayBillView.class, container);
                }
                if (playBill == null) return;
                playBill.setChannel(pin);
                playBill.scheduleHide();
            }
        });
    }

    /**
     * Target of the SpeedMonitor callback; it writes the speed into the loading view's tip text
     * and does nothing once the loading view has been removed.
     */
    private void showLoadSpeed(String speed) {
        if (playLoading == null) {
            return;
        }
        TextView downloadSpeedTv = playLoading.findViewById(R.id.tv_video_tips_load_speed);
        if (downloadSpeedTv == null) {
            return;
        }
        downloadSpeedTv.setText(speed);
    }

    /**
     * Hides the panel but keeps the fragment instance, so showContent can reuse it.
     */
    public final void stopContent() {
        if (contentFragment == null) return;
        contentFragment.hide();
    }

    /**
     * Does nothing while the content panel is open. Otherwise any existing menu is dismissed, a
     * new one is built for the device layout (MainMenuDialog on layout B, PlayerMenuFragment on
     * layout A and on any other) and shown through DialogCache.
     */
    public final void showContentMenu() {
        if (contentFragment != null && contentFragment.isShowing()) return;
        // Every menu variant is shown under PlayerMenuFragment.TAG, so this tag finds whichever
        // variant is present.
        String MENU_TAG = PlayerMenuFragment.TAG;
        //去掉已显示的菜单
        if (menuFragment != null && menuFragment.isAdded()) {
            try {
                // State-loss dismissal lets this run even after the activity state has been saved;
                // any exception from either dismissal is ignored so the new menu is still shown.
                menuFragment.dismissAllowingStateLoss();
                DialogCache.dismiss(MENU_TAG);
            } catch (Exception e) {
            }
        }

        if (DeviceUtil.isLayoutA()) {
            menuFragment = new PlayerMenuFragment(playerManager, getSupportFragmentManager());
        } else if (DeviceUtil.isLayoutB()) {
            menuFragment = new MainMenuDialog(playerManager, getSupportFragmentManager());
        } else {
            menuFragment = new PlayerMenuFragment(playerManager, getSupportFragmentManager());
        }
        DialogCache.show(menuFragment, getSupportFragmentManager(), MENU_TAG);
    }

    /**
     * Opens the content panel with no group id and no ad info, which selects the default group and
     * sets the entrance to "channel".
     */
    public final void showMenu() {
        showContent(null, null);
    }

    public void showPlayLoading() {
        // The container is found on the calling thread, while inflating and showing the view are
        // posted.
        final FrameLayout container = findViewById(R.id.main_playloading_container);
        //背景容器已有内容时，关闭加载，并不再打开加载界面
        if (backgroundContainer != null && backgroundContainer.getVisibility() == View.VISIBLE && backgroundContainer.getChildCount() > 0) {
            hidePlayLoading();
            return;
        }

        AppRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (playLoading == null) {
                    playLoading = ViewUtils.inflate(PlayLoadingView.class, container);
                }
                playLoading.setVisibility(View.VISIBLE);
            }
        });

        // The monitor is created once and restarted on every call; until the posted inflation has
        // run, showLoadSpeed finds no view and skips the update.
        if (speedMonitor == null) {
            speedMonitor = new SpeedMonitor((speed) -> showLoadSpeed(speed));
        }
        speedMonitor.start(false);
    }

    /**
     * Returns at once when no loading view exists, so the speed monitor is stopped only when a
     * view is there to remove; the removal is posted and any exception inside it is ignored.
     */
    public void hidePlayLoading() {
        if (playLoading == null) return;
        AppRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    speedMonitor.stop();
                    if (playLoading != null) {
                        playLoading.hide();
                        ViewUtils.removeView(playLoading);
                        playLoading = null;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Opens the content panel. id is a group id to preselect, and adInfo is optional JSON with
     * "member" and "adId" keys. Example: {"member":"m1","adId":"a1"} sets the entrance to "m1" and
     * the ad id to "a1"; "{}" or bad JSON leaves the entrance "channel" and the ad id empty. The
     * bill view and stream dialog are closed first.
     */
    public final void showContent(String id, String adInfo) {
        hidePlayBillView();
        String member = "";
        // The ad id is cleared before parsing, so an id from an earlier call does not stay set
        // when the new info has none.
        AdManager.getInstance().setAdId("");
        dismissStreamFragment();

        if (TextUtils.isEmpty(adInfo)) {
            BaseBindingFragment.setEntrance("channel");
        } else {
            try {
                JSONObject cInfo = new JSONObject(adInfo);
                String memberValue = cInfo.optString("member");
                if (!TextUtils.isEmpty(memberValue)) {
                    member = memberValue;
                }
                String adId = cInfo.optString("adId");
                if (!TextUtils.isEmpty(adId)) {
                    AdManager.getInstance().setAdId(adId);
                }
            } catch (Exception e) {
            }
            BaseBindingFragment.setEntrance(!TextUtils.isEmpty(member) ? member : "channel");
        }
        // Pending digit entry is reset so digits typed before the panel opened do not later play a
        // channel.
        NumberInputManager.getInstance().reset();
        // The fragment type is picked only on first use: the app.maincontent MainContentFragment
        // on layout A, ChannelGuideFragment on layout B, the dialog-package MainContentFragment
        // otherwise.
        if (contentFragment == null) {
            if (DeviceUtil.isLayoutA()) {
                contentFragment = new app.maincontent.MainContentFragment();
            } else if (DeviceUtil.isLayoutB()) {
                contentFragment = new ChannelGuideFragment();
            } else {
                contentFragment = new MainContentFragment();
            }
        }
        contentFragment.setPlayerManager(playerManager);

        //先选中当前频道类型,防止闪动
        if (!TextUtils.isEmpty(id)) {
            List<GroupCategory> typeList = DataUtil.getTypes();
            Channel.PGroup selected = null;
            if (null != typeList && !typeList.isEmpty()) {
                // Linear search of DataUtil's types for the group whose GId equals id; an empty
                // list or no match falls back to the controller's default group. Example: the back
                // key passes "ID_GROUP_Olympic", which selects that group when one has that id.
                for (GroupCategory type : typeList) {
                    if (null != type && null != type.getGroup() && TextUtils.equals(type.getGroup().getGId(), id)) {
                        selected = type.getGroup();
                        break;
                    }
                }
            }
            contentFragment.selectGroups(selected == null ? playerManager.getDefaultGroup() : selected, playerManager.getCurrentGroup());
        } else {
            contentFragment.selectGroups(playerManager.getDefaultGroup(), playerManager.getCurrentGroup());
        }

        // The result callback goes to onMenuResult, which dismisses the menu preference only when
        // the result is true.
        FragmentHelper.addContent(this, contentFragment, R.id.main_content_container, (enabled) -> onMenuResult(enabled));
        // The menu preference is enabled exactly when the controller is not locked.
        PreferenceStore.getInstance(this).setMenuEnabled(!playerManager.isLocked());
    }

    private void onMenuResult(boolean hasRecommend) {
        if (!hasRecommend) return;
        PreferenceStore.getInstance(this).dismissMenu();
    }

    public final void removeShopBanner() {
        ViewUtils.removeView(shopBanner);
        shopBanner = null;
    }

    public final void hidePlayBill() {
        if (playBill != null) {
            playBill.hide();
        }
    }

    /**
     * Clears the pop ad and the current ad, then restarts ad updates for the channel that is
     * playing.
     */
    @Override
    public void onLoginRequired() {
        removePopAd();
        app.live.ui.AdManager.getInstance(this).dismissAd();
        app.live.ui.AdManager.getInstance(this).startUpdates(this.getSupportFragmentManager(), playerManager.getCurrentChannel(), this);
    }

    /**
     * A new play attempt shows the loading view and clears any invalid-stream view; when the
     * controller has recommendations enabled, its marked group is handed to the preference store.
     */
    @Override
    public void onPlayStarted() {
        showPlayLoading();
        showStreamInvalid(false);

        if (playerManager.isRecommendEnabled()) {
            PreferenceStore.getInstance(this).showRecommend(playerManager.getMarkedGroup());
        }
    }


    @Override
    public void onPlayStopped() {
        hidePlayLoading();
    }

    /**
     * Same overlay change as a play start, without the recommendation step.
     */
    @Override
    public void onPlayFailed() {
        showPlayLoading();
        showStreamInvalid(false);
    }

    /**
     * Stream start, stream message and stream closed all show the invalid-stream view.
     */
    @Override
    public void onStreamStart() {
        showStreamInvalid(true);
    }

    @Override
    public void onStreamMessage() {
        showStreamInvalid(true);
    }

    @Override
    public void onStreamDismissed() {
        dismissStreamFragment();
    }

    /**
     * Pauses the stream dialog only while it exists and is playing.
     */
    @Override
    public void onStreamPause() {
        if (streamFragment != null && streamFragment.isPlaying()) {
            streamFragment.pause();
        }
    }

    @Override
    public void onStreamClosed() {
        showStreamInvalid(true);
    }

    /**
     * Left empty; digit keys reach NumberInputManager through onKeyDown instead.
     */
    @Override
    public void onNumberPressed(int key) {
    }

    /**
     * Keys forwarded by the controller go through the same onKeyDown path as remote keys.
     */
    @Override
    public void onKeyEvent(int key, KeyEvent event) {
        onKeyDown(key, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // An exception during touch dispatch is swallowed and the event is reported as handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.getMessage();
            return true;
        }
    }

    /**
     * Tells the pop ad whether an overlay covers it and whether playback is paused; nothing
     * happens before the first ad.
     */
    @Override
    public void onPlayingChanged(boolean isPaused) {
        if (popAd == null) return;
        popAd.setShowDialog(isOverlayShowing());
        popAd.setPaused(isPaused);
    }

    @Override
    public void onAdShown(Advertisement.Ad ad) {
        if (ad == null) return;
        FrameLayout container = findViewById(R.id.main_popContainer);
        if (popAd == null) {
            popAd = ViewUtils.inflate(PopAdView.class, container);
        }
        if (popAd != null) {
            popAd.setShowDialog(isOverlayShowing());
            popAd.show(ad, null, null);
        }
    }

    @Override
    public void onPinLoaded(Channel.PinDao pin) {
        showStreamInvalid(false);
    }

    /**
     * The background is always made sure to exist; when a panel, menu or product dialog is open it
     * is asked to show later, otherwise the bill view is removed and it shows now.
     */
    @Override
    public void onVipChanged() {
        ensureVipBackground();
        if (isAnyOverlayShowing()) {
            vipBackground.showDeferred(playerManager.getCurrentChannel(), playerManager.getTimeShiftPosition());
            return;
        }
        hidePlayBillView();
        vipBackground.show(playerManager.getCurrentChannel(), playerManager.getTimeShiftPosition());
    }

    /**
     * Runs after each channel change: informs RenmeLixManager, restarts the idle timer, clears the
     * invalid-stream and bill views, sets up the screen clock, swaps the shop banner and restarts
     * or cancels ads.
     */
    @Override
    public void onChannelChanged() {
        RenmeLixManager.getInstance().onChannelStart(
                playerManager.getDefaultGroup(),
                playerManager.getTimeShiftPosition()
        );
        IdleTimer.getInstance().start();
        showStreamInvalid(false);
        hidePlayBill();
        long timeshiftOffset = playerManager.getTimeShiftPosition();
        // Clock preference defaults to on. Example: with it on and a time-shift position of 300,
        // the clock shows in time-shift mode; with position 0 it shows live time. With it off, the
        // catch-up label is shown only while the position is positive, and the clock is hidden
        // otherwise.
        boolean showTime = ServerClock.getInstance().getBoolean(
                "KEY_Time_Screen", true);
        if (showTime) {
            if (timeshiftOffset > 0) {
                screenTime.show(true, timeshiftOffset);
            } else {
                screenTime.show(false, timeshiftOffset);
            }
        } else {
            if (timeshiftOffset > 0) {
                screenTime.setText("回看中");
                screenTime.setVisibility(View.VISIBLE);
            } else {
                screenTime.setVisibility(View.GONE);
            }
        }
        Channel.PinDao pin = playerManager.getCurrentChannel();
        hidePlayLoading();
        showShopBanner(pin);
        // While a trial is active, ads are cancelled and the pop ad removed; otherwise ad updates
        // start for the new channel.
        if (RenmeLixManager.getInstance().isTrialActive()) {
            app.live.ui.AdManager.getInstance(this).cancelAds();

            removePopAd();
        } else {
            app.live.ui.AdManager.getInstance(this).startUpdates(this.getSupportFragmentManager(), pin, this);
        }
        // An open stream dialog is refreshed so it follows the new channel.
        if (isStreamFragmentAdded()) {
            streamFragment.refresh();
        }
    }

    /**
     * Every pin change clears the invalid-stream view and shows the bill. For an image-only pin,
     * loading, animation, banner, pop ad, trial state, ads and both backgrounds are torn down as
     * well.
     */
    @Override
    public void onPinChanged(Channel.PinDao pin, boolean imageOnly) {
        showStreamInvalid(false);
        showPlayBill(pin);
        if (imageOnly) {
            hidePlayLoading();
            showVipAnimation(false);
            removeShopBanner();
            removePopAd();
            RenmeLixManager.getInstance().resetTrialState();
            hideVipAnimation();
            app.live.ui.AdManager.getInstance(this).cancelAds();
            app.live.ui.AdManager.getInstance(this).dismissAd();
            onClearBackgrounds();
        }
    }

    /**
     * && binds tighter than ||, so this reads as (VIP background present and showing) or (login
     * background present and showing), the same test as isVipBackgroundShowing.
     */
    public final boolean isVipShowing() {
        return this.vipBackground != null &&
                vipBackground.isShowing() ||
                this.loginBackground != null &&
                        loginBackground.isShowing();

    }

    public final void hideVipAnimation() {
        if (vipAnimation != null) {
            vipAnimation.stop();
        }
    }

    /**
     * Stopping before starting restarts the idle timer from zero on each user action.
     */
    @Override
    public void onUserActivity() {
        IdleTimer.getInstance().stop();
        IdleTimer.getInstance().start();
    }

    public void stopPlayerAudio() {
        playerManager.setAudioMuted(true);
    }

    /**
     * Hiding is done at once and sets the field to null; showing closes the loading view and posts
     * the attach, so the view is created on first use and told whether the current channel is the
     * last in its group.
     */
    public void showStreamInvalid(boolean show) {
        if (!show) {
            if (this.streamInvalid != null) {
                this.streamInvalid.hide();
                this.streamInvalid = null;
            }
            return;
        }
        hidePlayLoading();
        AppRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (streamInvalid == null) {
                    streamInvalid = StreamInvalidView.attachTo(backgroundContainer, playerManager);
                }

                if (streamInvalid == null)
                    return;
                streamInvalid.showStreamInvalid(playerManager.isLastChannelInGroup());
            }
        });
    }

    /**
     * Closes the loading view and shows the login background, inflating it on first use, for the
     * current channel and time-shift position.
     */
    @Override
    public void onLoginRequested() {
        hidePlayLoading();
        if (loginBackground == null) {
            loginBackground = ViewUtils.inflate(LoginBackgroundView.class, backgroundContainer);
        }
        if (loginBackground != null) {
            loginBackground.show(playerManager.getCurrentChannel(), playerManager.getTimeShiftPosition());
        }
    }

    /**
     * Makes sure the VIP background exists without showing it; callers follow with show,
     * showDeferred or shrink. The loading view is closed first.
     */
    public void ensureVipBackground() {
        hidePlayLoading();
        if (vipBackground == null) {
            vipBackground =
                    ViewUtils.inflate(VipBackgroundView.class, backgroundContainer);
        }
    }

    /**
     * Hides whichever background is showing but keeps the view, unlike onClearBackgrounds, which
     * removes it and sets the field to null.
     */
    public void hideVipBackgrounds() {
        if (this.vipBackground != null && vipBackground.isShowing()) {
            vipBackground.hide();
        }
        if (this.loginBackground != null && loginBackground.isShowing()) {
            loginBackground.hide();
        }
    }

    /**
     * Only backgrounds that are currently showing are removed and set to null; a background that
     * exists but is hidden stays in its field.
     */
    @Override
    public void onClearBackgrounds() {
        if (this.vipBackground != null && vipBackground.isShowing()) {
            vipBackground.remove();
            this.vipBackground = null;
        }
        if (this.loginBackground != null && loginBackground.isShowing()) {
            loginBackground.remove();
            this.loginBackground = null;
        }
    }

    /**
     * true inflates the animation into its container on first use and starts it; false stops it,
     * sets the field to null and hides the container, so the next true inflates a new view.
     */
    public final void showVipAnimation(boolean b) {
        FrameLayout frameLayout = findViewById(R.id.main_animation_container);
        if (b) {
            if (frameLayout == null) return;
            if (vipAnimation == null) {
                vipAnimation = ViewUtils.inflate(VipAnimationView.class, frameLayout);
            }
            if (vipAnimation != null) {
                vipAnimation.start();
            }
        } else {
            if (vipAnimation != null) {
                vipAnimation.stop();
                this.vipAnimation = null;
                if (frameLayout != null) frameLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posted. An invalid channel closes the loading view and adds the offline image once; a valid
     * one makes the container background transparent and removes that image if present.
     */
    @Override
    public void onPinAvailable(Channel.PinDao pin, boolean isInvalid) {
        AppRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isInvalid) {
                    hidePlayLoading();
                    if (overlayImage == null) {
                        overlayImage = StreamInvalidView.createOfflineImage(backgroundContainer);
                    }
                } else {
                    if (overlayImage != null) {
                        backgroundContainer.setBackgroundColor(Color.TRANSPARENT);
                        backgroundContainer.removeView(overlayImage);
                        overlayImage = null;
                    }
                }
            }
        });
    }

    /**
     * Keep-on and the service guard are switched off and the local receiver removed before the
     * base class finishes the activity.
     */
    @Override
    public void finish() {
        setScreenKeepOn(false);
        ServiceGuard.setActive(false);

        unregisterReceivers();

        super.finish();
    }

    /**
     * Only the local PlayerReceiver is unregistered here.
     */
    public final void unregisterReceivers() {

        if (playerReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
    }

    /**
     * Order matters: views are found first, then the controller is built on playContainer and
     * bound to this activity before startPlayback, so its callbacks find their views; receivers,
     * digit input, the preference listener, the trial listener and the key hook are set up after
     * that.
     */
    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void initView() {
        super.initView();

        contentNum = findViewById(R.id.main_content_num);
        backgroundContainer = findViewById(R.id.main_background_container);

        screenTime = findViewById(R.id.main_screentime);

        gestureDetector = new GestureDetector(this, new GestureListener());
        playContainer = findViewById(R.id.main_playcontainer);
        // Assigns the shared static controller that every other method uses.
        playerManager = new LivePlayController(this, playContainer);
        playerManager.bindActivity(this);
        playerManager.bindListener(this);
        playerManager.bindCallback(this);
        // The launching intent is passed so it can choose the first channel; checkPlaylist passes
        // null to get the default one.
        playerManager.startPlayback(getIntent());

        registerReceivers();

        // onText shows the digits typed so far, or hides the number when the text is empty;
        // onNumber hides it, looks the number up and plays that channel in its own group, or shows
        // a not-found toast.
        NumberInputManager.getInstance().setListener(new NumberInputManager.NumberInputListener() {
            @Override
            public void onNumber(int keyCode) {
                contentNum.setVisibility(View.GONE);

                Channel.PinDao pin = ChannelManager.getInstance().findPinByNumber(keyCode);
                if (pin == null) {
                    ToastUtil.showMessage(SSHomeActivity.this, "没有找到频道~");
                    return;
                }
                PlaybackTracker.switchChannel("数字键");
                Channel.PGroup group = ChannelManager.getInstance().findGroupOfPin(pin);
                playerManager.playChannelInGroup(pin, group);
            }

            @Override
            public void onText(String text) {
                if (TextUtils.isEmpty(text)) {
                    contentNum.setVisibility(View.GONE);
                    return;
                }
                contentNum.setVisibility(View.VISIBLE);
                contentNum.setText(text);
            }
        });

        // Registers this activity with the preference store.
        PreferenceStore.getInstance(this).addListener(this);

        // When AppConfig asks for a reload, the content panel opens right away.
        if (AppConfig.getInstance().needReload) {//需要重新加载
            showMenu();
        }

        RenmeLixManager.getInstance().setListener(createPlayerListener());
        // Points KeyDispatcher's static listener at onKeyDown; the com.ss.ACTION_KeyCode broadcast
        // hands its key code to KeyDispatcher.dispatch.
        KeyDispatcher.keyListener = this::onKeyDown;
    }

    /**
     * Removes the bill view and sets the field to null, unlike hidePlayBill, which only hides it
     * and keeps it.
     */
    public final void hidePlayBillView() {
        if (playBill == null) return;
        ViewUtils.removeView(playBill);
        playBill = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Keep-on and service guard are switched off again here, after the base class has run its own
     * teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        setScreenKeepOn(false);
        ServiceGuard.setActive(false);
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return super.onKeyDown(keyCode, event);
        //处理数字键
        if (!isContentShowing() && NumberInputManager.getInstance().handleKey(keyCode)) {
            return true;
        }

        // While the invalid-stream view exists, a false from its handleKeyDown consumes the key
        // here; only a true lets the key reach the switch.
        if (streamInvalid != null && !streamInvalid.handleKeyDown(keyCode, event)) return true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                showContentMenu();
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                showMenu();
                return true;
            // Back tries each step in turn and stops at the first that acts: pop a child fragment
            // (telling the panel), hide the panel, dismiss cached dialogs, remove a visible bill,
            // reopen the subject group for a recent subject pin, let the controller handle it, and
            // finally show the exit menu.
            case KeyEvent.KEYCODE_BACK:
                if (FragmentHelper.popBackStack(this)) {
                    if (isContentShowing())
                        contentFragment.onChildClosed();
                    return true;
                }
                if (contentFragment != null && contentFragment.hide())
                    return true;
                if (DialogCache.dismissAll())
                    return true;
                if (playBill != null && playBill.getVisibility() == View.VISIBLE) {
                    hidePlayBillView();
                    return true;
                }
                // When SubjectManager reports the playing pin as recent, pending transactions are
                // cleared and the panel opens on the subject group instead of the exit menu.
                if (SubjectManager.getInstance().isRecentPin(playerManager.getCurrentChannel())) {
                    TransactionHelper.clearAll(getSupportFragmentManager().beginTransaction());

                    showContent("ID_GROUP_Olympic", null);
                    return true;
                }
                if (playerManager.handleBackPress()) return true;
                //显示退出菜单
                String tag = PlayerMenuDialog.TAG;
                DialogCache.dismiss(tag);
                DialogCache.show(new PlayerMenuDialog(), getSupportFragmentManager(), tag);
                return true;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                // While the panel is open the channel keys don't zap: they are left to the window,
                // which moves the focus in the panel's lists.
                if (isContentShowing()) return false;
                // DPAD_DOWN and CHANNEL_DOWN pass true, which asks for the next channel; the up
                // keys pass false for the previous one.
                playerManager.zapChannel(
                        keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN,
                        (isMoved) -> {
                            if (isMoved)
                                PlaybackTracker.switchChannel("上下键");
                        });
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isContentShowing()) return false;
                // -1 is passed as the initial time when the stream dialog is opened from the left
                // key.
                showStreamFragment(-1L);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isContentShowing()) return false;
                // The right key tries, in order: a trial product, the product dialog over a VIP
                // background, absorbing the key over the login background, the bill or an expanded
                // pop ad, then a promotion; only when no promotion is shown does it open the
                // stream dialog.
                if (RenmeLixManager.getInstance().showProductIfActive()) return true;

                // 会员背景显示时，弹出商品推广页面
                if (vipBackground != null && vipBackground.isShowing()) {
                    showProductDialog(-1);
                    return true;
                }
                if (loginBackground != null && loginBackground.isShowing()) {
                    return true;
                }
                if (playBill != null && playBill.getVisibility() == View.VISIBLE) {
                    return true;
                }
                if (popAd != null && popAd.isExpanded()) {
                    return true;
                }
                if (!PromotionPopup.showIfAvailable(getSupportFragmentManager(), playerManager.getCurrentChannel())) {
                    showStreamFragment(-1L);
                }
                return true;

        }
        return super.onKeyDown(keyCode, event);//用于处理一些默认的按键行为。
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the panel along with the activity.
        if (contentFragment != null) {
            contentFragment.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Network monitoring and page reporting resume each time the activity comes to the front;
        // onStop stops the monitor.
        NetworkMonitor.getInstance().start(this, null);
        Reporter.getInstance().onPageResumed(AppConstants.PAGE_NAME);
        // the trial data is asked for again on every return to the home
        RenmeLixManager.getInstance().onAppResume();
    }

    @Override
    public void onStart() {
        // Flags are set before the base class starts.
        setScreenKeepOn(true);
        ServiceGuard.setActive(true);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Keep-on and guard are cleared, then the play record is finished and the network monitor
        // stopped before the process ends.
        setScreenKeepOn(false);
        ServiceGuard.setActive(false);
        super.onStop();
        PlaybackTracker.finishPlay();
        NetworkMonitor.getInstance().stop();
        // 页面停止时结束进程
        System.exit(0);
    }

    /**
     * Feeds the gesture detector; when it is missing or throws, the event is still reported as
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (gestureDetector != null) {
                return gestureDetector.onTouchEvent(event);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return true;
    }

    /**
     * Hides the backgrounds, then shows the product dialog under PopAdView.PRODUCT_TAG, the tag
     * isAnyOverlayShowing checks; keys pass -1 as the countdown.
     */
    public final void showProductDialog(int countdown) {

        hideVipBackgrounds();
        ProductDialog.show(countdown, getSupportFragmentManager(), PopAdView.PRODUCT_TAG);
    }

    /**
     * Registers ActionReceiver for the listed actions with RECEIVER_NOT_EXPORTED, so only this
     * app's own broadcasts reach it, the connectivity action included; PlayerReceiver goes to
     * LocalBroadcastManager and is kept in a field.
     */
    public final void registerReceivers() {
        ActionReceiver receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("playChannel");
        filter.addAction("playChannelTs_special");
        filter.addAction("showScreenTime");
        filter.addAction("ACTION_Appointment_SHOW");
        filter.addAction("ACTION_Appointment_PLAY");
        filter.addAction("showDelSelfBuild");
        filter.addAction("refreshSelfBuild");
        filter.addAction("ACTION_TriggerRePlay");
        filter.addAction("ACTION_REFRESH_CTYPELIST");
        filter.addAction("ACTION_Success");
        filter.addAction("ACTION_SHOWMAIN");
        filter.addAction("ACTION_login_Success");
        filter.addAction("ACTION_logout_Success");
        filter.addAction("com.ss.ACTION_KeyCode");
        filter.addAction("ACTION_REFRESH_DIALOGSHOW");
        filter.addAction("ACTION_REFRESH_DIALOGHIDE");
        filter.addAction("ACTION_TIP_SHOWOK");
        filter.addAction("ACTION_SHOW_PRODUCTDIALOG");
        filter.addAction("ACTION_SHOW_CHILDDIALOG");
        filter.addAction("ACTION_SHOWTSTIP");
        filter.addAction("ACTION_SHOWTMENU");
        filter.addAction("ACTION_BUFFERTMENU");
        filter.addAction("ACTION_SHOWCOLLECT");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        playerReceiver = new PlayerReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver, new IntentFilter("ACTION_PLAYER"));
    }

    /**
     * Posted; the banner is created on first use in the shop container and then shown for the
     * given channel.
     */
    public final void showShopBanner(Channel.PinDao pin) {
        AppRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (shopBanner == null) {
                    FrameLayout container = findViewById(R.id.main_shopContainer);
                    shopBanner = ShopBannerView.create(container);
                }

                shopBanner.show(pin);
            }
        });
    }

    /**
     * The three play-by helpers differ only in the lookup: a missing channel does nothing, and a
     * found one logs the source with PlaybackTracker and then plays in the group ChannelManager
     * reports for it.
     */
    public final void playChannelById(String pid, String source) {
        Channel.PinDao pin = ChannelManager.getInstance().findPinByPid(pid);
        if (pin == null) {
            return;
        }
        PlaybackTracker.switchChannel(source);
        Channel.PGroup group = ChannelManager.getInstance().findGroupOfPin(pin);
        playerManager.playChannelInGroup(pin, group);
    }

    public final void playChannelByName(String name, String source) {
        Channel.PinDao pin = ChannelManager.getInstance().findPinByName(name);
        if (pin == null) {
            return;
        }
        PlaybackTracker.switchChannel(source);
        Channel.PGroup group = ChannelManager.getInstance().findGroupOfPin(pin);
        playerManager.playChannelInGroup(pin, group);
    }

    public final void playChannelByNumber(int number, String source) {
        Channel.PinDao pin = ChannelManager.getInstance().findPinByNumber(number);
        if (pin == null) {
            return;
        }
        PlaybackTracker.switchChannel(source);
        Channel.PGroup group = ChannelManager.getInstance().findGroupOfPin(pin);
        playerManager.playChannelInGroup(pin, group);
    }

    /**
     * Handles the app-wide broadcasts registered in registerReceivers; each case reads its own
     * extras, and a return inside a case just ends handling, like break.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_TIP_SHOWOK":
                    PreferenceStore.getInstance(SSHomeActivity.this)
                            .showTip(SSHomeActivity.this, intent.getBooleanExtra("tip_default", true));
                    break;
                case "ACTION_SHOWTSTIP":
                    // Tip bar and tip menu appear only when no panel or dialog is open, and the
                    // player menu is dismissed first so they do not overlap it.
                    if (!isOverlayShowing()) {
                        DialogCache.dismiss(PlayerMenuFragment.TAG);
                        PreferenceStore.getInstance(SSHomeActivity.this).showTipsBar(SSHomeActivity.this);
                    }
                    break;
                case "ACTION_SHOWTMENU":
                    if (!isOverlayShowing()) {
                        DialogCache.dismiss(PlayerMenuFragment.TAG);
                        PreferenceStore.getInstance(SSHomeActivity.this).showMenu(SSHomeActivity.this);
                    }
                    break;
                case "ACTION_BUFFERTMENU":
                    if (!isOverlayShowing()) {
                        PreferenceStore.getInstance(SSHomeActivity.this).showBufferMenu(SSHomeActivity.this);
                    }
                    break;
                // Unlike the cases above, the collect view is shown only while the content panel
                // is open.
                case "ACTION_SHOWCOLLECT":
                    if (isContentShowing()) {
                        PreferenceStore.getInstance(SSHomeActivity.this).showCollect(SSHomeActivity.this);
                    }
                    break;
                // Needs a non-empty channelId. categoryId picks the group and channelNum is used
                // as the build id. Ids starting with ChannelUtil.ID_PREFIX are looked up in
                // LocalChannelStore, any other by pid and build id; backgrounds are cleared before
                // playing.
                case "playChannel": {
                    if (!intent.hasExtra("channelId")) break;
                    String channelUuid = intent.getStringExtra("channelId");
                    if (TextUtils.isEmpty(channelUuid)) return;
                    Channel.PGroup group = null;
                    if (intent.hasExtra("categoryId")) {
                        String cTypeId = intent.getStringExtra("categoryId");
                        group = ChannelManager.getInstance().findGroupById(cTypeId);
                    }
                    String buildId = null;
                    if (intent.hasExtra("channelNum")) {
                        try {
                            buildId = intent.getStringExtra("channelNum");
                        } catch (Exception e) {

                        }

                    }
                    onClearBackgrounds();

                    Channel.PinDao pin = channelUuid.startsWith(ChannelUtil.ID_PREFIX) ? LocalChannelStore.getInstance(SSHomeActivity.this).findChannel(channelUuid) : ChannelManager.getInstance().findPinByPidAndBuildId(channelUuid, buildId);
                    playerManager.playChannelInGroup(pin, group);
                    break;
                }
                // Needs cId. It closes child fragments and the panel, marks the subject pid, then
                // plays from ts (default 0). Example: ts 0 and rights 3600 also open the stream
                // dialog with initTime 3600; ts 1700 or rights 0 open nothing.
                case "playChannelTs_special": {
                    if (!intent.hasExtra("cId")) return;
                    //返回上一级
                    FragmentHelper.popBackStack(SSHomeActivity.this);
                    stopContent();
                    String id = intent.getStringExtra("cId");
                    // marks the subject channel, so back within 30 s reopens its group
                    SubjectManager.getInstance().setPid(id);
                    long ts = intent.getLongExtra("ts", 0L);
                    playerManager.playSpecial(id, ts);

                    long rights = intent.getLongExtra("rights", 0L);
                    if (ts == 0L && rights > 0L) {
                        showStreamFragment(rights);
                    }
                    break;
                }
                // The clock follows the stored preference, but a positive time-shift position
                // makes it visible with the catch-up label even when the preference is off.
                case "showScreenTime": {
                    boolean showTime = ServerClock.getInstance().getBoolean(
                            "KEY_Time_Screen", true);
                    screenTime.setVisibility(showTime ? View.VISIBLE : View.GONE);
                    if (showTime) {
                        screenTime.startTicking();
                    } else {
                        screenTime.stopTicking();
                    }
                    long timeshiftOffset = playerManager.getTimeShiftPosition();
                    if (timeshiftOffset > 0) {
                        screenTime.setVisibility(View.VISIBLE);
                        screenTime.setText("回看中");
                    }
                    break;
                }
                // Parses the program bytes as a ProgramChannel; a failed parse leaves it null and
                // no dialog is shown.
                case "ACTION_Appointment_SHOW": {
                    if (intent.hasExtra("program")) {
                        ProgramOuterClass.ProgramChannel program = null;
                        try {
                            program = ProgramOuterClass.ProgramChannel.parseFrom(intent.getByteArrayExtra("program"));
                        } catch (Exception e) {

                        }
                        if (program == null) return;
                        DialogCache.show(new AppointmentDialog(program), getSupportFragmentManager(), AppointmentDialog.TAG);
                    }
                    break;
                }
                // Finds the channel by the program's channel id and build id and plays it with a
                // null group; a missing program or channel returns without playing.
                case "ACTION_Appointment_PLAY": {
                    if (intent.hasExtra("program")) {
                        Channel.PinDao findPin = null;
                        try {
                            ProgramOuterClass.ProgramChannel program = ProgramOuterClass.ProgramChannel.parseFrom(intent.getByteArrayExtra("program"));
                            if (program.getProgram() == null) return;
                            String pid = program.getChannelID();
                            String buildId = program.getChannelBId();
                            findPin = ChannelManager.getInstance().findPinByPidAndBuildId(pid, buildId);
                            if (findPin == null) {
                                return;
                            }
                        } catch (Exception e) {

                        }
                        playerManager.playChannelInGroup(findPin, null);
                    }
                    break;
                }
                // Closes every cached dialog, then shows the success dialog, whose callbacks open
                // the player menu, open the content panel, or mute and unmute the player.
                case "ACTION_Success": {

                    DialogCache.dismissAll();
                    DialogCache.show(new SuccessDialog(new SuccessDialog.Callback() {
                        @Override
                        public void onMenu() {
                            showContentMenu();
                        }

                        @Override
                        public void onBack() {

                            showMenu();
                        }

                        @Override
                        public void onMute() {
                            playerManager.setAudioMuted(true);
                        }

                        @Override
                        public void onUnmute() {
                            playerManager.setAudioMuted(false);
                        }
                    }), getSupportFragmentManager(), SuccessDialog.TAG);

                    break;
                }
                // Ignored while the panel, menu or product dialog is up; without the extra the
                // countdown is -1.
                case "ACTION_SHOW_PRODUCTDIALOG": {
                    if (isAnyOverlayShowing()) return;
                    int countdown = intent.getIntExtra("product_countdown", -1);
                    showProductDialog(countdown);
                    break;
                }
                // TransactionHelper builds the dialog from the intent; when it returns one, it
                // replaces whatever is in the child-content container.
                case "ACTION_SHOW_CHILDDIALOG":
                    BaseBindingDialog fragment = TransactionHelper.createDialog(intent);
                    if (fragment != null) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        FragmentHelper.replace(transaction, fragment, R.id.main_childcontent);
                    }
                    break;
                // Login background: remove it when logged in, otherwise retry, and replay in both
                // cases. VIP background: when VIP, clear it and resume its own channel and shift
                // time; otherwise retry without replaying; an exception falls back to replay. With
                // neither showing, just replay. The panel's groups are reselected and refreshed
                // afterwards.
                case "ACTION_TriggerRePlay":
                    if (loginBackground != null && loginBackground.isShowing()) {
                        if (CacheConfig.getInstance().isLoggedIn()) {
                            loginBackground.remove();
                            loginBackground = null;
                        } else {
                            loginBackground.retry();

                        }
                        playerManager.replay();
                    } else if (vipBackground != null && vipBackground.isShowing()) {
                        try {
                            if (CacheConfig.getInstance().isVip()) {
                                // 清理背景会置空字段，先保留引用以读取频道和时移
                                VipBackgroundView background = vipBackground;
                                onClearBackgrounds();
                                playerManager.playTimeshift(background.getChannel(), background.getShiftTime());
                            } else
                                vipBackground.retry();
                        } catch (Exception e) {
                            playerManager.replay();
                        }
                    } else {
                        playerManager.replay();
                    }
                    if (contentFragment != null) {
                        contentFragment.selectGroups(playerManager.getDefaultGroup(), playerManager.getCurrentGroup());
                        contentFragment.refreshTypes(isContentShowing());
                    }
                    break;
                // Refreshes the overlays that stay on screen once a dialog has closed; the pop ad
                // is refreshed only while visible, and it is told first whether another overlay
                // still covers it.
                case "ACTION_REFRESH_DIALOGHIDE": {
                    if (vipBackground != null) {
                        vipBackground.refresh();
                    }
                    if (loginBackground != null) {
                        loginBackground.refresh();
                    }
                    if (popAd != null && popAd.getVisibility() == View.VISIBLE) {
                        popAd.setShowDialog(isOverlayShowing());
                        popAd.refresh();

                    }

                    if (streamInvalid != null && streamInvalid.isShowing()) {
                        streamInvalid.refreshStatus();
                    }
                    break;
                }
                case "ACTION_REFRESH_CTYPELIST": {

                    // The refresh is told whether the panel is currently showing.
                    if (contentFragment != null) {
                        contentFragment.refreshTypes(isContentShowing());
                    }
                    break;
                }
                // The controller handles the login with this activity as its context.
                case "ACTION_login_Success": {
                    playerManager.onLoggedIn(SSHomeActivity.this);
                    break;
                }
                // After the toast the content panel is hidden.
                case "ACTION_logout_Success": {
                    ToastUtil.showToast(SSHomeActivity.this, "您已在其他设备登录，当前设备退出登录");
                    stopContent();
                    break;
                }
                // Rebuilds the JSON that showContent parses, using its "member" and "adId" keys.
                // Example: categoryId "g1" and member "m1" give showContent("g1",
                // "{\"member\":\"m1\"}"); with no extras the id is "" and the JSON "{}", which
                // selects the default group and entrance "channel".
                case "ACTION_SHOWMAIN": {
                    JSONObject jsonObject = new JSONObject();
                    String groupId = intent.hasExtra("categoryId") ? intent.getStringExtra("categoryId") : "";
                    if (intent.hasExtra("member")) {
                        String member = intent.getStringExtra("member");
                        if (!TextUtils.isEmpty(member)) {
                            try {
                                jsonObject.put("member", member);
                            } catch (Exception e) {

                            }
                        }
                    }
                    if (intent.hasExtra("memberADId")) {
                        String adID = intent.getStringExtra("memberADId");
                        if (!TextUtils.isEmpty(adID)) {
                            try {
                                jsonObject.put("adId", adID);
                            } catch (Exception e) {

                            }
                        }
                    }
                    showContent(groupId, jsonObject.toString());
                    break;
                }
                // Confirmation before clearing self-built channels; an exception while showing it
                // is ignored.
                case "showDelSelfBuild": {
                    try {
                        ConfirmDialog.show(getSupportFragmentManager(), "清空自建频道", "清空自建频道将会删除当前所有的自建频道，\n请问确定要清空吗?", "清空", "取消");
                    } catch (Exception e) {
                    }
                    break;
                }
                case "refreshSelfBuild":
                    if (contentFragment != null)
                        contentFragment.refreshSelfBuild();
                    break;
                // The default -1 marks a missing extra, so any negative code is dropped before it
                // reaches KeyDispatcher.
                case "com.ss.ACTION_KeyCode":
                    int Key = intent.getIntExtra("KeyCode", -1);
                    if (Key < 0) return;
                    KeyDispatcher.dispatch(Key);
                    break;

                // Connectivity changes only ask NetworkMonitor to refresh.
                case "android.net.conn.CONNECTIVITY_CHANGE": {
                    NetworkMonitor.getInstance().refresh();
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * Not allowed while the VIP or login background is showing. It needs a playbill for the
     * current channel; otherwise a toast is shown. The panel and any old stream dialog are closed
     * first, a loop channel gets mode 2 and others mode 1, and channelRights goes in as initTime,
     * -1 from the arrow keys.
     */
    public final void showStreamFragment(long channelRights) {
        if (isVipShowing()) return;
        Channel.PinDao pin = playerManager.getCurrentChannel();
        if (PlaybillUtil.hasPlaybill(pin) && pin != null) {
            stopContent();
            dismissStreamFragment();
            String StreamTag = StreamFragment.TAG;
            DialogCache.dismiss(StreamTag);
            streamFragment = new StreamFragment(playerManager, pin.getPType() == Channel.PType.PTypeLoop ? 2 : 1);
            Bundle args = new Bundle();
            args.putLong("initTime", channelRights);
            streamFragment.setArguments(args);
            streamFragment.setCallback(this);
            DialogCache.show(streamFragment, getSupportFragmentManager(), StreamTag);
            return;
        }
        ToastUtil.showToast(this, "当前频道暂无可播放节目单");
    }

    /**
     * The field is kept after dismissal; isStreamFragmentAdded then reports false.
     */
    public final void dismissStreamFragment() {
        if (streamFragment != null && streamFragment.isAdded()) {
            streamFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Releases the pop view and sets the field to null, so the next onAdShown inflates a new one.
     */
    public final void removePopAd() {
        if (popAd == null) return;
        popAd.release();
        popAd = null;
    }

}
