/*
 * Checks that TvLiveClock shows the time only when the "KEY_Time_Screen" flag in ServerClock is
 * on. A helper sets the flag and then attaches a new clock to a live activity's layout, and the
 * test reads the clock's text for both values.
 */
package com.quatetec.starryskylive.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.live.ui.ServerClock;

@RunWith(RobolectricTestRunner.class)
public class TvLiveClockTest {

    private TvLiveClock attachClock(boolean screenTime) {
        Context app = RuntimeEnvironment.getApplication();
        ScaleSizeUtil.init(app);
        ServerClock.getInstance().init(app);
        // The flag is stored before the clock is built, and the text is read right after
        // attachClock returns without idling the looper, so the clock must have set its text by
        // the time it is attached.
        ServerClock.getInstance().putBoolean("KEY_Time_Screen", screenTime);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        TvLiveClock clock = new TvLiveClock(activity, null);
        root.addView(clock);
        return clock;
    }

    @Test
    public void clockTicksOnlyWhileTheScreenTimePreferenceIsOn() {
        assertEquals("", attachClock(false).getText().toString());
        // With the flag on, the text must be hours:minutes with one or two hour digits and two
        // minute digits, e.g. 9:05 or 21:05.
        assertTrue(attachClock(true).getText().toString().matches("\\d{1,2}:\\d{2}"));
    }
}
