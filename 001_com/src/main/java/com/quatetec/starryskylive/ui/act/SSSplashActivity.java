/*
 * Runs the splash screen's startup. After the permission step, a background thread starts six
 * tasks: plugin init, offline list, update check, player init, channel load and splash ad. Each
 * task counts down the shared initLatch and decrements its own counter when it completes. Once the
 * latch opens, the thread posts the move to home. A 30-second timer races it: it enters home if a
 * channel list can be loaded, or else it shows a network toast, uploads the counters and schedules
 * exit. hasEnteredHome and networkErrorShown stop the two paths from both acting.
 */
package com.quatetec.starryskylive.ui.act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.Common;
import api.app.Upgrade;
import api.live.Channel;

import app.base.common.BaseBindingDialog;
import app.channel2.ChannelActions;
import app.channel.ChannelManager;
import app.config.AppConfig;
import core.common.base.device.DeviceInfoProvider;
import core.common.base.dialog.DialogCallback;
import net.ellazo.ApiConfig;
import net.ellazo.ReportHost;
import app.live.ui.AdManager;
import app.live.ui.AppRuntime;
import app.live.ui.AppSettings;
import app.util.RegionHelper;
import core.common.base.util.ChannelPlistStore;
import app.util.FavoriteManager;
import app.util.HeaderUtils;
import app.live.ui.NetworkUtils;
import app.live.ui.OfflineManager;
import core.common.base.util.PluginStatusHelper;
import app.live.ui.RemotePinDaoSource;
import app.live.ui.ScreenPowerHelper;
import app.live.ui.ServerClock;
import core.common.base.util.SplashAdController;
import app.util.ToastUtil;
import app.live.ui.ToastUtils;
import app.live.ui.VideoPlayerManager;
import app.live.splayer.SplayerCallback;
import app.live.splayer.SplayerManager;
import app.live.databinding.FragmentUpdateBinding;
import core.tv.live.helper.ApkInstaller;
import app.live.reservation.ReservationManager;
import app.dialog.UpgradeDialog;

