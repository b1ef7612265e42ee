/*
 * Loads a small fixed channel list into the ChannelManager singleton and checks grouping, pin
 * lookup and group navigation, and that null or empty lists are refused. plist builds the data,
 * and load sets the start-up state before loading.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import api.live.Channel;

import app.AppConstants;
import app.config.AppConfig;
import app.live.ui.AppSettings;
import app.live.ui.ServerClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    static Channel.PinDao pin(String pid, Channel.PType type, String area) {
        // Each pin uses its pid as its name too; area is a region code or empty.
        return Channel.PinDao.newBuilder().setPid(pid).setPName(pid).setPType(type).setArea(area).build();
    }

    static Channel.PGroup group(String id, Channel.PinDao... pins) {
        Channel.PGroup.Builder b = Channel.PGroup.newBuilder().setGId(id).setGName(id);
        for (Channel.PinDao p : pins) {
            b.addPs(p);
        }
        return b.build();
    }

    /** cctv (2 pins), an empty group, local (2 Sichuan pins, 1 Beijing pin). */
    public static Channel.Plist plist() {
        return Channel.Plist.newBuilder()
                .addList(group("cctv", pin("c1", Channel.PType.PTypeCCTV, ""), pin("c2", Channel.PType.PTypeCCTV, "")))
                .addList(group("empty"))
                .addList(group("local", pin("sc1", Channel.PType.PTypeLocal, "510000"), pin("sc2", Channel.PType.PTypeLocal, "510100"),
                        pin("bj1", Channel.PType.PTypeLocal, "110000")))
                .build();
    }

    /** The start-up state a channel load reads, then the load. */
    public static boolean load(Channel.Plist plist) {
        Context context = RuntimeEnvironment.getApplication();
        // The channel load reads this shared start-up state, so each part is set before
        // loadChannelList: the app context, a fresh ServerClock as the config, and the app
        // settings.
        AppConstants.context = context;
        AppConfig.instance = new ServerClock();
        AppConfig.getInstance().init(context);
        AppSettings.init(context, "com.audiovisual.live", "key", 7, "market", "release", "s1");
        return ChannelManager.getInstance().loadChannelList(plist);
    }

    @Test
    public void loadsPlistAndMovesBetweenGroups() {
        ChannelManager cm = ChannelManager.getInstance();
        assertTrue(load(plist()));

        // the empty group is dropped and the region group goes last
        assertEquals(3, cm.getVisibleGroups().size());
        Channel.PGroup cctv = cm.getVisibleGroups().get(0);
        Channel.PGroup local = cm.getVisibleGroups().get(1);
        assertTrue(ChannelGroupUtils.isRegionGroup(cm.getVisibleGroups().get(2)));
        // The build id joins the pid, the group id and the pin's index in the group: c2 sits at
        // index 1 in cctv.
        assertEquals("c2_cctv_1", cctv.getPs(1).getBuildId());
        assertEquals(local, cm.findGroupOfPin(cm.findPinByPid("sc2")));
        // The three local pins are the only ones with an area code, and areaPins holds exactly
        // three.
        assertEquals(3, cm.areaPins.size());

        // Navigation skips the dropped empty group, so local follows cctv directly and cctv has no
        // predecessor.
        assertEquals(local, cm.nextNonEmptyGroup(cctv));
        assertEquals(cctv, cm.previousNonEmptyGroup(local));
        assertNull(cm.previousNonEmptyGroup(cctv));
        // the region group is empty until a province is chosen
        assertNull(cm.nextNonEmptyGroup(local));
    }

    @Test
    public void rejectsMissingOrEmptyLists() {
        // Both a null list and one with no groups make the load return false.
        assertFalse(load(null));
        assertFalse(load(Channel.Plist.getDefaultInstance()));
    }
}
