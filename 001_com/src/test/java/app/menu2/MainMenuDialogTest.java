/*
 * Opens the second menu layout, MainMenuDialog, as the first test class opens PlayerMenuFragment,
 * but drives it through views and focus calls instead of key presses. The single test focuses the
 * about panel, clicks its upload view and waits for the upload toast. It then advances the looper
 * clock to show that the idle close falls between 29 and 31 seconds.
 */
package app.menu2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.AppConstants;
import app.channel.ChannelManagerTest;
import app.menu.PlayerMenuFragment;

import c.g.a.fragment.DialogCache;

import com.norrovex.uicompat.scale.ScaleSizeUtil;

import java.time.Duration;

import live.player.controller.LivePlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The layout B settings menu, opened as SSHomeActivity.showContentMenu opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuDialogTest {

    @Test
    public void aboutPanelUploadsTheLogAndTheIdleMenuCloses() throws InterruptedException {
        assertTrue(ChannelManagerTest.load(ChannelManagerTest.plist()));
        AppConstants.appContext = RuntimeEnvironment.getApplication();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScaleSizeUtil.init(activity);
        MainMenuDialog menu = new MainMenuDialog(new LivePlayController(activity, new FrameLayout(activity)), activity.getSupportFragmentManager());
        // The dialog is shown under PlayerMenuFragment.TAG, the same tag the other layout uses.
        DialogCache.show(menu, activity.getSupportFragmentManager(), PlayerMenuFragment.TAG);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The about title is taken as the second-to-last entry; with eight items, for example,
        // that is index 6.
        int about = menu.menuItems.size() - 2;
        menu.binding.titleGrid.setSelectedPosition(about);
        shadowOf(Looper.getMainLooper()).idle();
        // The row's view holder exists only after the idle lays out the new selection, so focus is
        // requested as a separate step. findViewHolderForAdapterPosition returns null for a row
        // not yet laid out.
        menu.binding.titleGrid.findViewHolderForAdapterPosition(about).itemView.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        menu.aboutUsView.uploadView.performClick();
        // Polls for up to about two seconds, idling the main looper so a posted toast can appear.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("上传成功0"));

        // Twenty-nine seconds leave the dialog open and two more close it, so the idle timeout
        // lies between 29 and 31 seconds after the upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(menu.isAdded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(menu.isAdded());
    }
}
