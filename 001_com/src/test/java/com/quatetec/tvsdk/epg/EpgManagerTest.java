/*
 * Fetches a day's programme guide through EpgManager from the stub backend. It points the settings
 * at the backend and calls init, capturing its result code. It then requests cctv1 for today,
 * waits on a latch for the callback, and parses the returned JSON into a Programs message to check
 * that it holds programmes.
 */
package com.quatetec.tvsdk.epg;

import android.content.Context;

import com.google.protobuf.util.JsonFormat;

import api.live.ProgramOuterClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EpgManagerTest {

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void answersAQueryWithTheBackendsProgrammes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubSettings.apply(context, StubBackend.start(0));
        // Seeded with 1, so the assertion fails unless init calls back with code 0 before it
        // returns.
        int[] init = {1};
        EpgManager.getInstance().init(context, false, true, (code, msg) -> init[0] = code);
        assertEquals(0, init[0]);

        String[] epg = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        // Locale.US keeps the date digits independent of the default locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        EpgManager.getInstance().getEpg("cctv1", today, new EpgLoaderCallback() {
            @Override
            public void onSuccess(String result) {
                epg[0] = result;
                done.countDown();
            }

            @Override
            public void onFail(Throwable throwable) {
                // A failure also releases the latch but leaves epg[0] null, so the test fails at
                // parsing instead of waiting out the full 10 s.
                done.countDown();
            }
        });
        // Waits at most 10 s for either callback.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        ProgramOuterClass.Programs.Builder programs = ProgramOuterClass.Programs.newBuilder();
        // The result is protobuf JSON, and merging it into a Programs builder confirms that it
        // parses as that message.
        JsonFormat.parser().merge(epg[0], programs);
        assertTrue(programs.getProgramsCount() > 0);
    }
}
