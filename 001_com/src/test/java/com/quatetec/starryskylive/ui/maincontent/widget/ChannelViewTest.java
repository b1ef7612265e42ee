/*
 * Loads the shared test channel list and hands ChannelView the first visible group, checking that
 * the group's channels fill the adapter and the requested row is selected. It then loads a group
 * with no channels and checks that the adapter empties and the empty listener is told.
 */
package com.quatetec.starryskylive.ui.maincontent.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.live.Channel;

import app.channel.ChannelManager;
import app.channel.ChannelManagerTest;
import app.channel.GroupCategory;

import com.norrovex.uicompat.scale.ScaleSizeUtil;

@RunWith(RobolectricTestRunner.class)
public class ChannelViewTest {
    @Test
    public void listsTheChosenGroupsChannelsAndReportsAnEmptyOne() {
        assertTrue(ChannelManagerTest.load(ChannelManagerTest.plist()));
        Channel.PGroup cctv = ChannelManager.getInstance().getVisibleGroups().get(0);
        ScaleSizeUtil.init(RuntimeEnvironment.getApplication());
        ChannelView view = new ChannelView(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda write the last reported empty state where the test
        // can read it.
        boolean[] empty = new boolean[1];
        view.setEmptyListener(isEmpty -> empty[0] = isEmpty);

        // focus < 0 selects the last row
        view.loadCategoryChannels(new GroupCategory(cctv, cctv.getGId()), -1);
        // The first group holds two channels, so focus -1 selects row 1, the last, whose channel
        // is c2.
        assertEquals(2, view.adapter.getItemCount());
        assertEquals("c2", ((Channel.PinDao) view.adapter.getItem(1)).getPid());
        assertEquals(1, view.getSelectedPosition());

        // No channel in the loaded list belongs to group "none", so the adapter ends up empty and
        // the listener gets true.
        view.loadCategoryChannels(new GroupCategory(Channel.PGroup.newBuilder().setGId("none").build(), "none"), 1);
        assertTrue(empty[0]);
        assertEquals(0, view.adapter.getItemCount());
    }
}
