/*
 * Runs the player-library upgrade check of UpgradeManager, and the start path of SplayerManager,
 * against a local StubBackend. check writes an upgrade.json offering library version 2 and gzips
 * the library bytes under media. It then points the backend at that folder, clears
 * PluginManager.plugin, starts the backend and runs UpgradeManager.init, waiting up to 15 seconds
 * for the complete listener. tearDown stops the backend and points its data folder back at
 * stubs/data.
 */
package app.splayer.upgrade;

import android.content.Context;

import com.audiovisual.live.LiveApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import app.live.splayer.SplayerManager;
import app.splayer.upgrade.util.SceNetUtils;
import com.quatetec.tvsdk.plugin.PluginManager;
import core.tv.live.helper.ApkInstaller;
import stubs.backend.StubBackend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SPlayer upgrade check as the splash wires it (ApkInstaller answers the requests) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
public class UpgradeManagerTest {
    /**
     * A fresh folder per test, so the written upgrade.json and gzipped library do not carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void tearDown() {
        StubBackend.stop();
        StubBackend.setDataDir(new File("stubs/data"));
    }

    /** Runs one check against a backend offering library version 2 (gzipped) with the given MD5. */
    private void check(byte[] library, String md5) throws Exception {
        // The MD5 is placed into the JSON as given, which lets each call offer a different digest
        // for the same bytes.
        Files.write(data.getRoot().toPath().resolve("upgrade.json"), ("{\"player\": {\"verCode\": 2, "
                + "\"fileUrl\": \"/media/libplayer.gz\", \"fileType\": \"gz\", \"fileMd5\": \"" + md5 + "\"}}")
                .getBytes(StandardCharsets.UTF_8));
        new File(data.getRoot(), "media").mkdirs();
        // Closing the stream through try-with-resources writes the gzip trailer; without the close
        // the file would be cut short.
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(data.getRoot(), "media/libplayer.gz")))) {
            out.write(library);
        }
        StubBackend.setDataDir(data.getRoot());
        // the check names host and port itself: a plug-in left loaded by an earlier test would send it to that test's server
        PluginManager.plugin = null;
        String host = StubBackend.start(0).substring("http://".length());
        CountDownLatch done = new CountDownLatch(1);
        UpgradeManager manager = UpgradeManager.getInstance();
        // Requester and listener are set before init so this run uses them; the listener's
        // count-down is the only signal that the check finished.
        manager.setRequester(ApkInstaller::installApk);
        manager.setCompleteListener(done::countDown);
        manager.init(RuntimeEnvironment.getApplication(), 7, host, "", null, true);
        assertTrue(done.await(15, TimeUnit.SECONDS));
    }

    @Test
    public void aNewerLibraryIsDownloadedAndKeptOnlyWhenItsMd5Matches() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] library = "newer libplayer".getBytes(StandardCharsets.UTF_8);
        // The install path is fetched before any check so both checks are judged against the same
        // file.
        File installed = UpgradeManager.getInstance().getSoFile(context, "player");

        check(library, "00000000000000000000000000000000");
        // With the first digest the downloaded library is not kept.
        assertFalse(installed.exists());

        // Offering SceNetUtils.computeSign of the same bytes makes the second check keep the
        // library: the installed file holds exactly those bytes, and getCurrentVersion reports the
        // advertised 2.
        check(library, SceNetUtils.computeSign(library));
        assertArrayEquals(library, Files.readAllBytes(installed.toPath()));
        assertEquals(2L, UpgradeManager.getInstance().getCurrentVersion());
    }

    @Test
    public void bothCallersOfAStartStillLoadingAreTold() throws Exception {
        // Cleared as in check, so the host passed below is the one used.
        PluginManager.plugin = null;
        String host = StubBackend.start(0).substring("http://".length());
        SplayerManager manager = SplayerManager.getInstance();
        // loader is cleared so this test does not start from a loader left by an earlier test.
        manager.loader = null;
        CountDownLatch told = new CountDownLatch(2);
        String config = SplayerManager.buildLicense("com.audiovisual.live", "02FC00000001", "official");
        // Two checkUpdate calls go out back to back with the same config and host. The latch of 2
        // passes only if the state callback of each call fires within 15 seconds.
        for (int i = 0; i < 2; i++) {
            manager.checkUpdate(config, RuntimeEnvironment.getApplication(), host, state -> told.countDown(),
                    ApkInstaller::installApk);
        }
        assertTrue(told.await(15, TimeUnit.SECONDS));
    }
}
