/*
 * Runs LivePlayController with the plug-in layer, channel data and video view against the stub
 * backend. setUp starts the backend, initialises PluginManager with the LiveHost class and loads
 * every channel through the plug-in. It hands the unpacked list to ChannelManager and builds a
 * controller on a bare FrameLayout. Each test then plays, zaps, time-shifts or switches channels
 * and checks the controller. Two tests serve altered stub data through serve() and restore the
 * data folder and the static state they changed in finally blocks. await() pumps the main looper
 * on a virtual clock until a condition holds.
 */
package live.player.controller;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.FrameLayout;

import api.Common;
import api.live.Channel;

import app.channel.ChannelManager;
import app.config.AppConfig;
import app.live.core.player.PlayController;
import app.live.media.view.LiveVideoView;
import app.live.ui.OfflineManager;
import app.live.ui.ServerClock;

import com.audiovisual.live.LiveApplication;
import com.quatetec.plugin.config.DeviceDecodeConfig;
import com.quatetec.tvsdk.plugin.DecoderMode;
import com.quatetec.tvsdk.plugin.PluginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player path as the home screen builds it: LivePlayController, the plug-in stand-in, LiveHost and the video view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
public class LivePlayControllerTest {
    /**
     * Base URL of this test's stub backend, from which stream URLs are built.
     */
    private String base;
    private LivePlayController controller;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        base = StubBackend.start(0);
        StubSettings.apply(context, base);
        CountDownLatch loaded = new CountDownLatch(1);
        // Only the arrival of the callback within 10 s is checked, not its code.
        PluginManager.init(context, "com.norrovex.base.player.LiveHost", (code, msg) -> loaded.countDown());
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // A one-slot array lets the anonymous callback hand out the bytes. On failure it stays
        // null and the parse below fails.
        byte[][] channels = new byte[1][];
        CountDownLatch listed = new CountDownLatch(1);
        PluginManager.loadAllChannels(new com.quatetec.tvsdk.api.ChannelDataLoadCallback() {
            public void onSuccess(byte[] bytes) {
                channels[0] = bytes;
                listed.countDown();
            }

            public void onFailure(Throwable ex) {
                listed.countDown();
            }
        });
        assertTrue(listed.await(10, TimeUnit.SECONDS));
        // The bytes are a Common.Respone whose data is an Any packing the Channel.Plist.
        ChannelManager.getInstance().loadChannelList(Common.Respone.parseFrom(channels[0]).getData().unpack(Channel.Plist.class));
        controller = new LivePlayController(context, new FrameLayout(context));
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void playsTheChannelsStreamAndSwitchesDecoder() {
        Channel.PinDao cctv2 = ChannelManager.getInstance().findPinByPid("cctv2");
        assertTrue(controller.playChannelInGroup(cctv2, null));
        await(() -> controller.playState == 2);
        // The video view must be given the backend's stream path for the channel's pid: base +
        // /live/cctv2.m3u8.
        assertEquals(base + "/live/cctv2.m3u8", controller.videoView.videoPath);

        // Switching to the system decoder must both rebuild the player with the system player type
        // and become the default decoder type.
        PluginManager.toggleDecoder(DecoderMode.DECODER_SYSTEM, 1, true);
        await(() -> controller.player.getPlayerType() == LiveVideoView.PLAYER_SYSTEM);
        assertEquals(DecoderMode.DECODER_SYSTEM, PluginManager.getDefaultDecoderType());
    }

    @Test
    public void theServersDecodeRuleForThisDeviceChoosesTheDecoder() throws Exception {
        // no rule for this device: the intelligent default, played with the hardware decoder
        assertEquals(DecoderMode.DECODER_INTELLIGENT, PluginManager.getDefaultDecoderType());
        assertEquals(PlayController.DECODE_HARD, controller.player.getDecodeType());

        Context context = RuntimeEnvironment.getApplication();
        // the host's stores on this test's app (init keeps the stores of the first app it was given)
        AppConfig.instance = new ServerClock();
        AppConfig.getInstance().init(context);
        // The rule lists this device as BRAND@@@MODEL under ijk_soft, so once fetched it marks
        // this device for the soft decoder.
        serve("config.json", "{\"documents\": {\"device_decode_config\": {\"ijk_soft\": [{\"value\": \""
                + Build.BRAND + "@@@" + Build.MODEL + "\"}]}}}");
        try {
            CountDownLatch fetched = new CountDownLatch(1);
            // This is the app.util AppConfig, not the app.config one set above. Its callback
            // signals that the switch config has been fetched.
            app.util.AppConfig.getInstance().loadSwitchConfig(new app.util.AppConfig.ConfigCallback() {
                @Override
                public <T> void onResult(T result) {
                    fetched.countDown();
                }
            });
            assertTrue(fetched.await(10, TimeUnit.SECONDS));
            // A new controller is built because the first one settled its decode type when it was
            // constructed.
            controller = new LivePlayController(context, new FrameLayout(context));
            assertEquals(DecoderMode.DECODER_SOFTWARE, PluginManager.getDefaultDecoderType());
            assertEquals(PlayController.DECODE_SOFT, controller.player.getDecodeType());
            controller.playChannelInGroup(ChannelManager.getInstance().findPinByPid("cctv2"), null);
            await(() -> controller.playState == 2);
            // Starting playback must keep the soft decoder rather than resetting it.
            assertEquals(PlayController.DECODE_SOFT, controller.player.getDecodeType());
        } finally {
            // Points the backend back at the unaltered stub data.
            StubBackend.setDataDir(new File("stubs/data"));
            // the next tests start from no decode rule
            java.lang.reflect.Field rules = DeviceDecodeConfig.class.getDeclaredField("decodeTypes");
            rules.setAccessible(true);
            ((Map<?, ?>) rules.get(null)).clear();
        }
    }

