/*
 * Checks the integer result codes PluginBridge returns as its plug-in moves from absent to loaded
 * to started. The calls run in a fixed order, and each code is read in the state the earlier calls
 * leave. Saving a default decoder is read straight back at the end.
 */
package app.plugin;

import android.content.Context;

import com.quatetec.tvsdk.plugin.DecoderMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import sdk.tv.core.loader.PluginFileHelper;
import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginBridgeTest {
    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void resultCodesFollowTheLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the plug-in's startUp asks the hosts of these settings for its domain config
        StubSettings.apply(context, StubBackend.start(0));
        PluginBridge bridge = new PluginBridge();
        // Nothing has been extracted or loaded yet, so every call here reports failure.
        assertEquals(-1, bridge.startUp(context, ""));
        assertEquals(-1, bridge.loadPluginClass(context, new File(context.getFilesDir(), "vaci_plugin")));
        assertEquals(-2, bridge.playChannel("cctv1"));
        assertEquals(DecoderMode.DECODER_INTELLIGENT, bridge.getDefaultDecoder());

        File file = PluginFileHelper.getInstance().getPluginFile(context, "vaci_plugin");
        // The plug-in file must be extracted before loadPluginClass can return 0 for it.
        assertTrue(PluginFileHelper.getInstance().extractPlugin(context, file, "vaci_plugin"));
        assertEquals(0, bridge.loadPluginClass(context, file));
        // A null context gives -4 once the class is loaded, whereas the earlier call with a real
        // context gave -1.
        assertEquals(-4, bridge.startUp(null, ""));
        assertEquals(0, bridge.startUp(context, "com.norrovex.base.player.LiveHost"));
        assertEquals(0, bridge.playChannel("cctv1"));
        // With startUp and playChannel succeeding, index 3 is still refused with -1.
        assertEquals(-1, bridge.changeStreamByIndex(3));

        bridge.saveDefaultDecoder(DecoderMode.DECODER_SOFTWARE);
        assertEquals(DecoderMode.DECODER_SOFTWARE, bridge.getDefaultDecoder());
    }
}
