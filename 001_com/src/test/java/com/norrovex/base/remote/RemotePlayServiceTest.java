/*
 * Binds RemotePlayService by calling onBind directly and drives it through the MediaService
 * interface, as a client app would, against a StubBackend. Playback is observed through
 * RemotePlayHost's static sPlayBack field, read by reflection, by waiting until its video view's
 * path ends in /live/<id>.m3u8. The tests cover resuming the channel id saved in the service's
 * preferences, switching by a key string after opening, and a switch requested before any channel
 * was opened.
 */
package com.norrovex.base.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import app.live.core.player.PlaybackControl;

import com.audiovisual.live.LiveApplication;
import com.norrovex.player.ijkwidget.MediaService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RemotePlayService bound as another app binds it: SPlayer start, plug-in stand-in, RemotePlayHost, video view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
public class RemotePlayServiceTest {
    @After
    public void tearDown() {
        StubBackend.stop();
    }

    /**
     * Settings are applied before the service is built, so its create step already runs against
     * the stub backend.
     */
    private MediaService bind() throws Exception {
        StubSettings.apply(RuntimeEnvironment.getApplication(), StubBackend.start(0));
        RemotePlayService service = Robolectric.buildService(RemotePlayService.class).create().bind().get();
        // The binder returned for an empty Intent is cast to MediaBinder to reach the service
        // object.
        return ((MediaService.MediaBinder) service.onBind(new Intent())).getService();
    }

    /** Waits until the service's video view opens the channel's stream. */
    private void awaitPlaying(String channelId) throws Exception {
        // A static field, hence get(null); setAccessible makes it readable from this test.
        Field field = RemotePlayHost.class.getDeclaredField("sPlayBack");
        field.setAccessible(true);
        // Deadline of 15 s on the uptime clock. Each round idles the main looper, checks the path,
        // fails once the deadline has passed, then sleeps 50 ms so the player threads can
        // progress.
        long end = SystemClock.uptimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            String path = ((PlaybackControl) field.get(null)).videoView.videoPath;
            // Matches on the suffix only; a path of another channel keeps the loop going until the
            // deadline.
            if (path != null && path.endsWith("/live/" + channelId + ".m3u8")) return;
            assertTrue("not playing " + channelId + " but " + path, SystemClock.uptimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void openChannelPlaysTheLastChannel() throws Exception {
        // Saves a last-channel id before binding; the service is expected to report it as current
        // and to open it.
        RuntimeEnvironment.getApplication().getSharedPreferences(RemotePlayService.SETTINGS_PREFS_NAME,
                Context.MODE_PRIVATE).edit().putString(RemotePlayService.KEY_LAST_CHANNEL_ID, "cctv1").commit();
        MediaService service = bind();
        assertEquals("cctv1", service.getCurrentPlayChannelId());
        assertEquals(1, service.getInitPlayer());

        service.openChannel();
        awaitPlaying("cctv1");
    }

    @Test
    public void switchByNumberPlaysTheMappedChannelAndKeepsIt() throws Exception {
        MediaService service = bind();
        // With nothing saved, openChannel must start the default channel before the switch is
        // tried.
        service.openChannel();
        awaitPlaying("cctv01");

        // The key string must map to a channel whose id differs from the string's own text, and
        // that id must stay current after it plays.
        service.switchChannelByNumber("kb-cctv5");
        awaitPlaying("cctv05");
        assertEquals("cctv05", service.getCurrentPlayChannelId());
    }

    @Test
    public void switchByNumberBeforeTheStartPlaysTheRequestedChannel() throws Exception {
        MediaService service = bind();
        // No openChannel here, so the switch alone has to start playback.
        service.switchChannelByNumber("kb-cctv5");
        Field field = RemotePlayHost.class.getDeclaredField("sPlayBack");
        field.setAccessible(true);
        String path = null;
        // Waits up to 300 rounds of 50 ms, about 15 s, for any path to appear.
        for (int i = 0; i < 300 && path == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            path = ((PlaybackControl) field.get(null)).videoView.videoPath;
        }
        // String.valueOf turns a null path into the text null, so a timeout fails with a message
        // instead of throwing.
        assertTrue("playing " + path, String.valueOf(path).endsWith("/live/cctv05.m3u8"));
    }
}
