/*
 * Runs ProgramManager against a local HttpServer that serves a two-programme day for pid c1 and
 * answers 500 with no body for any other pid, recording each query string. setUp points
 * ApiConfig's program preference at that server before any load. The tests check that a day is
 * fetched once and then served without a new request, that the current programme is the one
 * spanning now, and that a failed fetch yields an empty list and is asked for again on the next
 * load.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import api.Common;
import api.live.ProgramOuterClass;

import com.google.protobuf.Any;
import com.sun.net.httpserver.HttpServer;

import net.ellazo.ApiConfig;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramManagerTest {
    private HttpServer server;
    private final List<String> queries = new ArrayList<>();
    /**
     * Epoch seconds, taken once per test instance, so both served programmes are placed relative
     * to the same instant.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port; the real one is read back from getAddress when
        // the URL is saved.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/programs", ex -> {
            queries.add(ex.getRequestURI().getQuery());
            byte[] body = new byte[0];
            int code = 500;
            // Only queries starting with pid=c1& get programmes. For example, pid=down falls
            // through with code 500 and an empty body.
            if (ex.getRequestURI().getQuery().startsWith("pid=c1&")) {
                // morning ended 600 s ago, and news runs from 600 s ago to 600 s ahead, so only
                // news contains now.
                ProgramOuterClass.Programs programs = ProgramOuterClass.Programs.newBuilder()
                        .addPrograms(ProgramOuterClass.Program.newBuilder().setName("morning").setStart(now - 7200).setEnd(now - 600))
                        .addPrograms(ProgramOuterClass.Program.newBuilder().setName("news").setStart(now - 600).setEnd(now + 600))
                        .build();
                // Packs the programme list as an Any inside a Common.Respone envelope and
                // serialises it.
                body = Common.Respone.newBuilder().setData(Any.pack(programs)).build().toByteArray();
                code = 200;
            }
            // For HttpServer, a length of -1 means no body; a length of 0 would mean chunked
            // output of any length.
            ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        ApiConfig.getInstance().init(context);
        // commit writes synchronously, so the server address is stored before the first load reads
        // the preference.
        ApiConfig.getInstance().prefs.edit().putString("program", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ProgramOuterClass.Programs load(String pid) throws InterruptedException {
        AtomicReference<ProgramOuterClass.Programs> result = new AtomicReference<>();
        ProgramManager.getInstance().loadPrograms(pid, 0, result::set);
        // Waits up to 100 rounds of 20 ms, about 2 s, for the callback, idling the main looper so
        // a result posted there is delivered. Returns null if nothing arrived.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void fetchesTheDayOnceAndNamesTheCurrentProgramme() throws Exception {
        ProgramOuterClass.Programs programs = load("c1");
        ProgramOuterClass.Program current = ProgramManager.getInstance().findProgram(programs, 0);
        assertEquals("news", current.getName());
        assertTrue(ProgramManager.isLive(current));
        // The date parameter must be exactly eight digits, following the pid.
        assertTrue(queries.get(0).matches("pid=c1&date=\\d{8}"));

        // A second load for the same pid must be answered without a new request, so the recorded
        // query count stays at one.
        load("c1");
        assertEquals(1, queries.size());
    }

    @Test
    public void aFailedFetchAnswersAnEmptyListAndIsNotCached() throws Exception {
        // The failed load still calls back, with an empty Programs rather than null; otherwise the
        // count call here would throw.
        ProgramOuterClass.Programs programs = load("down");
        assertEquals(0, programs.getProgramsCount());
        assertNull(ProgramManager.getInstance().findProgram(programs, 0));
        // Loading again must reach the server again; two recorded queries show that the failure
        // was not cached.
        load("down");
        assertEquals(2, queries.size());
    }
}
