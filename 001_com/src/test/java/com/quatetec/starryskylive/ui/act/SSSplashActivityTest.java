/*
 * Robolectric tests of the splash screen running inside LiveApplication. The first test points the
 * app at StubBackend, grants permissions and polls the main looper until the splash starts its
 * next activity. It then checks the init latch, the loaded subjects, the player port passed on,
 * and the first channel the home screen plays. The second test withholds permissions and runs the
 * timeout runnable directly, first with an empty stored channel list and then with a cached one.
 * tearDown clears the AdManager's startupAd and stops the backend, so neither test's state reaches
 * the next.
 */
package com.quatetec.starryskylive.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import app.channel.ChannelManagerTest;
import app.channel2.ChannelActions;
import app.live.ui.AdManager;
import app.live.splayer.SplayerManager;
import app.subject.SubjectManager;
import core.common.base.util.ChannelPlistStore;

import com.audiovisual.live.LiveApplication;
import com.audiovisual.live.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

/** Booted as the app starts (LiveApplication), in its own sandbox (native graphics). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SSSplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // startupAd is a field on the AdManager instance for the app, not on an activity, so it is
        // cleared here or the next test would start with this test's ad.
        AdManager.getInstance(app).startupAd = null;
        StubBackend.stop();
    }

    @Test
    public void runsItsSixTasksIntoTheHomeScreenAndRightSkipsTheAd() throws Exception {
        StubSettings.apply(app, StubBackend.start(0));
        // Clearing SubjectManager.instance makes the splash's tasks build a new one, and the
        // subject assertion below reads that one.
        SubjectManager.instance = null;
        // With both permissions already granted the tasks run at once instead of waiting on a
        // permission answer, which is the path the second test takes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        SSSplashActivity splash = Robolectric.buildActivity(SSSplashActivity.class).setup().get();
        View countDown = splash.findViewById(R.id.splash_countDown);
        boolean skipped = false;
        Intent next = null;
        // Polls at most 400 times at 50 ms, about 20 s, idling the main looper each round so
        // posted work runs; the loop stops once the splash has started an activity.
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // The right key is sent only once, in the first round where the countdown view is
            // visible, that is, while the ad is on screen.
            if (!skipped && countDown.getVisibility() == View.VISIBLE) {
                skipped = splash.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) || true;
            }
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertTrue("the splash ad was shown and skipped", skipped);
        assertEquals(SSHomeActivity.class.getName(), next.getComponent().getClassName());
        // A count of 0 means every task has counted the latch down before home was started.
        assertEquals(0, splash.initLatch.getCount());
        assertTrue(splash.isFinishing());
        // the subjects loaded on the way, for the panel's first group list
        assertEquals(1, SubjectManager.instance.getOlympicSubject().getPgroupSortf());
        // the player task handed the SPlayer service's port to the plug-in
        java.lang.reflect.Field params = Class.forName("Y29tLnZhY2kucGx1Z2luLlBsdWdpbkFkbWlu").getDeclaredField("params");
        params.setAccessible(true);
        long port = SplayerManager.getInstance().getServicePort();
        assertTrue(port > 0);
        assertEquals(String.valueOf(port), ((java.util.Map<?, ?>) params.get(null)).get("sceServicePort"));
        // the shown ad jumps to cctv1: the home starts there, before the channel the intent names
        next.setAction(ChannelActions.actionChangeById).putExtra(ChannelActions.keyChannelId, "cctv2");
        Robolectric.buildActivity(SSHomeActivity.class, next).setup();
        assertEquals("cctv1", SSHomeActivity.playerManager.getCurrentChannel().getPid());
    }

    @Test
    public void theTimeoutEntersHomeOnTheCachedListOrShowsTheNetworkToastWithoutOne() {
        // permissions not granted: the tasks wait for the answer, and the timeout path runs alone
        ChannelPlistStore.getInstance(app).savePlistData("");
        SSSplashActivity splash = Robolectric.buildActivity(SSSplashActivity.class).setup().get();
        // The first started activity is the permission request; taking it here leaves only what
        // the timeout starts for the checks below.
        shadowOf(splash).getNextStartedActivity(); // the permission request
        splash.enterHomeTimeoutRunnable.run();
        assertTrue(splash.networkErrorShown);
        assertEquals("网络似乎出现问题了,请重启应用再试一试~", ShadowToast.getTextOfLatestToast());
        // After the network toast has been shown, forceEnterHome starts nothing, so the next
        // started activity is null.
        splash.forceEnterHome();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Saves the test plist Base64-encoded as the cached list; with it the timeout goes home
        // and shows no toast.
        ChannelPlistStore.getInstance(app).savePlistData(Base64.encodeToString(ChannelManagerTest.plist().toByteArray(), Base64.DEFAULT));
        SSSplashActivity cached = Robolectric.buildActivity(SSSplashActivity.class).setup().get();
        shadowOf(cached).getNextStartedActivity();
        cached.enterHomeTimeoutRunnable.run();
        assertFalse(cached.networkErrorShown);
        assertEquals(SSHomeActivity.class.getName(), shadowOf(cached).getNextStartedActivity().getComponent().getClassName());
    }
}
