/*
 * Loads the switch configuration from a local StubBackend and checks that it sets the login and
 * member flags, the member-rights text and the invalid-stream image path, and that it turns the
 * trial manager back on. RenmeLixManager is first forced off, so seeing it enabled again proves
 * the load reached it. The callback only marks completion, and the wait loop idles the main looper
 * so that work posted there gets to run.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.renmelix.RenmeLixManager;

import com.audiovisual.live.LiveApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicBoolean;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

/** Booted as the app starts (LiveApplication), in its own sandbox (native graphics). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void theServersSwitchesOpenTheMemberGatesAndTheTrials() throws Exception {
        StubSettings.apply(app, StubBackend.start(0));
        // Cleared first, so the final check on enabled can only pass if the config load turns it
        // back on.
        RenmeLixManager.getInstance().enabled = false;
        AtomicBoolean loaded = new AtomicBoolean();
        AppConfig config = AppConfig.getInstance();

        config.loadSwitchConfig(new AppConfig.ConfigCallback() {
            @Override
            public <T> void onResult(T result) {
                loaded.set(true);
            }
        });
        // Polls at most 250 times, 20 ms apart, which is about 5 s, and stops early once the
        // callback has fired and the trial manager is enabled. Each pass idles the main looper so
        // that results posted to it are delivered.
        for (int i = 0; i < 250 && !(loaded.get() && RenmeLixManager.getInstance().enabled); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(config.loginOpen && config.vipOpen);
        assertEquals("会员可观看全部频道", config.vipRights);
        // Only the suffix is checked, so the host and port in front of the path play no part in
        // the assertion.
        assertTrue(config.streamInvalidQr.endsWith("/media/qr.png"));
        assertTrue(RenmeLixManager.getInstance().enabled);
    }
}
