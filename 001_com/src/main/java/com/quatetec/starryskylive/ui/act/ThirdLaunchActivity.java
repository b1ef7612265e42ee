/*
 * Handles external channel-change launches: each resume turns the intent's action into a matching
 * channel action, hands it to a LaunchDispatcher and finishes at once. onNewIntent replaces the
 * stored intent, so the next resume acts on the newest request. Launches not sent from this app's
 * own package set the third-party flag in ScreenPowerHelper, which SSSplashActivity reads to
 * decide how it enters home.
 */
package com.quatetec.starryskylive.ui.act;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.live.ui.AppConfig;
import app.live.ui.ScreenPowerHelper;
import core.logger.base.util.AppLog;
import core.tv.live.launch.action.ChangeNumAction;
import core.tv.live.launch.action.ChannelIdAction;
import core.tv.live.launch.action.ChannelNameAction;
import core.tv.live.launch.action.LaunchDispatcher;
import core.tv.live.launch.action.NextChannelAction;
import core.tv.live.launch.action.PreChannelAction;

import com.audiovisual.live.R;
import com.norrovex.base.SSBaseActivity;
import com.quatetec.starryskylive.console.IntentService;

public class ThirdLaunchActivity extends SSBaseActivity {
    public LaunchDispatcher launcher;
    public Intent launchIntent;
    @Override
    public int o() {
        return R.layout.activity_normal;
    }

    public static void markThirdLaunch(Context context) {
        // The flag is written only when it is not already set.
        if (!ScreenPowerHelper.isThirdLaunch()) {
            ScreenPowerHelper.setThirdLaunch(true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A fresh dispatcher goes with each new intent; setIntent makes getIntent in
        // dispatchLaunchAction return this newest intent.
        launcher = new LaunchDispatcher();
        launchIntent = intent;
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dispatch happens before finish, so the activity does its work and closes in the same
        // resume.
        dispatchLaunchAction();
        finish();
    }

    public final void dispatchLaunchAction() {
        if (launcher == null) {
            launcher = new LaunchDispatcher();
        }

        // The audio flag is held by SSSplashActivity from onCreate until onStop or onDestroy;
        // while it is set, launch actions are dropped.
        if (AppConfig.isAudioEnabled()) {
            return;
        }
        Intent launchIntent = getIntent();
        if (launchIntent == null) {
            return;
        }
        AppLog.error("ThirdLauncherSplashActivity", "intent:" + launchIntent);
        String action = launchIntent.getAction();
        AppLog.info("ThirdLauncherSplashActivity", "action:" + action);
        if (TextUtils.isEmpty(action)) {
            AppLog.error("ThirdLauncherSplashActivity", "Action is null");
            return;
        }
        String from = launchIntent.getStringExtra("from");
        // A missing "from" extra also counts as external, since getPackageName().equals(null) is
        // false.
        if (!getPackageName().equals(from)) {
            markThirdLaunch(getApplicationContext());
        }
        // Previous and next take no intent; the number, id and name actions get the intent itself.
        if (action.equals(IntentService.ACTION_CHANNEL_NUM)) {
            AppLog.error("ThirdLauncherSplashActivity", "chang channel num = " + launchIntent.getStringExtra("channel_num"));
            launcher.dispatch(new ChangeNumAction(getApplicationContext(), launchIntent));
        } else if (action.equals(IntentService.ACTION_PRE_CHANNEL)) {
            AppLog.error("ThirdLauncherSplashActivity", "pre Channel");
            launcher.dispatch(new PreChannelAction(getApplicationContext(), null));
        } else if (action.equals(IntentService.ACTION_NEXT_CHANNEL)) {
            AppLog.error("ThirdLauncherSplashActivity", "next Channel");
            launcher.dispatch(new NextChannelAction(getApplicationContext(), null));
        } else if (action.equals(IntentService.ACTION_CHANNEL_ID)) {
            AppLog.error("ThirdLauncherSplashActivity", "channel id = " + launchIntent.getStringExtra("channel_id"));
            launcher.dispatch(new ChannelIdAction(getApplicationContext(), launchIntent));
        } else if (action.equals(IntentService.ACTION_CHANNEL_NAME)) {
            AppLog.error("ThirdLauncherSplashActivity", "channel name");
            launcher.dispatch(new ChannelNameAction(getApplicationContext(), launchIntent));
        } else {
            AppLog.error("ThirdLauncherSplashActivity", "Action is invalid");
        }
    }
}
