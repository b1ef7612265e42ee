package com.audiovisual.live;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.norrovex.uicompat.UICompatManager;

import java.util.UUID;

import api.ApiManager;
import app.AppConstants;
import app.live.ui.AppConfig;
import app.live.ui.AppSettings;
import logging.LogUploader;
import net.ellazo.ApiConfig;
import net.ellazo.HttpClient;

/**
 * The process's start: the state every screen and service reads before it runs.
 */
public class LiveApplication extends Application {
    /** Market channel when the package carries none (UMENG_CHANNEL meta-data). */
    public static final String DEFAULT_CHANNEL = "official";
    public static final String LOCAL_TYPE = "release";

    @Override
    public void onCreate() {
        super.onCreate();
        AppConstants.context = this;
        AppConstants.appContext = this;

        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception ignored) {
        }
        // The package is the client id; the app has no other client key.
        AppSettings.init(this, getPackageName(), getPackageName(), versionCode, DEFAULT_CHANNEL, LOCAL_TYPE,
                UUID.randomUUID().toString());
        AppConfig.init(versionName, getPackageName(), AppSettings.getMarketChannel(), versionCode, 0, LOCAL_TYPE);
        app.config.AppConfig.getInstance().init(this);

        LogUploader.init(this);

        ApiManager.getInstance().init(this);
        ApiConfig.getInstance().init(this);
        HttpClient.initClient(this);

        UICompatManager.init(this).useAutoScale();
    }
}
