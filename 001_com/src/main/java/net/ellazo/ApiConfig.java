/*
 * Builds OkHttp requests and URLs for the app's API endpoints. Each endpoint's domain comes from
 * the private "api.prefs" SharedPreferences file, keyed by the endpoint tag, and falls back to the
 * enum's built-in domain. The single shared instance needs init first; until then prefs is null
 * and resolveUrl returns each endpoint's default URL. updateConfigCache clears every stored domain
 * whenever the saved config path differs from getConfigPath. Resolved URLs then pass through
 * UrlResolver, and each request is tagged with its endpoint's tag.
 */
package net.ellazo;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.URLUtil;

import app.AppConstants;

import app.live.ui.ServerClock;
import app.live.ui.TextUtil;

import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiConfig {
    /**
     * Created eagerly; its fields stay null until init or updateConfigCache runs.
     */
    public static ApiConfig sInstance = new ApiConfig();

    public static ApiConfig getInstance() {
        return sInstance;
    }

    public SharedPreferences prefs;
    public Context context;

    /**
     * Stays null until init, and while null resolveUrl skips host replacement.
     */
    public UrlResolver resolver = null;
    public ApiConfig() {

    }

    /**
     * Appends the session as a final path segment without encoding it, so a resolved
     * ".../api/market/v1/ad" and session "abc" give ".../api/market/v1/ad/abc".
     */
    public Request buildAdRequest(String session) {
        ApiEndpoint endpoint = ApiEndpoint.API_AD;
        String url = resolveUrl(endpoint);
        url += "/"+session;
        return new Request.Builder()
                .url(url)
                .tag(endpoint.getTag())
                .get()
                .build();
    }

    public static final String DECODED_VALUE = TextUtil.decode("cGx1Z2luMS4w");
    public static final String DECODED_EXTRA = TextUtil.decode("JmF2ZXI9MS4wJnNpZ249");

    public String getChannelsUrl() {
        // Adds the server-clock time as a "ts" query value; RetryInterceptor uses this URL for its
        // retry of the channels request.
        return resolveUrl(ApiEndpoint.OLD_API_CHANNELS)+"?ts=" + ServerClock.getInstance(AppConstants.context).currentTimeMillis();
    }

    public Request buildIpInfoRequest() {
        ApiEndpoint endpoint = ApiEndpoint.OLD_API_IPINFO;
        String url = getIpInfoUrl();
        return new Request.Builder()
                .url(url)
                .tag(endpoint.getTag())
                .get()
                .build();
    }

    public String getIpInfoUrl() {
        return resolveUrl(ApiEndpoint.OLD_API_IPINFO);
    }


    public Request buildOfflineRequest() {
        ApiEndpoint endpoint = ApiEndpoint.API_OFFLINE;
        String url = resolveUrl(endpoint);
        return new Request.Builder()
                .url(url)
                .tag(endpoint.getTag())
                .get()
                .build();
    }

    public String getUpgradePlayerUrl() {
        return resolveUrl(ApiEndpoint.API_UPGEADE_PLAYER);
    }

    /**
     * Always POSTs the given body to the report endpoint; the endpoint's own method field is not
     * consulted.
     */
    public Request buildReportRequest(RequestBody reportBody) {
        Request reportRequest = new Request.Builder()
                .url(getReportUrl())
                .tag(ApiEndpoint.API_Report.getTag())
                .post(reportBody)
                .build();
        return reportRequest;
    }
    public String getReportUrl() {
        return resolveUrl(ApiEndpoint.API_Report);
    }

    public Request buildStartCnRequest() {
        ApiEndpoint endpoint = ApiEndpoint.API_STARTCN;
        String url = resolveUrl(endpoint);
        return new Request.Builder()
                .url(url)
                .tag(endpoint.getTag())
                .get()
                .build();
    }


    /**
     * Checks run in order: a null endpoint gives "", missing prefs give the default URL, and
     * otherwise the stored or built-in domain is joined to the path and validated before the
     * resolver may swap its host.
     */
    public final String resolveUrl(ApiEndpoint endpoint) {
        if (endpoint == null) {
            return "";
        }

        String url_d = endpoint.getDefaultURL();

        if (prefs == null) {
            return url_d;
        }

        String url = prefs.getString(endpoint.getTag(),endpoint.getDomain())
                + endpoint.getPath();

        if (!URLUtil.isNetworkUrl(url) && !url.startsWith("ws://")) return url_d;

        if (resolver != null) {
            return resolver.resolveUrl(url);
        }
        return url;
    }

    /**
     * Acts as the version marker for the prefs cache, so changing this string wipes all stored
     * domains on the next updateConfigCache.
     */
    public final String getConfigPath() {
        return "/api/v24/apiConfig";
    }

    public Request buildUpgradeRequest() {
        ApiEndpoint endpoint = ApiEndpoint.API_UPGEADE;
        String url = resolveUrl(endpoint);
        return new Request.Builder()
                .url(url)
                .tag(endpoint.getTag())
                .get()
                .build();
    }

    /**
     * Order matters: prefs must exist before the resolver is created and before any request is
     * built.
     */
    public void init(Context context) {
        updateConfigCache(context);
        resolver = new UrlResolver(context);
    }

    public void updateConfigCache(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE);
        // If the stored marker matches, the cache is current and stored domains are kept.
        if (getConfigPath().equals(prefs.getString("api_config_path", ""))) {
            return;
        }
        // apply updates the in-memory map at once, so the marker written next is not undone by
        // this clear.
        prefs.edit().clear().apply();
        prefs.edit().putString("api_config_path", getConfigPath()).apply();
    }
}
