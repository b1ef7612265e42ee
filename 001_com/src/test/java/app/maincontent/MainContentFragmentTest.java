package app.maincontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import api.ApiManager;
import api.live.Channel;

import app.channel.ChannelGroupUtils;
import app.channel.ChannelManager;
import app.channel.ChannelManagerTest;
import app.util.AppConfig;

import com.norrovex.uicompat.scale.ScaleSizeUtil;

import java.util.List;

import live.player.controller.LivePlayController;

import net.ellazo.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

@RunWith(RobolectricTestRunner.class)
public class MainContentFragmentTest {
    private FragmentActivity activity;
    private MainContentFragment panel;
    private Boolean muted;

    @Before
    public void openPanel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ChannelManagerTest.load(ChannelManagerTest.plist()));
        StubSettings.apply(context, StubBackend.start(0));
        ApiManager.getInstance().init(context);
        ApiConfig.getInstance().init(context);
        AppConfig.getInstance().vipOpen = true;
        Channel.PGroup cctv = ChannelManager.getInstance().getVisibleGroups().get(0);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScaleSizeUtil.init(activity);
        // as SSHomeActivity.showContent opens it in layout A
        panel = new MainContentFragment();
        panel.setPlayerManager(new LivePlayController(activity, new FrameLayout(activity)) {
            @Override
            public void setAudioMuted(boolean value) {
                muted = value;
            }
        });
        panel.selectGroups(cctv, cctv);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void choosingAChannelPlaysItAndClosesThePanel() {
        assertEquals(2, panel.binding.channelView.getItemSize());
        panel.binding.channelView.measure(1920, 1080);
        panel.binding.channelView.layout(0, 0, 1920, 1080);
        panel.binding.channelView.getLayoutManager().findViewByPosition(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent play = sent.get(sent.size() - 1);
        assertEquals("playChannel", play.getAction());
        assertEquals("c2", play.getStringExtra("channelId"));
        assertFalse(panel.isShowing());
        assertEquals(Boolean.FALSE, muted);
    }

    @Test
    public void productGroupShowsTheShopSilencedUntilThePanelCloses() throws Exception {
        int vip = panel.groupAdapter.findVipPosition();
        assertTrue(ChannelGroupUtils.isVipGroup(panel.groupAdapter.getGroupAt(vip)));
        panel.binding.typeGrid.setSelectedPosition(vip);
        panel.applySelectedGroup(vip);

        assertNotNull(panel.productView);
        assertEquals(panel.binding.contentContainer, panel.productView.getParent());
        assertEquals(View.GONE, panel.binding.channelView.getVisibility());
        assertEquals(Boolean.TRUE, muted);
        for (int i = 0; i < 250 && panel.productView.presenter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the server's two member products
        assertEquals(2, panel.productView.presenter.getItemCount());

        panel.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, muted);
    }

    @Test
    public void rightFromAChannelShowsItsProgrammesAndRightAgainEntersThem() throws Exception {
        assertTrue(panel.binding.channelView.hasFocus());
        assertTrue(panel.onKeyNavigate(null, null, 2));
        assertTrue(panel.binding.programDateView.hasFocus());
        for (int i = 0; i < 250 && panel.binding.programView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, panel.binding.programView.getVisibility());
        assertTrue(panel.binding.programView.hasPrograms("c1"));

        assertTrue(panel.onKeyNavigate(null, null, 2));
        assertTrue(panel.binding.programView.hasFocus());
    }
}
