package api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.config.AppConfig;
import app.live.ui.ServerClock;

import net.ellazo.ReportHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.StubSettings;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    @Test
    public void requestsFollowTheDomainOverrides() {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.instance = new ServerClock();
        ReportHost.instance = null;
        ServerClock.getInstance().init(context);
        StubSettings.apply(context, "http://127.0.0.1:8123");
        ApiManager.getInstance().init(context);

        assertEquals("http://127.0.0.1:8123/api/app/v1/startad",
                ApiManager.getInstance().startCnRequest().url().toString());
        assertEquals("ws://127.0.0.1:8123/api/lc/v1/ws", ApiManager.getInstance().getWebSocketUrl());

        context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE).edit().putString("api_config_path", "/old").commit();
        ApiManager.getInstance().setup(context);
        assertEquals(ApiEndpoint.API_STARTCN.getDefaultURL(), ApiManager.getInstance().resolveUrl(ApiEndpoint.API_STARTCN));
    }
}
