/*
 * Robolectric tests of the API layer. One checks that stubbed domain settings drive the request
 * and websocket URLs, and that a stored config path sends resolution back to the defaults. The
 * other checks that an unreachable port surfaces as an IOException caused by ConnectException.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import app.config.AppConfig;
import app.live.ui.ServerClock;

import net.ellazo.HttpClient;
import net.ellazo.ReportHost;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.StubSettings;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    @Test
    public void requestsFollowTheDomainOverrides() {
        Context context = RuntimeEnvironment.getApplication();
        // The shared config and report host are replaced before init, so state left by earlier
        // tests in the process is not reused.
        AppConfig.instance = new ServerClock();
        ReportHost.instance = null;
        ServerClock.getInstance().init(context);
        StubSettings.apply(context, "http://127.0.0.1:8123");
        ApiManager.getInstance().init(context);

        assertEquals("http://127.0.0.1:8123/api/app/v1/startad",
                ApiManager.getInstance().startCnRequest().url().toString());
        assertEquals("ws://127.0.0.1:8123/api/lc/v1/ws", ApiManager.getInstance().getWebSocketUrl());

        // With a config path stored in the prefs, setup resolves the start endpoint back to its
        // default URL.
        context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE).edit().putString("api_config_path", "/old").commit();
        ApiManager.getInstance().setup(context);
        assertEquals(ApiEndpoint.API_STARTCN.getDefaultURL(), ApiManager.getInstance().resolveUrl(ApiEndpoint.API_STARTCN));
    }

    @Test
    public void aRequestThatCannotConnectFailsWithItsConnectError() throws IOException {
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Request request = new Request.Builder().url("http://127.0.0.1:" + port + "/api/app/v1/startad").build();
        try {
            HttpClient.buildClient(RuntimeEnvironment.getApplication(), 2000, 2000).newCall(request).execute();
            // fail throws an AssertionError, which the IOException catch does not swallow.
            fail();
        } catch (IOException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof ConnectException);
        }
    }
}
