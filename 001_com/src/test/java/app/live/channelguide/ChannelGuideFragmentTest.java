/*
 * Robolectric tests of ChannelGuideFragment, opened on the first visible group of the test channel
 * list. Setup loads the list through ChannelManagerTest, commits the fragment into a bare
 * FragmentActivity and drains the main looper. channelRow forces a layout so that rows exist to be
 * clicked or long-clicked. The tests check the play broadcast, favourite toggling through
 * FavoriteManager, stepping to the next group from the end of the list, the region group's
 * province channels and the hint of an empty favourites group. Some tests prepare shared
 * singletons such as FavoriteManager and RegionHelper the way start-up does.
 */
package app.live.channelguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import api.live.Channel;

import app.channel.ChannelGroupUtils;
import app.channel.ChannelManager;
import app.channel.ChannelManagerTest;
import app.channel.GroupCategory;
import app.util.FavoriteManager;
import app.util.RegionHelper;

import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.DataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelGuideFragmentTest {
    private FragmentActivity activity;
    private ChannelGuideFragment panel;
    /**
     * The group the panel opens on; the group grid's starting selection must map back to its id.
     */
    private Channel.PGroup cctv;

    @Before
    public void openPanel() {
        assertTrue(ChannelManagerTest.load(ChannelManagerTest.plist()));
        cctv = ChannelManager.getInstance().getVisibleGroups().get(0);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScaleSizeUtil.init(activity);
        // as SSHomeActivity.showContent opens it
        panel = new ChannelGuideFragment();
        panel.selectGroups(cctv, cctv);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list builds no rows until it is measured and laid out, so every call runs a 1920x1080
     * pass first. findViewByPosition gives null for a position without a row.
     */
    private View channelRow(int position) {
        panel.binding.channelView.measure(1920, 1080);
        panel.binding.channelView.layout(0, 0, 1920, 1080);
        return panel.binding.channelView.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void listsGroupsAndTheSelectedGroupsChannelsAndPlaysOnOk() {
        List<GroupCategory> types = DataUtil.getTypes();
        assertEquals(types.size(), panel.adapter.getItemCount());
        // The grid's selected position, looked up through the adapter, must give the group the
        // panel was opened with.
        assertEquals(cctv.getGId(), panel.adapter.getGroupAt(panel.binding.typeGrid.getSelectedPosition()).getGId());
        assertEquals(2, panel.binding.channelView.getItemSize());

        channelRow(1).performClick();
        // No looper idle is needed here, because the click's broadcast is already recorded when
        // performClick returns.
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent play = sent.get(sent.size() - 1);
        assertEquals("playChannel", play.getAction());
        assertEquals("c2", play.getStringExtra("channelId"));
    }

    @Test
    public void longOkTogglesTheFavourite() {
        // as the start-up loads it
        FavoriteManager.getInstance().init(activity);
        Channel.PinDao c1 = ChannelManager.getInstance().findPinByPid("c1");
        assertFalse(FavoriteManager.getInstance().isFavorite(c1));
        // A long click on row 0 (channel c1) adds it to the favourites, and the same long click
        // again removes it, so the gesture toggles.
        channelRow(0).performLongClick();
        assertTrue(FavoriteManager.getInstance().isFavorite(c1));
        channelRow(0).performLongClick();
        assertFalse(FavoriteManager.getInstance().isFavorite(c1));
    }

    @Test
    public void downAtTheChannelListEndStepsToTheNextGroup() {
        // After opening, focus starts in the channel list.
        assertTrue(panel.binding.channelView.hasFocus());
        int start = panel.binding.typeGrid.getSelectedPosition();
        // Row 1 is the last of the group's two channels, so moving on from it passes to the next
        // group; the call returns true once it has handled the move.
        assertTrue(panel.onKeyNavigate(channelRow(1), null, 3));
        assertEquals(start + 1, panel.binding.typeGrid.getSelectedPosition());
        Channel.PGroup next = panel.adapter.getGroupAt(start + 1);
        // The newly selected channel must come from the next group's own channel list.
        assertTrue(next.getPsList().contains(panel.binding.channelView.getSelectChannel()));
    }

    @Test
    public void theRegionGroupListsItsProvincesChannels() {
        // as the start-up lists the provinces of the local channels
        RegionHelper.refresh();
        // The region group is expected to be the last entry of the grid.
        int region = panel.adapter.getItemCount() - 1;
        assertTrue(ChannelGroupUtils.isRegionGroup(panel.adapter.getGroupAt(region)));
        panel.binding.typeGrid.requestFocus();
        panel.binding.typeGrid.setSelectedPosition(region);
        panel.applyGroupSelection(region);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.binding.regionContainer.getVisibility());
        // RegionHelper.getRegion(0), the first province that refresh found, supplies the channels
        // the selection must belong to.
        List<Channel.PinDao> pins = ChannelManager.getInstance().getPinsInRegion(RegionHelper.getRegion(0));
        assertTrue(pins.contains(panel.binding.channelView.getSelectChannel()));
    }

    @Test
    public void emptyFavouritesGroupShowsItsHint() {
        // The favourites group is found by its type rather than by a fixed index.
        int fav = -1;
        for (int i = 0; i < panel.adapter.getItemCount(); i++) {
            if (ChannelGroupUtils.isFavoriteGroup(panel.adapter.getGroupAt(i))) fav = i;
        }
        panel.binding.typeGrid.requestFocus();
        panel.binding.typeGrid.setSelectedPosition(fav);
        panel.applyGroupSelection(fav);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.binding.channelEmpty.getVisibility());
        // The hint is compared as exact text, including its line break.
        assertEquals("暂无收藏\n选中频道长按【OK】键收藏", panel.binding.channelEmptyText.getText().toString());
    }
}
