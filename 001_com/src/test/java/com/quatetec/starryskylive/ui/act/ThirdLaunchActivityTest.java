/*
 * Robolectric tests of ThirdLaunchActivity, which external intents start with a channel command as
 * their action. Each test launches the activity with one action and at most one extra, then idles
 * the main looper. The first test registers a listener on ACTION_PLAYER and collects the
 * broadcasts, and the second checks the splash intent started when nobody listens. The third
 * checks that nothing starts while the AppConfig audio flag is set. reset() clears that flag and
 * the third-launch flag, both static state that the following test would otherwise inherit.
 */
package com.quatetec.starryskylive.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.channel2.ChannelActions;
import app.live.ui.AppConfig;
import app.live.ui.ScreenPowerHelper;

import com.quatetec.starryskylive.console.IntentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdLaunchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        AppConfig.setAudioEnabled(false);
        ScreenPowerHelper.setThirdLaunch(false);
    }

    /**
     * A null key adds no extra; idling the looper lets any posted start or broadcast happen before
     * the caller's assertions.
     */
    private void launch(String action, String key, String value) {
        Intent intent = new Intent(app, ThirdLaunchActivity.class).setAction(action);
        if (key != null) intent.putExtra(key, value);
        Robolectric.buildActivity(ThirdLaunchActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A running home screen has PlayerReceiver registered: each action reaches it as its command. */
    @Test
    public void eachActionSwitchesTheRunningHomeScreen() {
        List<Intent> commands = new ArrayList<>();
        // A registered ACTION_PLAYER receiver means a home screen is listening, so each command is
        // broadcast locally instead of starting the program; commands keeps them in arrival order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent);
            }
        }, new IntentFilter("ACTION_PLAYER"));

        launch(IntentService.ACTION_CHANNEL_NUM, "channel_num", "12");
        launch(IntentService.ACTION_PRE_CHANNEL, null, null);
        launch(IntentService.ACTION_NEXT_CHANNEL, null, null);
        launch(IntentService.ACTION_CHANNEL_ID, "channel_id", "cctv5");
        launch(IntentService.ACTION_CHANNEL_NAME, "channel_name", "CCTV-5");

        // Five launches give five broadcasts, and index i belongs to the i-th launch above.
        assertEquals(5, commands.size());
        assertEquals("ACTION_CHANGE_CHANNEL", commands.get(0).getStringExtra("ACTION_NAME"));
        assertEquals("12", commands.get(0).getStringExtra("CHANGE_CHANNEL_NUM"));
        assertEquals("ACTION_PRE_CHANNEL", commands.get(1).getStringExtra("ACTION_NAME"));
        assertEquals("ACTION_NEXT_CHANNEL", commands.get(2).getStringExtra("ACTION_NAME"));
        // The channel id travels under PLAYER_ACTIVITY_CHANNEL_ID_INTENT_KEY, not under an
        // ACTION_NAME check like the others.
        assertEquals("cctv5", commands.get(3).getStringExtra("PLAYER_ACTIVITY_CHANNEL_ID_INTENT_KEY"));
        assertEquals("CCTV-5", commands.get(4).getStringExtra("CHANGE_CHANNEL_NAME"));
        // Broadcasting replaces starting an activity, so the application saw no start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Without a home screen the program is started with the command, for buildHomeIntent to hand on. */
    @Test
    public void startsTheProgramWithTheCommandWhenItIsNotRunning() {
        // No receiver is registered in this test, so the command goes into the intent that starts
        // SSSplashActivity.
        launch(IntentService.ACTION_CHANNEL_NUM, "channel_num", "12");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.quatetec.starryskylive.ui.act.SSSplashActivity", started.getComponent().getClassName());
        assertEquals(ChannelActions.actionChangeByNum, started.getAction());
        // The text extra "12" arrives as the int 12 under keyChannelNum.
        assertEquals(12, started.getIntExtra(ChannelActions.keyChannelNum, -1));
        assertTrue(ScreenPowerHelper.isThirdLaunch());

        // no number: the home screen is started without one and plays the stored channel
        launch(IntentService.ACTION_CHANNEL_NUM, "channel_num", "CCTV");
        assertEquals(-1, shadowOf(app).getNextStartedActivity().getIntExtra(ChannelActions.keyChannelNum, 0));
    }

    @Test
    public void commandsAreDroppedWhileTheSplashIsUp() {
        // With the audio flag set the command is dropped: no activity starts and the third-launch
        // flag stays false.
        AppConfig.setAudioEnabled(true);
        launch(IntentService.ACTION_CHANNEL_ID, "channel_id", "cctv5");

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(!ScreenPowerHelper.isThirdLaunch());
    }
}
