/*
 * Exercises SplashAdController, which fetches the startup ad through AdManager, shows it in a
 * container with a countdown label and calls back when done. setUp builds a container and a hidden
 * countdown TextView. show() starts the controller and pumps the main looper until the ad
 * completes or reveals the countdown. Each test then drives the virtual clock or skip() and checks
 * the callback, the container and the label. tearDown clears AdManager's cached startup ad and
 * stops the backend, so the next test fetches afresh.
 */
package core.common.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.audiovisual.live.LiveApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.live.ui.AdManager;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

/** Booted as the app starts (LiveApplication), in its own sandbox (native graphics). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashAdControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SplashAdController controller;
    private FrameLayout container;
    private TextView countDown;
    /**
     * Set only by the completion callback passed to show().
     */
    private boolean completed;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = new FrameLayout(activity);
        countDown = new TextView(activity);
        countDown.setVisibility(View.GONE);
        controller = SplashAdController.getInstance(activity);
    }

    @After
    public void tearDown() {
        // AdManager keeps the fetched startup ad, so without clearing it a later test would reuse
        // it instead of fetching.
        AdManager.getInstance(app).startupAd = null;
        StubBackend.stop();
    }

    private void show() throws InterruptedException {
        controller.show(() -> completed = true, container, countDown);
        // Stops once the callback has run or the countdown has become visible, at most 250 x 20 ms
        // = 5 s.
        for (int i = 0; i < 250 && !completed && countDown.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theServersSplashAdCountsDownItsDurationThenCompletes() throws Exception {
        StubSettings.apply(app, StubBackend.start(0));
        show();
        // The label counts down whole seconds from 3. After idleFor 2 s it reads 1s, and the
        // remaining 1 s ends the ad.
        assertTrue(countDown.getText().toString().startsWith("3s"));
        // While the ad shows, its view is the container's one child.
        assertEquals(1, container.getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(countDown.getText().toString().startsWith("1s"));
        assertFalse(completed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(completed);
        // On completion the ad view is removed and the label is hidden again.
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, countDown.getVisibility());
    }

    @Test
    public void skipEndsTheAdAtOnce() throws Exception {
        StubSettings.apply(app, StubBackend.start(0));
        show();

        controller.skip();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(completed);
        // skip() must both complete the ad and hide the label in the same looper pass.
        assertEquals(View.GONE, countDown.getVisibility());
    }

    @Test
    public void anAdThatCannotBeFetchedCompletesAtOnce() throws Exception {
        StubSettings.apply(app, "http://127.0.0.1:1");
        show();

        assertTrue(completed);
        assertEquals(0, container.getChildCount());
    }
}
