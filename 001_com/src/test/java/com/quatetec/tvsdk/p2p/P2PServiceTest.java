/*
 * Binds P2PService in Robolectric and uses the P2PRemote AIDL interface to play a one-segment HLS
 * playlist written to a temp folder. It polls the service's "state" query until it reports
 * playing, then checks that the "url" query returns the playlist path.
 */
package com.quatetec.tvsdk.p2p;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import core.internal.client.aidl.P2PRemote;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class P2PServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void boundServicePlaysTheUrlAndAnswersQueries() throws Exception {
        File segment = dir.newFile("0.ts");
        // 188 bytes is the size of one MPEG-TS packet, so the segment is a single all-zero packet.
        Files.write(segment.toPath(), new byte[188]);
        File playlist = dir.newFile("live.m3u8");
        // The playlist names its segment by a relative path, so the segment file must sit in the
        // same temp folder.
        Files.write(playlist.toPath(), "#EXTM3U\n#EXTINF:4,\n0.ts\n".getBytes());

        P2PService service = Robolectric.setupService(P2PService.class);
        // asInterface wraps the binder from onBind, and since the service is in this process the
        // calls go straight to it.
        P2PRemote remote = P2PRemote.Stub.asInterface(service.onBind(new Intent()));
        remote.play(playlist.getPath());
        // Polls up to 250 x 20 ms = 5 s, idling the main looper each round so that work the
        // service posts there can run.
        for (int i = 0; i < 250 && !"playing".equals(remote.query("state")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("playing", remote.query("state"));
        assertEquals(playlist.getPath(), remote.query("url"));
    }
}
