/*
 * Covers ServerClock's time offset, its daily time windows and its conversion from seconds to
 * milliseconds. It also checks that its settings land in the LIVE_CONFIG preferences, where a new
 * PrefStore reads them.
 */
package app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerClockTest {

    @Test
    public void serverTimeFollowsOffsetAndDailyWindows() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        // With the server time set to 12:00 today, AppConfig must report that time to within one
        // second.
        ServerClock.getInstance().setServerTime(noon.getTimeInMillis());

        assertEquals(noon.getTimeInMillis(), AppConfig.getInstance().getServerTime(), 1000);
        assertTrue(ServerClock.isInTimeRange("11:00", "13:00"));
        // This window opens at 12:30:00, after noon, so it is false; times may carry seconds.
        assertFalse(ServerClock.isInTimeRange("12:30:00", "14:00:00"));
        // A window whose end lies before its start wraps past midnight, so 23:00 to 12:10 contains
        // 12:00.
        assertTrue(ServerClock.isInTimeRange("23:00", "12:10"));
        // 1700000000 is scaled by 1000 into milliseconds.
        assertEquals(1700000000000L, ServerClock.normalizeTime(1700000000L));
        // The real time is restored so that later tests see no offset.
        ServerClock.getInstance().setServerTime(System.currentTimeMillis());
    }

    @Test
    public void settingsSurviveNewStores() {
        Context context = RuntimeEnvironment.getApplication();
        // A ServerClock can stand as AppConfig.instance, so the clock also serves as the config
        // store whose values are read back below.
        AppConfig.instance = new ServerClock();
        ServerClock.getInstance().init(context);
        ServerClock.getInstance().setUpdateFreq(1007);
        ServerClock.getInstance().putString("DKey_vipBg", "bg.png");

        PrefStore store = new PrefStore(context, "LIVE_CONFIG");
        // A separate PrefStore on the same LIVE_CONFIG name sees both values, so they were written
        // to the shared preferences.
        assertEquals(1007, store.getInt("KEY_UPDATE_FREQ", 0));
        assertEquals("bg.png", store.getString("DKey_vipBg"));
    }
}
