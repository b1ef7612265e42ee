/*
 * Robolectric tests of StreamInvalidView attached to a FrameLayout in a plain activity, with the
 * app settings pointed at StubBackend. show() attaches a view, shows it for a normal channel or
 * the last one, and idles the looper. The tests cover the countdown text, the login success tip
 * once the backend reports signed in, and an OK press sending feedback only once. tearDown resets
 * loginOpen and the backend's signed-in state before stopping the backend.
 */
package com.quatetec.starryskylive.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.norrovex.uicompat.scale.ScaleSizeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import api.ApiManager;
import app.util.AppConfig;
import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

@RunWith(RobolectricTestRunner.class)
public class StreamInvalidViewTest {
    private FrameLayout parent;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubSettings.apply(app, StubBackend.start(0));
        ScaleSizeUtil.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    @After
    public void tearDown() {
        AppConfig.getInstance().loginOpen = false;
        StubBackend.setSignedIn(false);
        StubBackend.stop();
    }

    private StreamInvalidView show(boolean lastChannel) {
        // A null second argument is passed to attachTo; each call attaches a new view to the same
        // parent.
        StreamInvalidView view = StreamInvalidView.attachTo(parent, null);
        view.showStreamInvalid(lastChannel);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void countdownTicksEachSecondButTheLastChannelOnlyAsksForUpDown() {
        StreamInvalidView view = show(false);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The first seconds value depends on when the view computed its deadline, so only the
        // format is checked.
        assertTrue(view.countdownText.getText().toString().matches("即将自动换台 \\| \\d+S"));
        // The deadline is wall-clock time: move it, then let the next tick read it.
        view.switchDeadline = System.currentTimeMillis() + 20_500;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("即将自动换台 | 20S", view.countdownText.getText().toString());
        view.hide();

        // For the last channel there is no countdown, only the prompt to change with the up and
        // down keys.
        assertEquals("频道失效，请按【上下】键换台", show(true).countdownText.getText().toString());
    }

    @Test
    public void aLoginWhileShownShowsTheSuccessTip() throws InterruptedException {
        // Both singletons are initialised so the login flow can make its server calls.
        app.config.AppConfig.getInstance().init(RuntimeEnvironment.getApplication());
        ApiManager.getInstance().init(RuntimeEnvironment.getApplication());
        AppConfig.getInstance().loginOpen = true;
        StreamInvalidView view = show(false);
        StubBackend.setSignedIn(true);
        // the login QR flow asks the server every 3 s until the user has signed in
        for (int i = 0; i < 100 && view.qrTipText.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("登录成功", view.qrTipText.getText().toString());
        assertEquals(View.VISIBLE, view.qrTipText.getVisibility());
        // After sign-in the QR code is hidden and the tip shows in its place.
        assertEquals(View.GONE, view.qrView.getVisibility());
    }

    @Test
    public void okSendsTheFeedbackOnce() {
        AppConfig.getInstance().loginOpen = true;
        StreamInvalidView view = show(false);
        KeyEvent ok = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);

        // handleKeyDown returns false for OK even though it sends the feedback.
        assertFalse(view.handleKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, ok));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("反馈成功，已上报源失效信息", ShadowToast.getTextOfLatestToast());
        assertEquals("已反馈", view.actionButton.getText().toString());

        // The toast record is cleared so a null latest toast below can only mean the second OK
        // sent nothing.
        ShadowToast.reset();
        view.handleKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, ok);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }
}
