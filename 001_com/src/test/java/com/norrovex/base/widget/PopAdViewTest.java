/*
 * Tests PopAdView's timing with a 10 s pop ad. The ad is expanded after show and folds while a
 * dialog is up. The 30 s spent under the dialog must not use up its time: it expands again once
 * the dialog goes and folds only after a further 10 s. release must then leave the container
 * empty.
 */
package com.norrovex.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import api.live.Advertisement;
import app.util.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.audiovisual.live.LiveApplication;

import java.time.Duration;

/** Booted as the app starts (LiveApplication, which sets up the screen scale), in its own sandbox. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopAdViewTest {
    @Test
    public void thePopAdStaysForItsDurationWhilePlayingAndHidesUnderADialog() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        // Inflated into a container, so release can be checked through the container's child
        // count.
        PopAdView view = ViewUtils.inflate(PopAdView.class, container);
        Advertisement.Ad ad = Advertisement.Ad.newBuilder().setCode("pop").setUrl("/media/ad.png")
                .setWide(320).setHigh(180).setDuration(10)
                .setPos(Advertisement.Pos.newBuilder().setPos(Advertisement.PosType.DownRight)).build();

        view.show(ad, null, null);
        assertTrue(view.isExpanded());
        view.setShowDialog(true);
        view.refresh();
        assertFalse(view.isExpanded());
        // Thirty seconds pass under the dialog, three times the ad's duration. The ad is still
        // expected to show afterwards, so its countdown must not run while the dialog is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        view.setShowDialog(false);
        view.refresh();
        assertTrue(view.isExpanded());

        // Ten more seconds, the ad's full duration, after which it must have folded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(view.isExpanded());
        view.release();
        assertEquals(0, container.getChildCount());
    }
}
