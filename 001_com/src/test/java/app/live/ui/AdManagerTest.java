/*
 * Drives AdManager end to end in a LiveApplication sandbox. StubBackend serves the ad list, the
 * activity leaves touch mode, and a LivePlayController is built on the activity over a one-channel
 * list. showFor keeps asking AdManager to start updates for a channel and advances the virtual
 * clock past the ad's delay until an AdDialogFragment appears. The test then checks the ad's code
 * and that the home listener heard the ad. Finally it checks that DPAD_RIGHT closes the dialog and
 * switches playback to cctv2.
 */
package app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;

import api.live.Advertisement;
import api.live.Channel;

import callbacks.PlayerEventListener;

import app.channel.ChannelManager;
import c.g.a.ad.AdDialogFragment;

import com.audiovisual.live.LiveApplication;

import live.player.controller.LivePlayController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import start.StartApp;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

/** Booted as the app starts (LiveApplication), in its own sandbox (native graphics), so the start-up state stays out of the other tests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by onAdShown, so the test can compare the ad the listener received with the ad the
     * dialog holds.
     */
    private Advertisement.Ad heard;
    private final PlayerEventListener home = new PlayerEventListener() {
        public void onKeyEvent(int keyCode, KeyEvent event) {}
        public void onPlayingChanged(boolean isPlaying) {}
        public void onAdShown(Advertisement.Ad ad) { heard = ad; }
    };

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    /** The home starts the ads for the channel; the ad shows once the server's list has arrived, after the ad's delay (30 s). */
    private AdDialogFragment showFor(FragmentManager fm, String pid) throws InterruptedException {
        Channel.PinDao pin = Channel.PinDao.newBuilder().setPid(pid).build();
        // Up to 100 rounds. Each round restarts the updates, advances 31 virtual seconds so the
        // delay is passed by one second, and sleeps 50 ms of real time so the backend's reply can
        // arrive. The method returns null if no dialog ever showed.
        for (int i = 0; i < 100; i++) {
            AdManager.getInstance(app).startUpdates(fm, pin, home);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            AdDialogFragment shown = (AdDialogFragment) fm.findFragmentByTag(AdDialogFragment.TAG);
            if (shown != null) return shown;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void anAdDueForThePlayingChannelShowsAndRightPlaysItsTarget() throws Exception {
        StubSettings.apply(app, StubBackend.start(0));
        // a TV: remote-control keys, no touch screen
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LivePlayController controller = new LivePlayController(activity, new FrameLayout(activity));
        // Ads are requested for cctv1, but cctv2 is the only channel loaded; it is the target the
        // right key is expected to play.
        ChannelManager.getInstance().loadChannelList(Channel.Plist.newBuilder().addList(Channel.PGroup.newBuilder()
                .setGId("1").addPs(Channel.PinDao.newBuilder().setPid("cctv2").setPName("CCTV-2"))).build());

        AdDialogFragment shown = showFor(activity.getSupportFragmentManager(), "cctv1");

        assertNotNull(shown);
        assertEquals("pop_center", shown.ad.getCode());
        assertEquals(shown.ad, heard);
        // StartApp.press delivers the key through the activity, as a remote would.
        StartApp.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(AdDialogFragment.TAG));
        assertEquals("cctv2", controller.getCurrentChannel().getPid());
    }
}
