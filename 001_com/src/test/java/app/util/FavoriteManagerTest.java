/*
 * Tests that favourites persist by building a fresh FavoriteManager over the same Context for each
 * check, which acts as a restart: whatever the new instance reports must come from what earlier
 * instances stored, not from their memory. Channels come from the shared plist that
 * ChannelManagerTest loads into ChannelManager.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import api.live.Channel;

import app.channel.ChannelManager;
import app.channel.ChannelManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {
    /**
     * Each call makes a new manager and runs init on the context, so the manager starts with only
     * what was saved before.
     */
    private static FavoriteManager restart(Context context) {
        FavoriteManager manager = new FavoriteManager();
        manager.init(context);
        return manager;
    }

    @Test
    public void favouritesSurviveARestart() {
        Context context = RuntimeEnvironment.getApplication();
        ChannelManagerTest.load(ChannelManagerTest.plist());
        Channel.PinDao c2 = ChannelManager.getInstance().findPinByPid("c2");

        FavoriteManager manager = restart(context);
        manager.addFavorite(c2);
        // The same channel is added twice; the count check below expects one entry, so duplicates
        // must not pile up in storage.
        manager.addFavorite(c2);
        assertTrue(restart(context).isFavorite(c2));
        assertEquals(1, restart(context).getFavorites().size());

        manager.removeFavorite(c2);
        assertFalse(restart(context).isFavorite(c2));
    }

    @Test
    public void aRefreshKeepsTheFavouritesOfUnlistedChannels() {
        Context context = RuntimeEnvironment.getApplication();
        ChannelManagerTest.load(ChannelManagerTest.plist());
        Channel.PinDao c2 = ChannelManager.getInstance().findPinByPid("c2");
        FavoriteManager manager = restart(context);
        manager.addFavorite(c2);

        // Reloads a list built from only the group at index 2 of the shared plist, refreshes, then
        // restores the full list. A newly built manager must still report c2 as a favourite
        // afterwards.
        ChannelManagerTest.load(Channel.Plist.newBuilder().addList(ChannelManagerTest.plist().getList(2)).build());
        manager.refreshFavorites();
        ChannelManagerTest.load(ChannelManagerTest.plist());
        assertTrue(restart(context).isFavorite(c2));
    }

    @Test
    public void selfBuiltChannelsAreNotFavourites() {
        FavoriteManager manager = restart(RuntimeEnvironment.getApplication());
        // A channel with pid "self_1" is offered; the list must still be empty after the add.
        manager.addFavorite(Channel.PinDao.newBuilder().setPid("self_1").setPName("mine").build());
        assertTrue(manager.getFavorites().isEmpty());
    }
}
