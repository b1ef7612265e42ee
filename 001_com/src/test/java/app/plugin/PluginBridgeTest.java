package app.plugin;

import android.content.Context;
import android.os.Looper;

import app.live.core.player.PlayController;
import app.live.media.view.LiveVideoView;

import com.norrovex.base.player.LiveHost;
import com.quatetec.tvsdk.plugin.PluginManager;

import com.quatetec.tvsdk.plugin.DecoderMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sdk.tv.core.loader.PluginFileHelper;
import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginBridgeTest {

    @Test
    public void resultCodesFollowTheLoad() {
        Context context = RuntimeEnvironment.getApplication();
        PluginBridge bridge = new PluginBridge();
        assertEquals(-1, bridge.startUp(context, ""));
        assertEquals(-1, bridge.loadPluginClass(context, new File(context.getFilesDir(), "vaci_plugin")));
        assertEquals(-2, bridge.playChannel("cctv1"));
        assertEquals(DecoderMode.DECODER_INTELLIGENT, bridge.getDefaultDecoder());

        File file = PluginFileHelper.getInstance().getPluginFile(context, "vaci_plugin");
        assertTrue(PluginFileHelper.getInstance().extractPlugin(context, file, "vaci_plugin"));
        assertEquals(0, bridge.loadPluginClass(context, file));
        assertEquals(-4, bridge.startUp(null, ""));
        assertEquals(0, bridge.startUp(context, "com.norrovex.base.player.LiveHost"));
        assertEquals(0, bridge.playChannel("cctv1"));
        assertEquals(-1, bridge.changeStreamByIndex(3));

        bridge.saveDefaultDecoder(DecoderMode.DECODER_SOFTWARE);
        assertEquals(DecoderMode.DECODER_SOFTWARE, bridge.getDefaultDecoder());
    }

    @Test
    public void decoderSwitchReplaysTheStreamWithThatPlayer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String base = StubBackend.start(0);
        try {
            StubSettings.apply(context, base);
            CountDownLatch loaded = new CountDownLatch(1);
            PluginManager.init(context, "com.norrovex.base.player.LiveHost", (code, msg) -> loaded.countDown());
            assertTrue(loaded.await(10, TimeUnit.SECONDS));
            PlayController player = new PlayController(context, null);
            LiveVideoView view = new LiveVideoView(context, player.getPlayerType(), player.getDecodeType(), false);
            player.setVideoView(view);
            LiveHost.setPlayControl(player);

            assertEquals(0, PluginManager.playChannel("cctv1"));
            await(() -> view.videoPath != null);
            assertEquals(base + "/live/cctv1.m3u8", view.videoPath);
            assertEquals(LiveVideoView.PLAYER_IJK, view.getPlayerType());

            PluginManager.toggleDecoder(DecoderMode.DECODER_SYSTEM, 1, true);
            await(() -> view.getPlayerType() == LiveVideoView.PLAYER_SYSTEM);
            assertEquals(DecoderMode.DECODER_SYSTEM, PluginManager.getDefaultDecoderType());
        } finally {
            StubBackend.stop();
        }
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
