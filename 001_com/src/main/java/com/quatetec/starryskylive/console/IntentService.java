package com.quatetec.starryskylive.console;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.channel2.ChannelActions;
import app.live.ui.ScreenPowerHelper;

/**
 * The channel commands other apps send (by number, previous, next, by id, by name), and the hand-on
 * of a launch intent's channel request to the home screen.
 */
public class IntentService {
    public static final String ACTION_CHANNEL_NUM = ChannelActions.actionChangeByNum;
    public static final String ACTION_PRE_CHANNEL = ChannelActions.actionChangePre;
    public static final String ACTION_NEXT_CHANNEL = ChannelActions.actionChangeNext;
    public static final String ACTION_CHANNEL_ID = ChannelActions.actionChangeById;
    public static final String ACTION_CHANNEL_NAME = ChannelActions.actionChangeByName;

    /**
     * Turns the launch intent's channel_id, channel_name or channel_num extra into the matching
     * channel command and marks the launch as a third-party one, so the splash opens the home
     * screen with that command (SSSplashActivity.buildHomeIntent).
     */
    public static void forwardToService(Context context, Intent launch) {
        if (!TextUtils.isEmpty(launch.getStringExtra(ChannelActions.keyChannelId))) {
            launch.setAction(ACTION_CHANNEL_ID);
        } else if (!TextUtils.isEmpty(launch.getStringExtra(ChannelActions.keyChannelName))) {
            launch.setAction(ACTION_CHANNEL_NAME);
        } else {
            try {
                // the home screen reads the number as an int
                launch.putExtra(ChannelActions.keyChannelNum,
                        Integer.parseInt(launch.getStringExtra(ChannelActions.keyChannelNum).trim()));
            } catch (RuntimeException e) {
                return;
            }
            launch.setAction(ACTION_CHANNEL_NUM);
        }
        ScreenPowerHelper.setThirdLaunch(true);
    }
}
