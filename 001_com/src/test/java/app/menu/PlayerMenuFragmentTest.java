package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.AppConstants;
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

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

/** The layout A settings menu, opened as SSHomeActivity.showContentMenu opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMenuFragmentTest {
    private PlayerMenuFragment menu;

    @Before
    public void openMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubSettings.apply(context, StubBackend.start(0));
        CountDownLatch loaded = new CountDownLatch(1);
        PluginManager.init(context, "com.norrovex.base.player.LiveHost", (code, msg) -> loaded.countDown());
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        assertTrue(ChannelManagerTest.load(ChannelManagerTest.plist()));
        AppConstants.appContext = context;
        app.util.AppConfig.getInstance().vipOpen = true;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScaleSizeUtil.init(activity);
        LivePlayController player = new LivePlayController(activity, new FrameLayout(activity));
        menu = new PlayerMenuFragment(player, activity.getSupportFragmentManager());
        DialogCache.show(menu, activity.getSupportFragmentManager(), PlayerMenuFragment.TAG);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @After
    public void tearDown() {
        app.util.AppConfig.getInstance().vipOpen = false;
        StubBackend.stop();
    }

    /** Focuses the category with this title, then clicks the option with this name. */
    private void choose(String category, String option) {
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (menu.menuItems.get(i).getText().equals(category)) {
                menu.binding.menuList.setSelectedPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                menu.binding.menuList.findViewHolderForAdapterPosition(i).itemView.requestFocus();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < menu.optionAdapter.getItemCount(); i++) {
            if (option.equals(((MenuItem) menu.optionAdapter.getItem(i)).getName())) {
                menu.binding.optionList.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void decoderItemSwitchesTheDecoder() {
        choose("播放解码", "IJK软解");
        assertEquals(DecoderMode.DECODER_SOFTWARE, PluginManager.getCurrentDecoderType());
        assertEquals("已为您切换至：IJK软解", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aspectItemChangesTheDisplayMode() {
        choose("画面比例", "4：3");
        assertEquals(2, AppConfig.getInstance().getDisplayMode());
    }

    @Test
    public void hidingAGroupStaysForMembers() {
        choose("频道管理", "cctv");
        assertEquals("会员可隐藏", ShadowToast.getTextOfLatestToast());
        assertFalse(ChannelManager.getInstance().isGroupHidden("cctv"));
    }

    @Test
    public void uploadLogRunsTheUpload() throws InterruptedException {
        choose("关于我们", "");
        menu.aboutUsView.uploadView.performClick();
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(menu.isAdded());
    }
}
