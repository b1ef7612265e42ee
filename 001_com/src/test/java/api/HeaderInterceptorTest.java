/*
 * Checks in one request that HeaderInterceptor adds the appId header from AppSettings, removes
 * Vary from responses and sets ServerClock from the response Date header.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.live.ui.AppSettings;
import app.live.ui.ServerClock;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeaderInterceptorTest {

    @Test
    public void requestsCarryAppHeadersAndResponsesSetTheClock() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.init(context, "com.audiovisual.live", "key", 7, "market", "release", "s1");
        AtomicReference<String> appId = new AtomicReference<>();
        // Port 0 lets the system choose a free local port. The handler records the appId header
        // and answers with an empty 200 that carries Vary.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            appId.set(exchange.getRequestHeaders().getFirst("appId"));
            exchange.getResponseHeaders().add("Vary", "Accept");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // Network interceptors added first sit outermost, so the response passes the
            // Date-rewriting interceptor before it reaches HeaderInterceptor with the fixed Date.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new HeaderInterceptor(context))
                    .addNetworkInterceptor(chain -> chain.proceed(chain.request()).newBuilder()
                            .header("Date", "Sun, 01 Jan 2040 00:00:00 GMT").build())
                    .build();
            Request request = new Request.Builder()
                    .url("http://127.0.0.1:" + server.getAddress().getPort() + "/x").build();
            try (Response response = client.newCall(request).execute()) {
                assertNull(response.header("Vary"));
            }
        } finally {
            server.stop(0);
        }
        assertEquals("com.audiovisual.live", appId.get());
        // The clock must now be within 60 s of the fixed Date header's instant, far from the real
        // time.
        assertEquals(2208988800000L, ServerClock.getInstance().currentTimeMillis(), 60000);
        // Resets the shared clock to local time so later tests do not run at the fixed time.
        ServerClock.getInstance().setServerTime(System.currentTimeMillis());
    }
}
