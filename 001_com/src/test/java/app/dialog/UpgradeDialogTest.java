/*
 * Tests the splash screen's update check and UpgradeDialog's download against StubBackend, whose
 * data directory is a temporary folder holding an upgrade.json and a small APK file. offer writes
 * those files, starts the backend, clears the last-check time and runs checkSplashUpdate on a
 * fresh SSSplashActivity. shown waits for the dialog fragment, and await polls while idling the
 * main looper. Each test presses the dialog's confirm button, then checks either that an install
 * intent was started or that the failure toast shows. tearDown points the backend back at its
 * default data directory.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.config.AppConfig;
import c.g.a.fragment.DialogCache;

import com.audiovisual.live.LiveApplication;
import com.quatetec.starryskylive.ui.act.SSSplashActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

/** The splash's update check (the app is version 1) and the dialog's download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeDialogTest {
    /**
     * The JUnit rule gives each test a fresh folder, deleted afterwards, which serves as the
     * backend's data directory.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private SSSplashActivity splash;

    @After
    public void tearDown() {
        StubBackend.stop();
        // The backend's data directory outlives the test, so it is set back to stubs/data for the
        // test classes that follow.
        StubBackend.setDataDir(new File("stubs/data"));
    }

    /** The backend offers the app at versionCode with an APK of these bytes and this MD5; the splash checks. */
    private void offer(int versionCode, String md5) throws Exception {
        offer(versionCode, md5, "/media/app.apk");
    }

    private void offer(int versionCode, String md5, String url) throws Exception {
        // url and md5 are pasted into the JSON text as they are, so they must not contain quotes
        // or backslashes.
        Files.write(data.getRoot().toPath().resolve("upgrade.json"), ("{\"app\": {\"versionCode\": " + versionCode
                + ", \"versionName\": \"9.0\", \"url\": \"" + url + "\", \"md5\": \"" + md5 + "\"}}")
                .getBytes(StandardCharsets.UTF_8));
        new File(data.getRoot(), "media").mkdirs();
        // The APK body is the three bytes of "apk"; the first test passes md5("apk"), so the
        // download's check matches it.
        Files.write(data.getRoot().toPath().resolve("media/app.apk"), "apk".getBytes(StandardCharsets.UTF_8));
        StubBackend.setDataDir(data.getRoot());
        StubSettings.apply(app, StubBackend.start(0));
        // no check yet in this sandbox (the interval counts from the last one); permissions not granted: only the update check runs
        AppConfig.getInstance().putLong("Key_Splash_Update", 0L);
        splash = Robolectric.buildActivity(SSSplashActivity.class).setup().get();
        splash.checkSplashUpdate();
    }

    /**
     * Polls up to 200 times at 25 ms (about 5 s), idling the main looper between polls so that
     * work posted from background threads runs. The test fails if the condition is still false at
     * the end.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private UpgradeDialog shown() throws InterruptedException {
        // The dialog is added to the splash's own fragment manager, found by type since no tag is
        // used.
        await(() -> splash.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UpgradeDialog));
        return (UpgradeDialog) splash.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpgradeDialog).findFirst().get();
    }

    @Test
    public void aNewerVersionIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        offer(2, md5("apk"));
        shown().binding.sureButton.performClick();
        // peekNextStartedActivity leaves the intent queued, so the assertion below can still take
        // it with getNextStartedActivity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
        // This is the MIME type Android's package installer handles for APK files.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void aWrongMd5EndsInTheFailureToastAndTheSameVersionShowsNoDialog() throws Exception {
        offer(2, "00000000000000000000000000000000");
        shown().binding.sureButton.performClick();
        await(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

        // The backend is stopped so that the second offer can start it again with the newly
        // written files.
        StubBackend.stop();
        offer(1, "");
        await(() -> splash.initLatch.getCount() == 5);
        // splash now names the activity built by the second offer, so the dialog from the first
        // run does not count here.
        assertTrue(splash.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof UpgradeDialog));
    }

    @Test
    public void anErrorPageIsNotTakenForTheApk() throws Exception {
        // the backend answers 404 with a text page for a path it doesn't serve; no MD5 to catch it
        offer(2, "", StubBackend.start(0) + "/app.apk");
        shown().binding.sureButton.performClick();
        await(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Hex-encodes the MD5 of the UTF-8 bytes, with two lowercase digits per byte; %02x keeps
     * leading zeros, so the result always has 32 characters.
     */
    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
