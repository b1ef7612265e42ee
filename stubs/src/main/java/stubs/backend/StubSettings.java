/*
 * Points the app at the stand-in backend (StubBackend) through the app's own settings, for tests and the start
 * command: the per-endpoint domain overrides in "api.prefs" that api.ApiManager and net.ellazo.ApiConfig read
 * (with the config path they expect, so they keep them), the WebSocket address "ws_api", and the host list that
 * 002_config's UrlDomainConfig asks for its URL config ("url_config_hosts", next to "host_rp").
 * "host_rp" itself is left unset: it replaces only the host name of a URL, so with a port it would break
 * URLs that already point here.
 */
package stubs.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public final class StubSettings {

    /** The host's settings file (AppConfig's store) that holds host_rp and that the plug-in side reads. */
    public static final String HOST_PREFS = "LIVE_CONFIG";

    private StubSettings() {
    }

    public static void apply(Context context, String baseUrl) {
        String ws = baseUrl.replaceFirst("^http", "ws");
        SharedPreferences.Editor prefs = context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE).edit()
                .putString("api_config_path", "/api/v24/apiConfig");
        for (api.ApiEndpoint e : api.ApiEndpoint.values()) {
            prefs.putString(e.getTag(), e == api.ApiEndpoint.API_WEBSOCKET ? ws : baseUrl);
        }
        for (net.ellazo.ApiEndpoint e : net.ellazo.ApiEndpoint.values()) {
            prefs.putString(e.getTag(), baseUrl);
        }
        prefs.commit();
        context.getSharedPreferences(HOST_PREFS, Context.MODE_PRIVATE).edit()
                .putString("ws_api", ws + api.ApiEndpoint.API_WEBSOCKET.getPath())
                .putString("url_config_hosts", Uri.parse(baseUrl).getEncodedAuthority())
                .commit();
    }
}
