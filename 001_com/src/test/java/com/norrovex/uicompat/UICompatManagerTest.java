/*
 * Tests that UICompatManager scales inflated layouts from a 1920x1080 design to a 1280x720 screen,
 * a factor of 2/3. Bare layout tags must come back as Scale widgets, with widths, margins and text
 * sizes scaled by that factor. initAfresh clears the static sInstance fields of UICompatManager
 * and ScaleSizeUtil by reflection before init; other test classes also call it to get a manager
 * sized for their own screen.
 */
package com.norrovex.uicompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.live.databinding.MainContentAudioBinding;
import app.live.ui.AppSettings;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleGradientDrawable;
import com.norrovex.uicompat.scale.ScaleLinearLayout;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.norrovex.uicompat.scale.ScaleTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * With mdpi, one dp is one pixel, so the qualifiers give a 1280x720 px screen, two thirds of the
 * 1920x1080 design.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class UICompatManagerTest {
    /** The process-wide singletons outlive the application of an earlier test: starts them afresh as a new process would. */
    public static UICompatManager initAfresh(Application app) throws ReflectiveOperationException {
        // Each class's static sInstance is set to null, so the next init builds it for the screen
        // of the current test.
        for (Class<?> c : new Class<?>[] {UICompatManager.class, ScaleSizeUtil.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        return UICompatManager.init(app);
    }

    @Test
    public void inflatedBareTagsBecomeScaleWidgetsSizedToTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        initAfresh(app).useAutoScale(1920, 1080);

        View root = LayoutInflater.from(app).inflate(R.layout.toast_common, null);

        assertTrue(root instanceof ScaleLinearLayout);
        assertTrue(root.getBackground() instanceof ScaleGradientDrawable);
        // The expected width of 27 comes from 40 × 1280 / 1920 = 26.7, so scaled sizes are rounded
        // rather than truncated, which would give 26.
        View icon = root.findViewById(R.id.iv_toast_icon);
        // 40px of the 1920x1080 design on a 1280x720 screen
        assertEquals(27, icon.getLayoutParams().width);
        assertEquals(8, ((android.view.ViewGroup.MarginLayoutParams) icon.getLayoutParams()).getMarginEnd());
        TextView text = root.findViewById(R.id.tv_toast_txt);
        assertTrue(text instanceof ScaleTextView);
        assertEquals(19f, text.getTextSize(), 0f);
    }

    @Test
    public void leftAndRightMarginsAreScaledOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        initAfresh(app).useAutoScale(1920, 1080);

        View row = LayoutInflater.from(app).inflate(R.layout.item_menu_stream, null);

        // 20px right and 16px left of the design
        assertEquals(13, ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.item_menu_iv).getLayoutParams()).getMarginEnd());
        // 20 × 2/3 = 13.3 gives 13, and 16 × 2/3 = 10.7 gives 11. A margin scaled twice would come
        // out near 9 and 7 instead.
        assertEquals(11, ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.item_menu_viptag).getLayoutParams()).getMarginStart());
    }

    @Test
    public void selfBuiltPanelIsSizedLikeTheChannelList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app, "com.audiovisual.live", "key", 7, "market", "release", "s1");
        initAfresh(app).useAutoScale(1920, 1080);

        // layout A's channel panel, where both are 960px wide
        MainContentAudioBinding panel = MainContentAudioBinding.inflate(LayoutInflater.from(app), null, false);

        // 960 × 2/3 = 640, expected for both the channel list and the self-built panel.
        assertEquals(640, panel.channelView.getLayoutParams().width);
        assertEquals(640, panel.llSelfBuild.getLayoutParams().width);
    }
}