    @Test
    public void nextAndPreviousCrossGroupEnds() {
        controller.playChannelInGroup(ChannelManager.getInstance().findPinByPid("cctv2"), null);
        // From cctv2, zapping forward lands on ws_east in another group, and zapping back returns
        // to cctv2.
        controller.zapChannel(true);
        assertEquals("ws_east", controller.getCurrentChannel().getPid());
        // lastKeyTime is set to 0 so the second zap is not judged by the time of the first.
        controller.lastKeyTime = 0;
        controller.zapChannel(false);
        assertEquals("cctv2", controller.getCurrentChannel().getPid());
    }

    @Test
    public void backDuringTimeShiftReturnsToLive() {
        Channel.PinDao cctv1 = ChannelManager.getInstance().findPinByPid("cctv1");
        // Starts cctv1 one hour (3,600,000 ms) behind server time, which puts it in time-shift.
        controller.playChannelAt(cctv1, AppConfig.getInstance().getServerTime() - 3600_000L);
        // The first back press is handled and stays in time-shift. The second returns to live, at
        // position 0. The third is not handled, leaving it to the caller.
        assertTrue(controller.handleBackPress());
        assertTrue(controller.getTimeShiftPosition() > 0);
        assertTrue(controller.handleBackPress());
        assertEquals(0, controller.getTimeShiftPosition());
        assertFalse(controller.handleBackPress());
    }

    @Test
    public void aChannelInsideItsOfflineWindowBecomesCurrentWithoutPlaying() throws Exception {
        // The backend is stopped so it can be restarted below on the folder serve() builds.
        StubBackend.stop();
        serve("offline.json", "{\"list\": [{\"pIds\": [\"ws_hunan\"], \"start\": \"@0 00:00\", \"end\": \"@1 00:00\"}]}");
        try {
            StubSettings.apply(RuntimeEnvironment.getApplication(), StubBackend.start(0));
            Channel.PinDao hunan = ChannelManager.getInstance().findPinByPid("ws_hunan");
            OfflineManager.getInstance().fetchOfflineList();
            // The offline list loads asynchronously. This polls up to 200 x 25 ms = 5 s until
            // ws_hunan counts as offline.
            for (int i = 0; i < 200 && !OfflineManager.getInstance().isChannelOffline(hunan); i++) Thread.sleep(25);
            // For a channel inside its offline window, switchToChannel returns false yet still
            // makes it current. A channel outside any window returns true.
            assertFalse(controller.switchToChannel(hunan));
            assertEquals("ws_hunan", controller.getCurrentChannel().getPid());
            assertTrue(controller.switchToChannel(ChannelManager.getInstance().findPinByPid("ws_east")));
        } finally {
            StubBackend.setDataDir(new File("stubs/data"));
            // the next tests start from no offline list
            java.lang.reflect.Field list = OfflineManager.class.getDeclaredField("offlineList");
            list.setAccessible(true);
            // offlineList is private, so it is reached by reflection and set to null on the shared
            // instance.
            list.set(OfflineManager.getInstance(), null);
        }
    }

    /** Serves the stub data (its folders linked) with this file in place of its own. */
    private static void serve(String name, String json) throws IOException {
        // Files are copied and folders are symlinked into a temp folder, so replacing one file
        // never touches the shared stubs/data.
        File data = Files.createTempDirectory("data").toFile();
        for (File f : new File("stubs/data").getAbsoluteFile().listFiles()) {
            if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
            else Files.createSymbolicLink(new File(data, f.getName()).toPath(), f.toPath());
        }
        // Written after the copy, so it overwrites the stub's own file of that name.
        Files.write(new File(data, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The backend serves from this folder until setDataDir is called again, as the callers'
        // finally blocks do.
        StubBackend.setDataDir(data);
    }

    private static void await(BooleanSupplier done) {
        // Up to 100 rounds, each advancing the looper clock 100 ms and sleeping 20 ms of real time
        // for background threads: at most 10 s virtual time and about 2 s real time.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // When interrupted it returns at once, skipping the final check.
                return;
            }
        }
        // Fails if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }
}