import com.audiovisual.live.R;
import com.norrovex.base.SSBaseActivity;
import com.norrovex.base.data.DataUploader;
import com.umeng.message.PushAgent;
import com.quatetec.starryskylive.console.IntentService;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentDetailData;
import com.quatetec.tvsdk.api.ChannelDataLoadCallback;
import com.quatetec.tvsdk.api.InitCallback;
import com.quatetec.tvsdk.plugin.PluginManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class SSSplashActivity extends SSBaseActivity {
    // counted down once by each of the six startup tasks
    public final CountDownLatch initLatch = new CountDownLatch(6);
    /**
     * Captured in onCreate; enterHome hands it to buildHomeIntent when the launch is flagged as
     * third-party.
     */
    public Intent launchIntent;
    /**
     * Guards enterHome, so the timeout path and the latch path together start the home screen at
     * most once.
     */
    public boolean hasEnteredHome = false;
    /**
     * Set by the timeout path when no channel list loads; after that the toast is not repeated and
     * enterHomeRunnable and forceEnterHome return without entering home.
     */
    public boolean networkErrorShown = false;
    //日志上报统计
    public int pluginInitTimeout = 1;
    public int channelLoadTimeout = 1;
    public int adTimeout = 1;
    public int playerInitTimeout = 1;
    public int offlineDataTimeout = 1;
    public int updateCheckTimeout = 1;

    /**15秒退出，原因：启动页超时数据上传**/
    public final Runnable exitAppRunnable = new Runnable() {
        @Override
        public void run() {
            // finish() closes the splash before System.exit ends the whole process; any Throwable
            // is ignored.
            try {
                finish();
                System.exit(0);
            } catch (Throwable t) {}
        }
    };

    public final Runnable enterHomeTimeoutRunnable =new Runnable() {
        @Override
        public void run() {
            // Uses the copy stored by an earlier successful channel load; getChannelPlist gives
            // null when nothing is stored or it does not parse.
            Channel.Plist plist=getChannelPlist();
            boolean loadFlag = ChannelManager.getInstance().loadChannelList(plist);
            if(!loadFlag){
                if (!networkErrorShown) {
                    networkErrorShown = true;
                    ToastUtils.showToast(SSSplashActivity.this,"网络似乎出现问题了,请重启应用再试一试~");
                }
                AppRuntime.getInstance().postDelayed(exitAppRunnable, 15000);
                //上传日志
                uploadSplashTimeout();
            }else{
                // Home starts before the latch is drained; the background thread then wakes and
                // calls forceEnterHome, whose posted enterHomeRunnable does nothing because
                // hasEnteredHome is already true.
                enterHome();
                // Releases the background thread still waiting on initLatch.
                while (initLatch.getCount() > 0) {
                    initLatch.countDown();
                }
            }
        }
    };

    public final Runnable enterHomeRunnable=new Runnable() {
        @Override
        public void run() {
            // After the timeout path has reported a network error, a late latch completion must
            // not open home while the process waits to exit.
            if (networkErrorShown) {
                return;
            }
            enterHome();
        }
    };
    /*** 获取频道数据**/
    public final Channel.Plist getChannelPlist(){
        try{
            // Reads the Base64 text saved by loadChannels and parses it as a protobuf
            // Channel.Plist; any failure, including nothing stored, falls through to null.
            String base64= ChannelPlistStore.getInstance(SSSplashActivity.this).getPlistData();
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            return Channel.Plist.parseFrom(data);
        }catch(Throwable t){}
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        /*** APP初始化 ***/
        PushAgent.getInstance(this).onAppStart();
        launchIntent = getIntent();
        // The audio flag stays on for the splash's lifetime until onStop or onDestroy clears it;
        // ThirdLaunchActivity ignores launch actions while it is set.
        app.live.ui.AppConfig.setAudioEnabled(true);
    }

    @Override
    public int o() {
        return R.layout.activity_splash;
    }

    @Override
    public void q() {
        super.q();
        // enterHome hides this progress view again; the permission step that follows leads to
        // startInitTasks.
        findViewById(R.id.splash_pregress).setVisibility(View.VISIBLE);
        requestStoragePermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        app.live.ui.AppConfig.setAudioEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // 启动页忽略返回键
    }

    @Override
    public void onStop() {
        super.onStop();
        app.live.ui.AppConfig.setAudioEnabled(false);
    }

    @SuppressLint("WrongConstant")
    public final void requestStoragePermission(){
        try{
            // Runtime permissions exist only from API 23; on older systems the tasks start at
            // once.
            if (Build.VERSION.SDK_INT >= 23)
            {
                String[] ss = n(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
                // When n returns null, no request is made and the tasks start directly; otherwise
                // they start from onRequestPermissionsResult for request 0x101.
                if (ss != null) {
                    requestPermissions(ss, 0x101);
                } else {
                    startInitTasks();
                }
            }
            else
            {
                    startInitTasks();
            }
        }catch (Throwable t){
            // A failure in the permission step still starts the tasks, so startup does not stop
            // here.
            startInitTasks();
        }
    }
    public final void startInitTasks() {
        //非阻塞模式初始化直播广告
        AdManager.getInstance(getApplicationContext());
        // login, member and trial switches from the server, also without blocking
        app.util.AppConfig.getInstance().loadSwitchConfig(null);
        // the UEFA and Olympic subjects too, so the panel's first group list has their group
        app.subject.SubjectManager.getInstance();
        // One background thread starts the tasks in this order. loadOfflineData counts down
        // inline. The others count down from callbacks, or at once when no update check is due.
        // The timeout is armed before the thread blocks.
        AppRuntime.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                initPlugin();
                handleLaunchIntent();
                loadOfflineData();
                checkSplashUpdate();
                initPlayer();
                loadChannels();
                startAd();
                scheduleEnterHomeTimeout();
                try {
                    // Waits for the six count-downs, or for enterHomeTimeoutRunnable to drain the
                    // latch; an interrupt is swallowed and falls through to forceEnterHome.
                    initLatch.await();
                } catch (Throwable ex) {

                }
                forceEnterHome();
            }
        });
    }

    public final void initPlayer(){
        String apkUrl = ApiConfig.getInstance().getUpgradePlayerUrl();
        Uri uu = Uri.parse(apkUrl);
        // Only the host part of the upgrade URL is passed to the player's update check.
        String upgradeHost = uu.getHost();


        SplayerManager spm = SplayerManager.getInstance();
        String cfg = SplayerManager.buildLicense(
                AppSettings.getClientKey(),
                DeviceInfoProvider.getInstance(SSSplashActivity.this).getDeviceId(),
                AppSettings.getMarketChannel()
                );
        spm.checkUpdate(cfg, this, upgradeHost, new SplayerCallback() {
            @Override
            public void onComplete(long errorCode) {
                // Only errorCode 2 is success; any other code shows a toast on the main thread and
                // leaves the latch and playerInitTimeout untouched, so startup then goes on
                // through the 30-second timer.
                if(errorCode==2){//success
                    initLatch.countDown();
                    playerInitTimeout--;
                    Log.i("SplashTaskTag","SPlayer init task complete...");
                    // The player's service port and init status are passed to PluginManager as
                    // parameters.
                    PluginManager.addParams("sceServicePort",String.valueOf(SplayerManager.getInstance().getServicePort()));
                    PluginManager.addParams("sceInitStatus","success");
                }else {
                    AppRuntime.getInstance().runOnMainThread(()->{
                        showInitError();
                    });
                }
            }
            private void showInitError(){
              ToastUtil.show(SSSplashActivity.this,"播放器初始化失败");
            }

        }, ApkInstaller::installApk);


    }

    public final void handleLaunchIntent() {
        Intent intent = getIntent();
        // Third-party launches are not forwarded here; enterHome carries them into home through
        // buildHomeIntent instead.
        if (intent != null && !ScreenPowerHelper.isThirdLaunch()) {
            String from = intent.getStringExtra("from");
            // Intents sent from this app's own package are skipped; any other intent with a
            // non-empty channel_id, channel_name or channel_num extra is forwarded to
            // IntentService once.
            if (TextUtils.isEmpty(from) || !from.equals(getPackageName())) {
                if (!TextUtils.isEmpty(intent.getStringExtra("channel_id"))) {
                    IntentService.forwardToService(getApplicationContext(), intent);
                } else if (!TextUtils.isEmpty(intent.getStringExtra("channel_name"))) {
                    IntentService.forwardToService(getApplicationContext(), intent);
                } else if (!TextUtils.isEmpty(intent.getStringExtra("channel_num"))) {
                    IntentService.forwardToService(getApplicationContext(), intent);
                }
            }
        }
    }

    public final void checkSplashUpdate() {
        int updateFreq = AppConfig.getInstance().getUpdateFreq();
        long countDown = 0;
        long lastUpdateTime = AppConfig.getInstance().getLong("Key_Splash_Update");
        // Maps the frequency to a minimum gap: a day is 86,400,000 ms, a week 604,800,000, a month
        // 2,592,000,000 (30 days); any other value leaves 0, so a check runs on every start.
        switch (updateFreq) {
            case MainContentDetailData.Type_Detail_Upgrade_Day:
                countDown = 86400000L;
                break;
            case MainContentDetailData.Type_Detail_Upgrade_Week:
                countDown = 604800000L;
                break;
            case MainContentDetailData.Type_Detail_Upgrade_Month:
                countDown = 2592000000L;
                break;
            default:
                break;
        }
        long nowTime = ServerClock.normalizeTime(AppConfig.getInstance().getServerTime());
        // e.g. weekly with the last check 3 days ago: 259,200,000 < 604,800,000, so the check is
        // skipped and the task completes at once.
        if ((nowTime - ServerClock.normalizeTime(lastUpdateTime)) >= countDown) {
            // The time is stored before the check runs, so the next check waits a full interval
            // whatever this one returns.
            AppConfig.getInstance().putLong("Key_Splash_Update", nowTime);
            ApkInstaller.checkUpgrade(createUpgradeCallback());
        } else {
            finishUpdateCheck();
        }
    }
    public final ApkInstaller.UpgradeCallback createUpgradeCallback(){
        return (info)-> showUpgradeDialog(info);
    }

    private void showUpgradeDialog(Upgrade.UpgradeInfo info) {
        // A dialog appears only for a strictly higher version code; null info or a version that is
        // not newer completes the task at once.
        if (info != null && info.getVersionCode() > AppSettings.getVersionCode()) {
            BaseBindingDialog<FragmentUpdateBinding> upgradeDialog = new UpgradeDialog(info);
            upgradeDialog.setCallback(new DialogCallback() {
                @Override
                public void onCancel(boolean force) {

                }

                @Override
                public void onDismiss(String result) {
                    // The task completes only on dismiss; onCancel does nothing.
                    finishUpdateCheck();
                }
            });
            upgradeDialog.show(getSupportFragmentManager());
        } else {
            finishUpdateCheck();
        }
    }
    /***为了日志上报***/
    public final void finishUpdateCheck() {
        // Shared end point for both branches of checkSplashUpdate and both outcomes of
        // showUpgradeDialog.
        initLatch.countDown();
        updateCheckTimeout--;
        Log.i("SplashTaskTag","Update check task complete...");
    }
    public final void startAd() {
        SplashAdController.AdCallback adCallback = new SplashAdController.AdCallback() {
            @Override
            public void onAdComplete() {
                Log.i("SplashTaskTag","start operate complete...");
                VideoPlayerManager.getInstance().release();
                initLatch.countDown();
                adTimeout--;
            }
        };
        FrameLayout adContainer = findViewById(R.id.splash_adcontainer);
        TextView tvCountDown = findViewById(R.id.splash_countDown);
        // The controller fills the ad container and countdown text and calls onAdComplete when
        // done; onKeyDown's D-pad right key asks it to skip.
        SplashAdController.getInstance(this).show(adCallback, adContainer, tvCountDown);
    }
    /*** 初始化播放插件 ***/
    public final void initPlugin(){
        PluginManager.initHeaderParams(HeaderUtils.getHeaders(this));
        PluginManager.init(this, "com.norrovex.base.player.LiveHost", new InitCallback() {
            @Override
            public void onResult(int errCode, String msg) {
                Log.i("LivePlayController", "plugin init, errCode:" + errCode + ", msg:" + msg);
                PluginManager.checkXXX();
                PluginStatusHelper.getInstance().report();
                initLatch.countDown();
                pluginInitTimeout--;
                Log.i("SplashTaskTag","Plugin init task complete...");
            }
        });
    }

    public final void loadChannels(){
        Log.i("SplashTaskTag","host loadChannels...");
        // Success and failure both go through parseChannelResponse, so this task counts down once
        // either way.
        PluginManager.loadAllChannels(new ChannelDataLoadCallback() {
            @Override
            public void onSuccess(final byte[] bytes) {
                Log.i("SplashTaskTag","host loadChannels success...");
                parseChannelResponse(bytes);
            }
            @Override
            public void onFailure(Throwable ex) {
                Log.i("SplashTaskTag","host loadChannels fail:" + Log.getStackTraceString(ex));
                parseChannelResponse(null);
            }
            private void parseChannelResponse(final byte[] bytes) {
                Channel.Plist plist = null;
                try {
                    if (bytes != null && bytes.length > 0) {
                        // The response's data is unpacked to a Channel.Plist; only a non-empty
                        // list is re-encoded to Base64 and stored, becoming the fallback
                        // getChannelPlist reads.
                        plist = Common.Respone.parseFrom(bytes).getData().unpack(Channel.Plist.class);
                        if (plist != null && plist.getListList() != null && !plist.getListList().isEmpty()) {
                            final byte[] buf = plist.toByteArray();
                            ChannelPlistStore.getInstance(SSSplashActivity.this).savePlistData(Base64.encodeToString(buf, Base64.DEFAULT));
                        }
                    }
                } catch (Exception e) {

                }
                // Reported as success whenever a plist was parsed, even when its list is empty.
                ReportHost.getInstance().reportResult(plist != null);
                // A missing or empty fresh list falls back to the stored copy, which may itself be
                // null.
                onChannelsLoaded(plist == null || plist.getListList() == null || plist.getListList().isEmpty() ? getChannelPlist() : plist);
            }
            private void onChannelsLoaded(Channel.Plist plist){
                boolean loadFlag=ChannelManager.getInstance().loadChannelList(plist);
                Log.i("SplashTaskTag","host load c flag:" + loadFlag);
                // Favorites, pins and reservations are set up after the list load, whatever
                // loadFlag is.
                FavoriteManager.getInstance().init(getApplicationContext());
                RemotePinDaoSource.getInstance().init(getApplicationContext());
                ReservationManager.init(getApplicationContext());
                initLatch.countDown();
                channelLoadTimeout--;
                Log.i("SplashTaskTag","Channel load task complete...");
                RegionHelper.refresh();
            }
        });

    }

    /*** 加载离线列表数据 ***/
    public final void loadOfflineData() {
        OfflineManager.getInstance().fetchOfflineList();
        // The latch is counted down as soon as fetchOfflineList returns.
        initLatch.countDown();
        offlineDataTimeout--;
        Log.i("SplashTaskTag","OfflineData load task complete...");
    }

    /*** 跳到首页 ***/
    public final void enterHome() {
        if (!hasEnteredHome) {
            hasEnteredHome = true;
            findViewById(R.id.splash_pregress).setVisibility(View.GONE);
            Intent intent=null;
            // Third-party launches keep their action and channel extra through buildHomeIntent;
            // other launches start home with a plain intent.
            if (ScreenPowerHelper.isThirdLaunch()) {
                startActivity(buildHomeIntent(launchIntent));
                finish();
            } else {
                intent=new Intent(SSSplashActivity.this, SSHomeActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * All services initialized or a timeout occurred especially the initLatch cannot count down to zero.
     * Then enter the home when beyond delay time.
     */
    public final void scheduleEnterHomeTimeout() {
        AppRuntime.getInstance().postDelayed(enterHomeTimeoutRunnable, 1000 * 30);
    }

    public final void forceEnterHome() {
        if(networkErrorShown){
            Log.i("SplashTaskTag","hasEnterHomeTimeout,startApp return...");
            return;
        }
        // Runs on the background thread after the latch opens; removing the timeout stops it from
        // also firing, and home is entered through the posted enterHomeRunnable.
        AppRuntime.getInstance().removeCallbacks(enterHomeTimeoutRunnable);
        AppRuntime.getInstance().post(enterHomeRunnable);
    }

    public final Intent buildHomeIntent(Intent intent) {
        Intent jumpIntent = new Intent(this, SSHomeActivity.class);
        // The action is copied as-is; for the change-by-id, number and name actions the matching
        // extra goes with it, with the number defaulting to -1 when absent.
        String action = intent.getAction();
        jumpIntent.setAction(action);
        if (action.equals(ChannelActions.actionChangeById)) {
            String channelId = intent.getStringExtra(ChannelActions.keyChannelId);
            jumpIntent.putExtra(ChannelActions.keyChannelId, channelId);
        } else if (action.equals(ChannelActions.actionChangeByNum)) {
            int number = intent.getIntExtra(ChannelActions.keyChannelNum, -1);
            jumpIntent.putExtra(ChannelActions.keyChannelNum, number);
        } else if (action.equals(ChannelActions.actionChangeByName)) {
            String name = intent.getStringExtra(ChannelActions.keyChannelName);
            jumpIntent.putExtra(ChannelActions.keyChannelName, name);
        }
        return jumpIntent;
    }

    /**启动页超时数据上传**/
    public final void  uploadSplashTimeout(){
        try{
            // Each task's counter is sent with device, network state and app version under the
            // event ss_device_splash_timeout; any failure is ignored.
            Map<String, Object> m = new HashMap<>();
            m.put("timeout_m_c", channelLoadTimeout);
            m.put("timeout_m_a", adTimeout);
            m.put("timeout_m_u", updateCheckTimeout);
            m.put("timeout_m_p", pluginInitTimeout);
            m.put("timeout_m_s", playerInitTimeout);
            m.put("timeout_m_o", offlineDataTimeout);
            m.put("device_model", Build.MODEL);
            m.put("device_brand", Build.BRAND);
            m.put("os_sdk_int", Build.VERSION.SDK_INT);
            m.put("network_connect_state", NetworkUtils.isNetworkConnected(this));
            m.put("ver_code", AppSettings.getVersionCode());
            m.put("ver_name", app.live.ui.AppConfig.getAppVersion());
            DataUploader.uploadUm(this, "ss_device_splash_timeout", m);
        }catch(Throwable t){

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The right key skips the splash ad; the event still goes to the superclass afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            //快进
            SplashAdController.getInstance(this).skip();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The tasks start for request 0x101 whatever the user granted or denied.
        if(requestCode == 0x101)startInitTasks();
    }
}
