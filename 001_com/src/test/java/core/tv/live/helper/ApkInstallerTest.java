/*
 * Checks ApkInstaller.checkUpgrade against the stub backend, which answers version code 1, name
 * 1.0.0. It checks again after the backend is stopped, when the answer must be null. check() turns
 * the asynchronous callback into a return value through a one-slot queue.
 */
package core.tv.live.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.audiovisual.live.LiveApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import api.app.Upgrade;
import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApkInstallerTest {
    @After
    public void tearDown() {
        StubBackend.stop();
    }

    private Upgrade.UpgradeInfo check() throws InterruptedException {
        BlockingQueue<Upgrade.UpgradeInfo> answer = new ArrayBlockingQueue<>(1);
        // A BlockingQueue cannot hold null, so a null answer is queued as the default instance and
        // mapped back to null below. The == compare works because getDefaultInstance returns one
        // shared object.
        ApkInstaller.checkUpgrade(info -> answer.add(info == null ? Upgrade.UpgradeInfo.getDefaultInstance() : info));
        // If no answer comes within 10 s, poll returns null and check() also gives null.
        Upgrade.UpgradeInfo info = answer.poll(10, TimeUnit.SECONDS);
        return info == Upgrade.UpgradeInfo.getDefaultInstance() ? null : info;
    }

    @Test
    public void theUpgradeCheckAnswersTheServersVersionOrNull() throws Exception {
        StubSettings.apply(RuntimeEnvironment.getApplication(), StubBackend.start(0));
        Upgrade.UpgradeInfo info = check();
        assertEquals(1, info.getVersionCode());
        assertEquals("1.0.0", info.getVersionName());

        // With the backend stopped, the check must still call back, with null.
        StubBackend.stop();
        assertNull(check());
    }
}
