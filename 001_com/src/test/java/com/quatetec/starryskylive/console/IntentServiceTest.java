/*
 * Tests that IntentService.forwardToService rewrites a launch intent in place. A channel_num extra
 * becomes the change-by-number action, with the number stored as an int under
 * ChannelActions.keyChannelNum, and a channel_id extra becomes ACTION_CHANNEL_ID. The number case
 * must also make ScreenPowerHelper.isThirdLaunch report true.
 */
package com.quatetec.starryskylive.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.audiovisual.live.LiveApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.channel2.ChannelActions;
import app.live.ui.ScreenPowerHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntentServiceTest {
    @Test
    public void aLaunchIntentsChannelRequestBecomesTheHomeScreensChannelCommand() {
        Intent byNumber = new Intent(Intent.ACTION_MAIN).putExtra("channel_num", "12");
        IntentService.forwardToService(RuntimeEnvironment.getApplication(), byNumber);
        // The same Intent object is checked after the call, so forwardToService must change it
        // rather than a copy.
        assertEquals("com.audiovisual.live.action.CHANGE_CHANNEL_BY_NUM", byNumber.getAction());
        // the home screen reads the number as an int
        assertEquals(12, byNumber.getIntExtra(ChannelActions.keyChannelNum, -1));
        assertTrue(ScreenPowerHelper.isThirdLaunch());

        // A channel id extra takes the other route and gets a different action.
        Intent byId = new Intent(Intent.ACTION_MAIN).putExtra("channel_id", "cctv5");
        IntentService.forwardToService(RuntimeEnvironment.getApplication(), byId);
        assertEquals(IntentService.ACTION_CHANNEL_ID, byId.getAction());
    }
}
