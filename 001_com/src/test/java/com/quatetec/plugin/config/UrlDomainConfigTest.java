/*
 * Tests that UrlDomainConfig fetches its domain config from the first host in the saved
 * url_config_hosts list that answers, then rewrites URLs with it. A local HttpServer answers every
 * path with a JSON body holding two rules, one that swaps only the domain and one regex rewrite
 * with a $1 group, plus ws, data, programs and default domains. The static urlConfig field and
 * ContextHolder's sContext outlive the test, so both are saved by reflection before it and put
 * back after.
 */
package com.quatetec.plugin.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.quatetec.plugin.prefs.PluginPrefs;
import com.quatetec.plugin.utils.ContextHolder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UrlDomainConfigTest {
    private HttpServer server;
    private Object savedConfig;
    private Context savedContext;

    @Before
    public void saveUrlConfigState() throws Exception {
        // Read with get(null) because the field is static; the value is kept so tearDown can
        // restore it.
        savedConfig = field(UrlDomainConfig.class, "urlConfig").get(null);
        savedContext = ContextHolder.getContext();
    }

    /** Later tests in this JVM get back the URL config and plug-in context they had before. */
    @After
    public void tearDown() throws Exception {
        server.stop(0);
        field(UrlDomainConfig.class, "urlConfig").set(null, savedConfig);
        field(ContextHolder.class, "sContext").set(null, savedContext);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void domainConfigFromTheConfiguredHostsRewritesUrls() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The port is already bound once create returns, before start, so the config body can name
        // this server.
        String local = "127.0.0.1:" + server.getAddress().getPort();
        // The first rule sends any host's /api/live/ path to this server and keeps the path. The
        // second turns /v1/<word>.json into /v2/<word> on this server. Each \\\\ in the Java
        // source becomes \\ in the JSON text, which decodes to one backslash in the regex.
        String config = "{\"rules\":[{\"rule\":\"http://[^/]+/api/live/.*\",\"domain\":\"" + local + "\",\"rewrite\":\"\"},"
                + "{\"rule\":\".*/v1/(\\\\w+)\\\\.json\",\"domain\":\"\",\"rewrite\":\"http://" + local + "/v2/$1\"}],"
                + "\"ws\":\"ws.local\",\"data\":\"data.local\",\"programs\":\"epg.local\",\"default\":\"api.local\"}";
        // The context "/" matches every path, so any request to this host receives the config.
        server.createContext("/", exchange -> {
            byte[] body = config.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.init(app);
        // the first host that the app names has no config; the next one is this machine
        app.getSharedPreferences("LIVE_CONFIG", Context.MODE_PRIVATE).edit()
                .putString("url_config_hosts", "127.0.0.1:1," + local).commit();

        // The assertions follow without any waiting, so the mapping must be in place when this
        // call returns.
        UrlDomainConfig.initUrlDomainMapping();

        // The programs domain is expected to be stored in plug-in prefs under this key.
        assertEquals("epg.local", PluginPrefs.getString("xxx_domain_mapping_program", ""));
        // First rule: the domain is replaced by this server, and path and query are kept.
        assertEquals("http://" + local + "/api/live/list?id=1", UrlDomainConfig.rewriteUrl("http://203.0.113.10/api/live/list?id=1"));
        // Second rule: menu is captured by the word group and placed after /v2/, and the query
        // ?a=b is carried over.
        assertEquals("http://" + local + "/v2/menu?a=b", UrlDomainConfig.rewriteUrl("http://203.0.113.10/v1/menu.json?a=b"));
        // No rule matches this path; the expected result uses the programs domain from the config.
        assertEquals("http://epg.local/programs?id=7", UrlDomainConfig.rewriteUrl("http://203.0.113.10/programs?id=7"));
        // Any other path falls back to the default domain from the config.
        assertEquals("http://api.local/api/other", UrlDomainConfig.rewriteUrl("http://203.0.113.10/api/other"));
    }
}
