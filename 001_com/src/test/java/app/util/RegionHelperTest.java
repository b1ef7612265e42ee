/*
 * Tests how RegionHelper picks its region from the province code saved in AppConfig, using the
 * shared channel list from ChannelManagerTest. setUp clears the static regionCode and reloads the
 * list, so each test starts with no region chosen.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import app.channel.ChannelManager;
import app.channel.ChannelManagerTest;
import app.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionHelperTest {
    @Before
    public void setUp() {
        RegionHelper.regionCode = "";
        ChannelManagerTest.load(ChannelManagerTest.plist());
    }

    @Test
    public void savedProvinceLeadsAndFillsTheRegionGroup() {
        AppConfig.getInstance().setProvincesCode("510000");
        RegionHelper.refresh();

        // With the saved code 510000 leading at index 0, two regions are listed, and the code
        // 110105 is expected at index 1.
        assertEquals(2, RegionHelper.regions.size());
        assertEquals("四川", RegionHelper.getRegionName());
        assertEquals(1, RegionHelper.indexOf("110105"));
        ChannelManager cm = ChannelManager.getInstance();
        // the region group (last) holds the Sichuan channels, city codes included
        assertEquals(2, cm.getPinsOf(cm.getVisibleGroups().get(2)).size());
    }

    @Test
    public void unknownSavedProvinceFallsBackToTheFirstListed() {
        AppConfig.getInstance().setProvincesCode("990000");
        RegionHelper.refresh();

        // 990000 matches no listed province, so the first listed code is taken instead.
        assertEquals("110000", RegionHelper.regionCode);
        assertEquals("北京", RegionHelper.getRegionName());
        // An unknown code gives index 0 rather than a not-found value.
        assertEquals(0, RegionHelper.indexOf("990000"));
    }
}
