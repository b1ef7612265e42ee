/*
 * Checks TvSDKManager.loadUpgrades against the stub backend. The test first extracts the vaci_epg
 * plugin and records it at version 1 in PluginUpgrader's preferences, then collects the upgrades
 * the manager reports.
 */
package com.quatetec.tvsdk;

import android.content.Context;

import api.app.Upgrade;

import core.internal.engine.upgrade.PluginUpgrader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.StubBackend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TvSDKManagerTest {

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void listsTheServersNewerPlugins() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String baseUrl = StubBackend.start(0);
        // vaci_epg is installed at the server's version 1: no upgrade for it
        PluginUpgrader upgrader = PluginUpgrader.getInstance();
        upgrader.extractPlugin(context, upgrader.getPluginFile(context, "vaci_epg"), "vaci_epg");
        // commit() writes synchronously, so the installed version is in the preferences before
        // loadUpgrades runs.
        context.getSharedPreferences(PluginUpgrader.PREFS, Context.MODE_PRIVATE).edit().putInt("vaci_epg", 1).commit();

        List<Upgrade.UpgradeInfo> result = new ArrayList<>();
        // The results are asserted straight after this call with no waiting, so loadUpgrades must
        // deliver to the callback before it returns.
        TvSDKManager.loadUpgrades(context, baseUrl, null, false, result::addAll);
        assertEquals(1, result.size());
        // The single reported entry carries version code 1 and version name 1.0.
        assertEquals(1, result.get(0).getVersionCode());
        assertEquals("1.0", result.get(0).getVersionName());
    }
}
