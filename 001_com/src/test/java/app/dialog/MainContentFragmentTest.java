/*
 * Robolectric tests of MainContentFragment's default panel. Setup loads the test channel list
 * through ChannelManagerTest, adds the panel on the first visible group to a bare FragmentActivity
 * and drains the main looper so the lists are bound. One test clicks a channel row, then reads the
 * newest broadcast to see the play request and checks that the panel closed. The other points the
 * settings at a local StubBackend and selects the self-build setting until its QR text arrives.
 * StubBackend is stopped after each test.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import api.ApiManager;
import api.live.Channel;

import app.channel.ChannelManager;
import app.channel.ChannelManagerTest;

import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.DataUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentSetData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

/** The default panel (neither layout A nor B), opened as SSHomeActivity.showContent opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainContentFragmentTest {
    private FragmentActivity activity;
    private MainContentFragment panel;

    @Before
    public void openPanel() {
        assertTrue(ChannelManagerTest.load(ChannelManagerTest.plist()));
        // This group has the two channels the first test counts; the second of them, at position
        // 1, has id c2.
        Channel.PGroup cctv = ChannelManager.getInstance().getVisibleGroups().get(0);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScaleSizeUtil.init(activity);
        panel = new MainContentFragment();
        panel.selectGroups(cctv, cctv);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        // commitNow attaches the fragment at once, and idling the main looper runs the work it
        // posted, so the lists are filled before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void listsGroupsAndChannelsAndOkPlaysTheChannelAndCloses() {
        assertEquals(DataUtil.getTypes().size(), panel.adapter.getItemCount());
        assertEquals(2, panel.binding.channelView.getItemSize());

        // The list creates no rows until it is measured and laid out, so a 1920x1080 pass is
        // forced before findViewByPosition can return row 1.
        panel.binding.channelView.measure(1920, 1080);
        panel.binding.channelView.layout(0, 0, 1920, 1080);
        panel.binding.channelView.getLayoutManager().findViewByPosition(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The click's broadcast is the newest one recorded, so the last entry is taken.
        Intent play = sent.get(sent.size() - 1);
        assertEquals("playChannel", play.getAction());
        assertEquals("c2", play.getStringExtra("channelId"));
        assertFalse(panel.isShowing());
    }

    @Test
    public void theSelfBuildSettingShowsTheBackendsQrAddress() throws Exception {
        // The address returned by StubBackend.start(0) goes into the settings before
        // ApiManager.setup, so the API calls made after it reach that backend.
        StubSettings.apply(activity, StubBackend.start(0));
        ApiManager.getInstance().setup(activity);
        // Focus moves to the settings area and then to its list before a row is selected there.
        panel.binding.settingLayout.requestFocus();
        panel.binding.settingView.requestFocus();
        int selfBuild = -1;
        // The self-build row is found by its type rather than a fixed index; if several rows
        // match, the last one wins.
        for (int i = 0; i < DataUtil.getSetTypes().size(); i++) {
            if (DataUtil.getSetTypes().get(i).getType() == MainContentSetData.SetType.Type_SelfBuild) selfBuild = i;
        }
        panel.binding.settingView.setSelectedPosition(selfBuild);
        // Polls up to 100 times at 30 ms (about 3 s), idling the looper each time so that a reply
        // posted to the main thread can fill the QR text.
        for (int i = 0; i < 100 && panel.binding.selfBuildView.qrText.getText().length() == 0; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, panel.binding.selfBuildView.getVisibility());
        assertTrue(panel.binding.selfBuildView.qrText.getText().toString().contains("/qr/selfbuild?ip="));
    }
}
