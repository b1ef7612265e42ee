/*
 * Drives SSHomeActivity under Robolectric against StubBackend. setUp starts the plug-in, loads the
 * channel list through it into ChannelManager, loads the signed-out account, clears trial data and
 * leaves touch mode, and only then builds the activity. Tests send keys, broadcasts and touch
 * events, and read the static SSHomeActivity.playerManager to see what plays. Network and player
 * work runs on other threads, so helpers alternate short real sleeps with idling the main looper,
 * which alone only advances looper time. tearDown dismisses every registered dialog because
 * DialogCache is static and would otherwise carry dialogs into the next test.
 */
package com.quatetec.starryskylive.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import api.Common;
import api.live.Channel;

import app.account.CacheConfig;
import app.channel.ChannelManager;
import app.channel2.PlaybackTracker;
import app.config.AppConfig;
import app.live.home.ui.popup.PlayerMenuDialog;
import app.live.home.ui.popup.SuccessDialog;
import app.live.ui.ServerClock;
import app.menu.PlayerMenuFragment;
import app.renmelix.RenmeLixManager;
import app.subject.SubjectManager;
import app.util.RegionHelper;
import c.g.a.fragment.DialogCache;

import com.audiovisual.live.LiveApplication;
import com.norrovex.base.player.LiveHost;
import com.norrovex.base.widget.PopAdView;
import com.norrovex.uicompat.UICompatManagerTest;
import com.quatetec.tvsdk.api.ChannelDataLoadCallback;
import com.quatetec.tvsdk.plugin.PluginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import start.StartApp;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

