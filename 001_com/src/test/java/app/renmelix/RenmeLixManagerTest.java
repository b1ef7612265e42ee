/*
 * Exercises RenmeLixManager's trial logic in an app booted through LiveApplication, with
 * StubBackend as its server. setUp starts the backend, asks the manager to fetch its data, and
 * waits up to five seconds (250 × 20 ms) for sourceRenmeLix to be set. One test runs a VIP channel
 * trial to its end on the looper clock and checks the listener and the product-dialog broadcast.
 * The other checks how checkPlayPermission answers before and after source trials are used.
 * productDialogs filters the application's recorded broadcasts by action.
 */
package app.renmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import api.live.Channel;

import com.audiovisual.live.LiveApplication;

import live.player.controller.LivePlayController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

/** Booted as the app starts, in its own sandbox (native graphics); the stand-in backend answers unpaid, so the trials run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenmeLixManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RenmeLixManager manager = RenmeLixManager.getInstance();

    @Before
    public void setUp() throws Exception {
        StubSettings.apply(app, StubBackend.start(0));
        manager.fetchRenmeLixData();
        // The wait ends when the field is set and does not fail if it stays null; the tests then
        // run on whatever data has arrived.
        for (int i = 0; i < 250 && manager.sourceRenmeLix == null; i++) Thread.sleep(20);
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    private List<Intent> productDialogs() {
        List<Intent> out = new ArrayList<>();
        // Robolectric records every broadcast sent through the application, so this returns all
        // product-dialog intents sent so far, in order.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("ACTION_SHOW_PRODUCTDIALOG".equals(i.getAction())) out.add(i);
        }
        return out;
    }

    @Test
    public void theVipChannelTrialEndsAfterItsTimeInTheProductDialog() {
        // Only onStateChanged records anything; the other callbacks are left empty.
        List<Boolean> ended = new ArrayList<>();
        manager.setListener(new RenmeLixManager.RenmeLixListener() {
            public void onStateChanged(boolean finished) { ended.add(finished); }
            public void onReset() {}
            public void onCountdown(int second) {}
            public void onSaleImage(String url) {}
            public void onVipStart() {}
            public void onSwitchToLive() {}
            public void onShowDefaultUi(int second) {}
        });
        LivePlayController.lastPlayedChannel = Channel.PinDao.newBuilder().setPid("cctv2").setTagCode("vip").build();

        // The trial starts for the channel placed in lastPlayedChannel just above, a cctv2 pin
        // tagged vip.
        manager.onChannelStart(null, 0);
        // After 299 seconds of looper time the trial is running with no dialog, and one second
        // more ends it, so the trial lasts 300 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        assertTrue(manager.isTrialActive());
        assertTrue(productDialogs().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(manager.isTrialActive());
        // The listener heard exactly one state change, with false.
        assertEquals(List.of(false), ended);
        // The default passed to getIntExtra is 0, so reading -1 shows the dialog intent carried
        // the countdown extra.
        assertEquals(-1, productDialogs().get(0).getIntExtra("product_countdown", 0));
    }

    @Test
    public void aVipStreamChosenWhileUnpaidIsRefusedOnceTheDaysTrialsAreUsed() {
        LivePlayController.lastPlayedChannel = Channel.PinDao.newBuilder().setPid("ws_east").build();
        // The channel pid and group id set which source the permission checks below concern.
        manager.group = Channel.PGroup.newBuilder().setGId("g_ws").build();
        List<Boolean> allowed = new ArrayList<>();

        // The first argument stays 2. With 1 as the second argument the check answers false, with
        // 3 it answers true, and after two source trials the same call with 3 answers false.
        manager.checkPlayPermission(2, 1, allowed::add);
        manager.checkPlayPermission(2, 3, allowed::add);
        for (int i = 0; i < 2; i++) {
            manager.passive = false; // a stream the user chose, as switchStream leaves it
            manager.startSourceTrial();
        }
        manager.checkPlayPermission(2, 3, allowed::add);

        // The callbacks are collected in call order, so the list records the three answers as
        // given.
        assertEquals(List.of(false, true, false), allowed);
    }
}
