/*
 * Builds OkHttp requests for the endpoints in ApiEndpoint, sending every URL through resolveUrl.
 * There a domain stored in the api.prefs preferences under the endpoint's tag can replace the
 * built-in one, and an optional rewriter can then change the result. init should run before
 * requests are built: setup loads the preferences and clears them when the stored config path
 * differs, then init creates the rewriter and initialises HttpRequestHelper. Each request carries
 * its endpoint's tag, which CacheInterceptor uses to look up a per-stream status in the same
 * preferences.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.URLUtil;

import app.live.ui.ServerClock;
import app.live.core.stats.EventTracker;
import net.ellazo.UrlResolver;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ApiManager {

  /**
   * Created eagerly; context and prefs stay null until setup runs.
   */
  public static ApiManager INSTANCE = new ApiManager();
  public Context context;
  public SharedPreferences prefs;
  /**
   * Stays null after setup alone; only init creates it, and resolveUrl skips rewriting while it is
   * null.
   */
  public UrlResolver urlRewriter = null;

  public static ApiManager getInstance() {
    return INSTANCE;
  }

  /**
   * setup must come first, because resolveUrl returns bare default URLs while prefs is null.
   */
  public void init(Context context) {
    setup(context);
    urlRewriter = new UrlResolver(context);
    HttpRequestHelper.init(context);
  }

  /**
   * A stored path that differs from getConfigPath, including the empty default on first run, wipes
   * every key in api.prefs before the current path is written. Domain overrides and stream
   * statuses saved under another config path are therefore dropped.
   */
  public void setup(Context context) {
    this.context = context;
    this.prefs = context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE);
    if (!getConfigPath().equals(prefs.getString("api_config_path", ""))) { // config path changed
      prefs.edit().clear().apply(); // clear old config if path changed
      prefs.edit().putString("api_config_path", getConfigPath()).apply();
    }
    // Runs on every setup, so the stream key never survives a restart.
    clearStreamConfig();
  }

  public final String getConfigPath() {
    return "/api/v24/apiConfig";
  }

  public String getWebSocketUrl() {
    String url = ServerClock.getInstance().getString("ws_api", resolveUrl(ApiEndpoint.API_WEBSOCKET));
    return url;
  }

  // whether the stored domain and the url rewriter apply to this endpoint
  public final boolean isUrlRewriteEnabled(ApiEndpoint endpoint) {
    // Returns true for every endpoint, so resolveUrl applies stored domains and the rewriter to
    // all of them.
    return true;
  }

  // the domain stored in api.prefs under the endpoint's tag replaces the default one
  public final String resolveUrl(ApiEndpoint endpoint) {
    // A null endpoint yields an empty string rather than a URL.
    if (endpoint == null) return "";

    boolean enabled = isUrlRewriteEnabled(endpoint);
    String url = endpoint.getDefaultURL();
    // Before setup there are no stored domains, so the plain default is returned without
    // rewriting.
    if (prefs == null) {
      return url;
    }
    if (enabled) {
      // The stored value replaces only the domain part and the endpoint path is still appended; a
      // missing tag key falls back to the built-in domain.
      url = prefs.getString(endpoint.getTag(), endpoint.getDomain()) +
          endpoint.getPath();
    }

    // URLUtil.isNetworkUrl accepts only http and https URLs, so ws is allowed separately. A stored
    // value without a scheme, such as a bare host name, fails this test, and the default URL is
    // then returned unrewritten.
    if (!URLUtil.isNetworkUrl(url) && !url.startsWith("ws://")) {
      return endpoint.getDefaultURL();
    }
    // rewrite urls
    if (urlRewriter != null && enabled) {
      url = urlRewriter.resolveUrl(url);
    }
    return url;
  }

  // a stored status of 0 marks the stream as disabled
  public boolean isStreamDisabled(String stream) {
    // An absent key reads as 1, so a stream counts as enabled until a 0 is stored. prefs must
    // already be set by setup, since it is read without a null check.
    return prefs.getInt("status_" + stream, 1) == 0;
  }

  // remove key value in api.prefs
  public void removeConfig(String name) {
    if (prefs != null && !TextUtils.isEmpty(name)) {
      prefs.edit().remove(name).apply();
    }
  }

  // clear stream config in api.prefs
  public final void clearStreamConfig() {
    // Removes only the key named stream, leaving the status_ keys and the domain overrides in
    // place.
    getInstance().removeConfig("stream");
  }

  public Request startCnRequest() {
    return new Request.Builder().url(resolveUrl(ApiEndpoint.API_STARTCN))
        .tag(ApiEndpoint.API_STARTCN.getTag()).get().build();
  }

  public Request upgradeRequest() {
    return new Request.Builder().url(resolveUrl(ApiEndpoint.API_UPGEADE))
        .tag(ApiEndpoint.API_UPGEADE.getTag()).get().build();
  }

  public Request userInfoRequest() {
    return new Request.Builder().url(resolveUrl(ApiEndpoint.API_GET_USERINFO))
        .tag(ApiEndpoint.API_GET_USERINFO.getTag()).get().build();
  }

  /**
   * For pos dialog_login_stream only the ticket is sent, to the stream login endpoint. Any other
   * pos sends ticket, pCode, source and pos to the regular login-URL endpoint. pos must be
   * non-null because equals is called on it, and a null or empty pCode is sent as an empty value.
   */
  public Request wxQrCodeRequest(String doAuth, String pCode, String source, String pos) {
    // The source is recorded before branching, so it is set even in the stream branch, which does
    // not send it.
    EventTracker.getInstance().setSource(source);
    if (pos.equals("dialog_login_stream")) {
      String para = String.format("?ticket=%s", doAuth);
      String url = resolveUrl(ApiEndpoint.API_GET_WX_QRCODE_STREAM) + para;
      Request request = new Request.Builder().url(url).tag(ApiEndpoint.API_GET_WX_QRCODE_STREAM.getTag()).get().build();
      return request;
    } else {
      String para = String.format("?ticket=%s&pCode=%s&source=%s&pos=%s", doAuth,
          TextUtils.isEmpty(pCode) ? "" : pCode, source, pos);
      String url = resolveUrl(ApiEndpoint.API_GET_WX_QRCODE) + para;
      Request request = new Request.Builder().url(url).tag(ApiEndpoint.API_GET_WX_QRCODE.getTag()).get().build();
      return request;
    }
  }

  public Request loginStatusRequest(String para) {
    // para is appended unchanged, so the caller supplies the leading question mark.
    String url = resolveUrl(ApiEndpoint.API_CHECK_LOGIN_STATUS) + para;
    Request request = new Request.Builder().url(url).tag(ApiEndpoint.API_CHECK_LOGIN_STATUS.getTag()).get().build();
    return request;
  }

  public String getLoginStatusUrl(String para) {
    return resolveUrl(ApiEndpoint.API_CHECK_LOGIN_STATUS) + para;
  }

  /**
   * Joins the given types with commas into the types query value, and sends pop when called with
   * no arguments; for example, types a, b and c give types=a,b,c.
   */
  public Request adsRequest(String... types) {
    String typeStr = "";
    if (types.length == 0) {
      typeStr = "pop";
    } else {
      StringBuilder sb = new StringBuilder();
      int i = 0;
      for (String type : types) {
        sb.append(type);
        // The index check keeps a comma off the last item, so a single type gets no comma at all.
        if (i < types.length - 1) sb.append(",");
        i++;
      }
      typeStr = sb.toString();
    }
    String url = resolveUrl(ApiEndpoint.API_ADS) + "?types=" + typeStr;
    Request request = new Request.Builder().url(url).tag(ApiEndpoint.API_ADS.getTag()).get().build();
    return request;
  }

  public Request renmelixRequest() {
    String url = resolveUrl(ApiEndpoint.API_RENMELIX) + "?types=pindao,source,huikan";
    Request request = new Request.Builder().url(url).tag(ApiEndpoint.API_RENMELIX.getTag()).get().build();
    return request;
  }

  public Request documentRequest(String param) {
    String url = resolveUrl(ApiEndpoint.API_Document) + "?codes=" + param;
    Request request = new Request.Builder().url(url).tag(ApiEndpoint.API_Document.getTag()).get().build();
    return request;
  }

  public Request logoutRequest() {
    return new Request.Builder().url(resolveUrl(ApiEndpoint.API_LOGOUT))
        .tag(ApiEndpoint.API_LOGOUT.getTag()).get().build();
  }

  public Request offlineRequest() {
    return new Request.Builder().url(resolveUrl(ApiEndpoint.API_OFFLINE))
        .tag(ApiEndpoint.API_OFFLINE.getTag()).get().build();
  }

  /**
   * Posts the body to the URL resolved by getReportUrl, unlike the GET builders around it.
   */
  public Request reportRequest(RequestBody body) {
    return new Request.Builder().url(getReportUrl())
        .tag(ApiEndpoint.API_Report.getTag()).post(body).build();
  }

  public Request ppageRequest() {
    return new Request.Builder().url(resolveUrl(ApiEndpoint.API_PPAGE))
        .tag(ApiEndpoint.API_PPAGE.getTag()).get().build();
  }

  public Request productRequest() {
    return new Request.Builder().url(resolveUrl(ApiEndpoint.API_PRODUCT))
        .tag(ApiEndpoint.API_PRODUCT.getTag()).get().build();
  }

  /**
   * RedirectManager enqueues this request after each failure reported to it.
   */
  public Request ipInfoRequest() {
    return new Request.Builder().url(getIpInfoUrl())
        .tag(ApiEndpoint.OLD_API_IPINFO.getTag()).get().build();
  }

  public Request qrIpRequest() {
    return new Request.Builder().url(resolveUrl(ApiEndpoint.API_QRIP))
        .tag(ApiEndpoint.API_QRIP.getTag()).get().build();
  }

  public Request payUrlRequest(String pCode, String source, String pos) {
    EventTracker.getInstance().setSource(source);
    String param = String.format("?pCode=%s&source=%s&pos=%s",
        TextUtils.isEmpty(pCode) ? "" : pCode, source, pos);
    String url = resolveUrl(ApiEndpoint.API_WECHAT_PAY_URL) + param;
    Request request = new Request.Builder().url(url).tag(ApiEndpoint.API_WECHAT_PAY_URL.getTag()).get().build();
    return request;
  }

  /**
   * Unlike payUrlRequest, pCode is formatted as given, so a null pCode is sent as the text null.
   */
  public Request wxPayRequest(String pCode, String source, String pos) {
    EventTracker.getInstance().setSource(source);
    String para = String.format("?pCode=%s&source=%s&pos=%s", pCode, source, pos);
    String url = resolveUrl(ApiEndpoint.API_WXPAY) + para;
    Request request = new Request.Builder().url(url).tag(ApiEndpoint.API_WXPAY.getTag()).get().build();
    return request;
  }

  public String getUpgradePlayerUrl() {
    return resolveUrl(ApiEndpoint.API_UPGEADE_PLAYER);
  }

  public String getReportUrl() {
    return resolveUrl(ApiEndpoint.API_Report);
  }

  /**
   * Posts a JSON body with pname and pid. An exception while filling the object is swallowed, so
   * the body may then lack those fields.
   */
  public Request reportStreamInvalidRequest(String pid, String pname) {
    JSONObject obj = new JSONObject();
    try {
      obj.put("pname", pname);
      obj.put("pid", pid);
    } catch (Exception e) {
    }
    RequestBody body = RequestBody.create(MediaType.parse("application/json"), obj.toString());
    String url = resolveUrl(ApiEndpoint.API_REPORT_STREAM_INVALI);
    Request request = new Request.Builder().url(url).tag(ApiEndpoint.API_REPORT_STREAM_INVALI.getTag()).post(body).build();
    return request;
  }


  // olympic
  public Request olympicSpecialRequest() {
    return new Request.Builder().url(resolveUrl(ApiEndpoint.API_Olympic_SPECIAL))
        .tag(ApiEndpoint.API_Olympic_SPECIAL.getTag()).get().build();
  }

  public Request olympicRanksRequest() {
    return new Request.Builder().url(resolveUrl(ApiEndpoint.API_Olympic_Ranks))
        .tag(ApiEndpoint.API_Olympic_Ranks.getTag()).get().build();
  }

  public Request uefaSpecialRequest() {
    return new Request.Builder().url(resolveUrl(ApiEndpoint.API_UEFA_SPECIAL))
        .tag(ApiEndpoint.API_UEFA_SPECIAL.getTag()).get().build();
  }

  public Request uefaBPlayerRequest() {
    return new Request.Builder().url(resolveUrl(ApiEndpoint.API_UEFA_BPLAYER))
        .tag(ApiEndpoint.API_UEFA_BPLAYER.getTag()).get().build();
  }

  public Request uefaRankRequest() {
    return new Request.Builder().url(resolveUrl(ApiEndpoint.API_UEFA_RANK))
        .tag(ApiEndpoint.API_UEFA_RANK.getTag()).get().build();
  }

  public String getIpInfoUrl() {
    return resolveUrl(ApiEndpoint.OLD_API_IPINFO);
  }

}