/** The home screen as the splash leaves it: plug-in started, channels loaded, then the activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SSHomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SSHomeActivity home;

    @Before
    public void setUp() throws Exception {
        // the screen of this test, not of the first one in the process
        UICompatManagerTest.initAfresh(app).useAutoScale();
        // Applied first, so the plug-in set up next is configured for this backend.
        StubSettings.apply(app, StubBackend.start(0));
        CountDownLatch ready = new CountDownLatch(1);
        // The callback ignores code and msg, so any answer counts as ready; the latch limits the
        // wait to 10 s.
        PluginManager.init(app, "com.norrovex.base.player.LiveHost", (code, msg) -> ready.countDown());
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        // A one-slot array lets the anonymous callback hand the bytes back. It stays null if
        // onFailure ran, and the parse below would then fail.
        byte[][] list = new byte[1][];
        CountDownLatch loaded = new CountDownLatch(1);
        // onFailure also counts the latch down, so a failure ends the wait at once instead of
        // after 10 s.
        PluginManager.loadAllChannels(new ChannelDataLoadCallback() {
            public void onSuccess(byte[] bytes) {
                list[0] = bytes;
                loaded.countDown();
            }

            public void onFailure(Throwable ex) {
                loaded.countDown();
            }
        });
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // The plug-in's answer is a Common.Respone whose data is an Any holding the Channel.Plist.
        ChannelManager.getInstance().loadChannelList(Common.Respone.parseFrom(list[0]).getData().unpack(Channel.Plist.class));
        // the account as the server answers it: signed out, unpaid
        CountDownLatch account = new CountDownLatch(1);
        CacheConfig.getInstance().loadConfig(account::countDown);
        // Polled with waitFor, which idles the main looper between checks; a blocking await would
        // not run the looper at all.
        waitFor(() -> account.getCount() == 0);
        RenmeLixManager.getInstance().clearTrialData(); // an earlier test's, in this sandbox
        // a TV: remote-control keys, no touch screen
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // setup runs create, start, post-create, resume and visible; the 500 ms idle then runs
        // what those steps posted.
        home = Robolectric.buildActivity(SSHomeActivity.class).setup().get();
        idle(500);
    }

    @After
    public void tearDown() {
        // not stopped: its onStop ends the process; the dialog registry is static
        DialogCache.dismissAll();
        StubBackend.stop();
    }

    private void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every task that falls due in that
        // span, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void key(int code) {
        // Presses the key, resets the static lastKeyTime to 0 so each press starts from the same
        // state, and then gives it 100 ms of looper time.
        StartApp.press(home, code);
        SSHomeActivity.playerManager.lastKeyTime = 0;
        idle(100);
    }

    private String playing() {
        return SSHomeActivity.playerManager.getCurrentChannel().getPid();
    }

    /** Runs the main looper while the app's own threads (network, player) work, until done holds. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 20 ms real sleep plus 100 ms of looper time, about 4 s of wall
        // time and 20 s of looper time, before the final assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private void tune(String pid) {
        // Sends the global playChannel broadcast with a channelId extra, then runs 100 ms of
        // looper time.
        app.sendBroadcast(new Intent("playChannel").putExtra("channelId", pid));
        idle(100);
    }

    /** The channel's stream was opened and has started. */
    private boolean streams(String pid) {
        String path = SSHomeActivity.playerManager.videoView.videoPath;
        return path != null && path.contains("/live/" + pid) && SSHomeActivity.playerManager.playStartTime != 0;
    }

    @Test
    public void typedDigitsTuneTheirChannelAndAnUnknownNumberToasts() {
        key(KeyEvent.KEYCODE_2);
        key(KeyEvent.KEYCODE_0);
        // The two digits accumulate in contentNum before anything is tuned.
        assertEquals("20", home.contentNum.getText().toString());
        // After 2 s with no further key, the typed number is tuned and the field hides.
        idle(2000);
        assertEquals("ws_east", playing());
        assertEquals(View.GONE, home.contentNum.getVisibility());

        key(KeyEvent.KEYCODE_1);
        key(KeyEvent.KEYCODE_2);
        // 12 matches no channel here, so a toast must show and the current channel must stay.
        idle(2000);
        assertEquals("没有找到频道~", ShadowToast.getTextOfLatestToast());
        assertEquals("ws_east", playing());
    }

    @Test
    public void broadcastsAndKeysStepChannelsAcrossGroups() {
        app.sendBroadcast(new Intent("playChannel").putExtra("channelId", "cctv2"));
        idle(100);
        assertEquals("cctv2", playing());
        // Tuning a channel shows the programme bill.
        assertEquals(View.VISIBLE, home.playBill.getVisibility());
        // loading shows until the stream plays
        assertTrue(home.playLoading != null);
        // Up to 100 rounds of 100 ms looper time plus a 20 ms sleep; an interrupt ends the wait
        // early, and the assert below then decides.
        for (int i = 0; i < 100 && home.playLoading != null; i++) {
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue(home.playLoading == null);
        // Down steps to the next channel in the list, which here lies in another group.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("ws_east", playing());
        // the voice assistant's "previous channel"
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_PLAYER").putExtra("ACTION_NAME", "ACTION_PRE_CHANNEL"));
        idle(100);
        assertEquals("cctv2", playing());
    }

    @Test
    public void aSubjectMatchPlaysFromItsStartAndBackReturnsToThePanel() {
        // One hour, 3,600,000 ms, before server time; the same value must come back unchanged as
        // timeShiftPosition.
        long start = AppConfig.getInstance().getServerTime() - 3600_000L;
        // as the Olympic page does when its match is chosen
        SubjectManager.getInstance().setGroup(11, 2);
        app.sendBroadcast(new Intent("playChannelTs_special").putExtra("cId", "cctv2").putExtra("ts", start));
        idle(100);
        assertEquals("cctv2", playing());
        assertEquals(start, SSHomeActivity.playerManager.timeShiftPosition);
        // Back from a time-shift started this way must open the channel panel rather than leave
        // the screen.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(home.isContentShowing());
    }

    /**
     * 960x540 dp at xhdpi, twice mdpi, is 1920x1080 px; the next test's 1280x720 dp at mdpi is
     * 1280x720 px.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-xhdpi")
    public void theBillTakesItsDesignShareOfA1920By1080Screen() {
        assertBillShare();
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void theBillTakesItsDesignShareOfA1280By720Screen() {
        assertBillShare();
    }

    /** The bill is 320 px high on the 1920x1080 design, whatever the screen's size and density. */
    private void assertBillShare() {
        app.sendBroadcast(new Intent("playChannel").putExtra("channelId", "cctv2"));
        idle(100);
        // Height of the bill's first child over the window's height. For example, 213 of 720 px
        // gives 0.2958 against 320 / 1080 = 0.2963, inside the 0.002 tolerance.
        float share = home.playBill.getChildAt(0).getHeight() / (float) home.getWindow().getDecorView().getHeight();
        assertEquals(320 / 1080f, share, 0.002f);
    }

    private void swipe(float fromY, float toY) {
        // Builds a three-event gesture at x = 1500 from fromY to toY over 20 ms and feeds it
        // straight to onTouchEvent; equal ends make a tap.
        long t = android.os.SystemClock.uptimeMillis();
        home.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1500, fromY, 0));
        home.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 1500, (fromY + toY) / 2, 0));
        home.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 1500, toY, 0));
        SSHomeActivity.playerManager.lastKeyTime = 0;
        idle(400);
    }

    @Test
    public void anUpwardFlingStepsToTheNextChannelAndATapOnTheRightOpensThePanel() {
        app.sendBroadcast(new Intent("playChannel").putExtra("channelId", "cctv2"));
        idle(100);
        // Upward fling: y falls from 800 to 200.
        swipe(800, 200);
        assertEquals("ws_east", playing());
        swipe(200, 800);
        assertEquals("cctv2", playing());
        // Equal start and end make a tap, which must open the panel.
        swipe(500, 500);
        assertTrue(home.isContentShowing());
    }

    @Test
    public void theProductAndSuccessBroadcastsShowTheirDialogs() {
        app.sendBroadcast(new Intent("ACTION_SHOW_PRODUCTDIALOG").putExtra("product_countdown", 15));
        idle(100);
        assertTrue(DialogCache.isShowing(PopAdView.PRODUCT_TAG));
        app.sendBroadcast(new Intent("ACTION_Success"));
        idle(100);
        // The success broadcast must replace the product dialog with the success dialog.
        assertFalse(DialogCache.isShowing(PopAdView.PRODUCT_TAG));
        assertTrue(DialogCache.isShowing(SuccessDialog.TAG));
    }

    @Test
    public void aMemberChannelPlaysItsTrialThenStopsInTheProductViewAndPlaysOncePaid() throws Exception {
        RenmeLixManager trials = RenmeLixManager.getInstance();
        waitFor(() -> !trials.pindaoWatchList.isEmpty()); // asked for on resume
        tune("vip_movie");
        waitFor(() -> streams("vip_movie"));
        assertTrue(trials.isTrialActive());
        idle(12_000); // the channel's 12 s trial
        assertFalse(trials.isTrialActive());
        assertTrue(DialogCache.isShowing(PopAdView.PRODUCT_TAG));
        assertTrue(home.vipBackground != null);
        // When the trial ends, the stream is closed and no video path remains.
        assertEquals(null, SSHomeActivity.playerManager.videoView.videoPath);

        StubBackend.setSignedIn(true);
        StubBackend.setPaid(true);
        // the product view asks the server until the user is a member
        waitFor(() -> DialogCache.isShowing(SuccessDialog.TAG));
        // its closing re-shows the VIP background, which asks again and plays the channel live
        waitFor(() -> streams("vip_movie"));
        assertEquals(null, home.vipBackground);
        // 13 s is past the 12 s trial; still streaming shows that the paid channel plays without a
        // trial limit.
        idle(13_000);
        assertFalse(trials.isTrialActive());
        assertTrue(streams("vip_movie"));
    }

    @Test
    public void aLoginChannelShowsTheLoginViewAndPlaysOnceSignedIn() throws Exception {
        // Waits for the default channel to stream first, so the login check starts from a playing
        // state.
        waitFor(() -> streams("cctv1"));
        tune("login_news");
        assertTrue(home.loginBackground.isShowing());
        // A second of looper time and still no stream: the login view holds back playback.
        idle(1000);
        assertEquals(null, SSHomeActivity.playerManager.videoView.videoPath);

        StubBackend.setSignedIn(true);
        // the login view asks the server until the user has signed in, then the channel plays
        waitFor(() -> streams("login_news"));
        assertEquals(null, home.loginBackground);
    }

    @Test
    public void theShowMainBroadcastOpensThePanelOnTheGroupItNames() {
        app.sendBroadcast(new Intent("ACTION_SHOWMAIN").putExtra("categoryId", "g_ws"));
        // The categoryId names a group; 500 ms lets the panel open and select it.
        idle(500);
        // Cast to MainContentFragment to read its group grid and adapter.
        app.maincontent.MainContentFragment panel = (app.maincontent.MainContentFragment) home.contentFragment;
        assertTrue(home.isContentShowing());
        assertEquals("卫视", panel.groupAdapter.getGroupAt(panel.binding.typeGrid.getSelectedPosition()).getGName());
    }

    @Test
    public void okLeftAndMenuOpenThePanelTheProgrammeListAndTheSettingsMenu() {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(home.isContentShowing());
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(home.isContentShowing());
        // in the open panel down moves to the next channel without zapping; ok plays it
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Down in the open panel moves only the selection, so what plays stays the same until OK.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("cctv1", playing());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("cctv2", playing());
        assertFalse(home.isContentShowing());
        // Left adds the programme list fragment; back removes it again.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(home.isStreamFragmentAdded());
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(home.isStreamFragmentAdded());
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(DialogCache.isShowing(PlayerMenuFragment.TAG));
    }

    @Test
    public void inThePanelLeftStaysThereEmptyFavouritesShowTheirHintAndTheRegionGroupItsChannels() {
        RegionHelper.refresh(); // as the splash does
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Left twice: the panel must stay open rather than close.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(home.isContentShowing());
        // The selected position and item count read from this panel drive the up and down loops
        // below.
        app.maincontent.MainContentFragment panel = (app.maincontent.MainContentFragment) home.contentFragment;
        // up to the first group, 我的收藏
        for (int i = panel.binding.typeGrid.getSelectedPosition(); i > 0; i--) key(KeyEvent.KEYCODE_DPAD_UP);
        // The first group has no favourites, so its empty hint must be shown with the expected
        // text.
        assertTrue(panel.binding.channelEmptyText.isShown());
        assertEquals("暂无收藏\n选中频道长按【OK】键收藏", panel.binding.channelEmptyText.getText().toString());
        // down to the last group, 四川: right enters its regions, right again its channels, ok plays one
        for (int i = 1; i < panel.groupAdapter.getItemCount(); i++) key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The down loop moved the selection from the first group to the last one, where right
        // enters the region list.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(panel.binding.regionView.hasFocus());
        // The second right moves focus from the region list into its channels.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("sc_news", playing());
    }

    @Test
    public void theClockFollowsItsSettingAndSaysReplayWhileShiftedAndBackReturnsToLiveThenOffersExit() {
        // on by default: the clock shows from the first channel
        assertEquals(View.VISIBLE, home.screenTime.getVisibility());
        // Turns the clock setting off; the showScreenTime broadcast makes the activity apply it.
        ServerClock.getInstance().putBoolean("KEY_Time_Screen", false);
        app.sendBroadcast(new Intent("showScreenTime"));
        idle(100);
        assertEquals(View.GONE, home.screenTime.getVisibility());

        // Plays the channel one hour back; while shifted, the clock must show again despite the
        // setting being off.
        SSHomeActivity.playerManager.playChannelAt(ChannelManager.getInstance().findPinByPid("cctv1"),
                AppConfig.getInstance().getServerTime() - 3600_000L);
        app.sendBroadcast(new Intent("showScreenTime"));
        idle(100);
        assertEquals(View.VISIBLE, home.screenTime.getVisibility());
        assertEquals("回看中", home.screenTime.getText().toString());

        // Back presses in order: the first hides the bill (a null bill counts as hidden), the next
        // two return from the shift to live, and the last brings up the exit menu.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, home.playBill == null ? View.GONE : home.playBill.getVisibility());
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(0, SSHomeActivity.playerManager.getTimeShiftPosition());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(DialogCache.isShowing(PlayerMenuDialog.TAG));
    }

    @Test
    public void aFailedStreamsCountdownEndsInTheHomesFailureSwitch() throws InterruptedException {
        // the plug-in reports the stream invalid once the channel has started
        for (int i = 0; i < 200 && SSHomeActivity.playerManager.playStartTime == 0; i++) {
            // Up to 200 rounds of a 25 ms sleep and 25 ms of looper time, about 5 s of wall time,
            // for playStartTime to become nonzero.
            Thread.sleep(25);
            idle(25);
        }
        // Called statically on LiveHost, the way the plug-in reports a stream as invalid.
        LiveHost.onStreamInvalid();
        idle(100);
        assertTrue(home.streamInvalid.isShowing());
        // the deadline is wall-clock time: bring it to now, then let the next tick read it
        home.streamInvalid.switchDeadline = System.currentTimeMillis();
        // With the deadline already reached, one second of looper time lets the next countdown
        // tick run the switch, whose source is then recorded in channelFrom.
        idle(1000);
        assertEquals("频道播放失败换台", PlaybackTracker.channelFrom);
    }
}
