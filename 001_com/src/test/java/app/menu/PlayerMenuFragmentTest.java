/*
 * Drives the player settings menu with remote-control keys in Robolectric and checks what each
 * choice changes. openMenu starts StubBackend and applies its settings. It then waits up to ten
 * seconds for PluginManager.init, loads the channel list and shows a PlayerMenuFragment over a
 * fresh activity. Tests move focus with choose, which finds the category index in menuItems and
 * the option index in optionAdapter, and with moveTo, which presses left or right until the grid's
 * selection matches. Every key press drains the main looper, so posted focus and click work runs
 * before the next assertion.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.HorizontalGridView;
import androidx.test.platform.app.InstrumentationRegistry;

import api.ApiManager;

import app.AppConstants;
import app.account.CacheConfig;
import app.channel.ChannelManager;
import app.channel.ChannelManagerTest;
import app.config.AppConfig;
import app.menu.model.MenuItem;

import c.g.a.fragment.DialogCache;

import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.tvsdk.plugin.DecoderMode;
import com.quatetec.tvsdk.plugin.PluginManager;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import live.player.controller.LivePlayController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import start.StartApp;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

/** The layout A settings menu, opened as SSHomeActivity.showContentMenu opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMenuFragmentTest {
    private FragmentActivity activity;
    /**
     * The dialog under test; tests read its menuItems, binding grids and optionAdapter directly
     * rather than through views.
     */
    private PlayerMenuFragment menu;

    @Before
    public void openMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubSettings.apply(context, StubBackend.start(0));
        CountDownLatch loaded = new CountDownLatch(1);
        // The callback ignores its code and message and only counts down, so the await below
        // checks that init answered at all, not that it succeeded.
        PluginManager.init(context, "com.norrovex.base.player.LiveHost", (code, msg) -> loaded.countDown());
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        assertTrue(ChannelManagerTest.load(ChannelManagerTest.plist()));
        AppConstants.appContext = context;
        // This is app.util.AppConfig, written fully qualified because the imported AppConfig is
        // app.config.AppConfig. tearDown sets vipOpen back to false.
        app.util.AppConfig.getInstance().vipOpen = true;
        // a TV: remote-control keys, no touch screen
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScaleSizeUtil.init(activity);
        LivePlayController player = new LivePlayController(activity, new FrameLayout(activity));
        menu = new PlayerMenuFragment(player, activity.getSupportFragmentManager());
        DialogCache.show(menu, activity.getSupportFragmentManager(), PlayerMenuFragment.TAG);
        // idleFor advances the looper clock by 100 ms, running the fragment transaction and
        // anything posted in that span, so the grids exist before the first key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @After
    public void tearDown() {
        app.util.AppConfig.getInstance().vipOpen = false;
        StubBackend.stop();
    }

    /**
     * idle() runs only tasks already due and does not advance the clock, so delayed work such as
     * the menu's idle close cannot fire between key presses.
     */
    private void key(int code) {
        StartApp.press(activity, code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Left or right to the category with this title; for an option, up into the options, to the option and ok. */
    private void choose(String category, String option) {
        // at starts at -1 and keeps the last matching index. If no title matches, moveTo is asked
        // for -1, and from selection 0 it presses LEFT until its 20-press cap.
        int at = -1;
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (menu.menuItems.get(i).getText().equals(category)) at = i;
        }
        moveTo(menu.binding.menuList, at);
        // An empty option stops at the category, leaving focus in the category row.
        if (option.isEmpty()) return;
        key(KeyEvent.KEYCODE_DPAD_UP);
        // at still holds the category index here, so if no option name matches, moveTo heads for
        // that index in the option row instead.
        for (int i = 0; i < menu.optionAdapter.getItemCount(); i++) {
            if (option.equals(((MenuItem) menu.optionAdapter.getItem(i)).getName())) at = i;
        }
        moveTo(menu.binding.optionList, at);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /**
     * The cap of 20 presses ends the loop when the target cannot be reached. With selection 0 and
     * target 3, it presses RIGHT three times and stops once getSelectedPosition reads 3.
     */
    private void moveTo(HorizontalGridView list, int position) {
        for (int i = 0; i < 20 && list.getSelectedPosition() != position; i++) {
            key(list.getSelectedPosition() < position ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        }
    }

    @Test
    public void decoderItemSwitchesTheDecoder() {
        // The one choice must both switch PluginManager's current decoder to software and raise a
        // toast naming the option.
        choose("播放解码", "IJK软解");
        assertEquals(DecoderMode.DECODER_SOFTWARE, PluginManager.getCurrentDecoderType());
        assertEquals("已为您切换至：IJK软解", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aspectItemChangesTheDisplayMode() {
        choose("画面比例", "4：3");
        // The value is read from app.config.AppConfig, the class the menu's aspect option writes
        // to here.
        assertEquals(2, AppConfig.getInstance().getDisplayMode());
    }

    @Test
    public void hidingAGroupStaysForMembers() {
        // with no group hidden yet the options stay closed to a non-member
        choose("频道管理", "");
        // Only UP is pressed, with no option chosen, so the assertions check that the press was
        // refused: the toast text and cctv still visible.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("当前所有频道组都不能隐藏", ShadowToast.getTextOfLatestToast());
        assertFalse(ChannelManager.getInstance().isGroupHidden("cctv"));
    }

    @Test
    public void aMemberHidesAGroupAndShowsItAgain() throws InterruptedException {
        // member runs before the try and its reset sits in finally, so a failed assertion still
        // unhides both groups and returns the account to unpaid.
        member(true);
        try {
            // one group hidden earlier, so the group list opens
            ChannelManager.getInstance().setGroupHidden("cctv", true);
            choose("频道管理", "local");
            assertTrue(ChannelManager.getInstance().isGroupHidden("local"));
            // Focus is still on the local option, so a second CENTER toggles the same group back
            // to visible.
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertFalse(ChannelManager.getInstance().isGroupHidden("local"));
        } finally {
            ChannelManager.getInstance().setGroupHidden("local", false);
            ChannelManager.getInstance().setGroupHidden("cctv", false);
            member(false);
        }
    }

    /** The account as the server answers it. */
    private void member(boolean paid) throws InterruptedException {
        // Sign-in and paid follow the same flag. ApiManager is set up again and CacheConfig
        // reloaded so the new account is read.
        StubBackend.setSignedIn(paid);
        StubBackend.setPaid(paid);
        ApiManager.getInstance().setup(activity);
        CountDownLatch account = new CountDownLatch(1);
        CacheConfig.getInstance().loadConfig(account::countDown);
        // Polls for up to about two seconds (100 × 20 ms), idling the main looper each round so a
        // callback posted there can count the latch down.
        for (int i = 0; i < 100 && account.getCount() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(paid, CacheConfig.getInstance().isVip());
    }

    @Test
    public void uploadLogRunsTheUpload() throws InterruptedException {
        choose("关于我们", "");
        // UP moves into the option row and CENTER clicks the option that takes focus there.
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Waits up to about two seconds for any toast, idling each round so a toast posted to the
        // main looper can be shown.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("上传成功0"));
    }

    @Test
    public void idleMenuClosesItself() {
        choose("画面比例", "");
        assertTrue(menu.isAdded());
        // Eleven seconds of looper time pass with no key after the category was chosen, so the
        // menu's idle close must fall within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(menu.isAdded());
    }
}
