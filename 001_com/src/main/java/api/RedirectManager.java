/*
 * Keeps a replacement host for request URLs and a count of failed requests, both persisted through
 * ServerClock under host_rp and fail_rp. Callers report each outcome: success clears the count,
 * and each failure sends the ip-info request, whose success also clears it. When that request
 * fails and the count has reached 3, the count is reset and a new host is fetched from the url_rp
 * address or a built-in fallback. rewriteHost then puts the stored host into URLs.
 */
package api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import app.live.ui.ServerClock;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * host redirect
 */

public class RedirectManager {

    /**
     * volatile together with the double check in getInstance, so only one instance is created and
     * other threads see it fully built.
     */
    public static volatile RedirectManager INSTANCE;

    public static RedirectManager getInstance() {
        if (INSTANCE == null) {
            synchronized (RedirectManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RedirectManager();
                }
            }
        }
        return INSTANCE;
    }

    public String host = "";
    public int failCount = 0;

    public RedirectManager() {
        loadConfig();
    }

    public final String getRedirectUrl() {
        String redirectUrl = ServerClock.getInstance().getString("url_rp");
        if (TextUtils.isEmpty(redirectUrl)) {
            // Used only when url_rp holds nothing; the constant is Base64-decoded on each call.
            redirectUrl = new String(Base64.decode("aHR0cDovL3hpbmdrb25nLXByb2Qub3NzLWNuLWJlaWppbmcuYWxpeXVuY3MuY29tL2tzZGZsMmlqMG1zZGZuc2prbmpod2Vpb3Bqb3BrZ2Rzam5xMS9za2RzZnNmc2RsZmt3ZQ==".getBytes(), Base64.DEFAULT));
        }
        return redirectUrl;
    }

    public final void loadConfig() {
        host = ServerClock.getInstance().getString("host_rp");
        failCount = ServerClock.getInstance().getInt("fail_rp");
    }

    public void reportResult(boolean success) {
        if (success) {
            failCount = 0;
            ServerClock.getInstance().putInt("fail_rp", 0);
        } else {
            failCount++;
            ServerClock.getInstance().putInt("fail_rp", failCount);
            // 获取ip
            HttpRequestHelper.enqueue(ApiManager.getInstance().ipInfoRequest(), new HttpRequestHelper.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) {
                    failCount = 0;
                    ServerClock.getInstance().putInt("fail_rp", 0);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // failCount is read when the callback runs, so with fewer than 3 recorded
                    // failures the count is left as it is. For example, the third failure in a
                    // row, with the ip request also failing, starts a host fetch.
                    if (failCount < 3) {
                        return;
                    }
                    failCount = 0;
                    ServerClock.getInstance().putInt("fail_rp", 0);
                    fetchHost(getRedirectUrl());
                }
            });
        }
    }

    public String rewriteHost(String url) {
        // With no stored host the URL is returned unchanged.
        if (TextUtils.isEmpty(host)) return url;
        try {
            String oldHost = Uri.parse(url).getHost();
            // Replaces the first occurrence of the parsed host in the URL. For a URL with no host,
            // indexOf receives null and throws, and the catch returns the URL unchanged.
            int start = url.indexOf(oldHost);
            if (start >= 0) {
                url = url.substring(0, start) + host + url.substring(start + oldHost.length());
            }
        } catch (Exception e) {
        }
        return url;
    }

    public final void fetchHost(String url) {
        if (url == null) {
            return;
        }
        Request request = new Request.Builder().url(url).get().build();
        HttpRequestHelper.enqueue(request, new HttpRequestHelper.HttpCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    int statusCode = response.code();
                    String string = response.body().string();
                    // Only a 200 response changes the host; for other codes the body is read and
                    // dropped. A 200 with an empty body stores an empty host, which turns
                    // rewriting off.
                    if (statusCode == 200) {
                        String host = cleanHost(string);
                        RedirectManager.this.host = host;
                        ServerClock.getInstance().putString("host_rp", host);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }

            // For example, a body of a host name with surrounding spaces and a trailing newline
            // becomes the bare host name: trim strips the outer whitespace and the replace removes
            // any inner newlines.
            public final String cleanHost(String host) {
                if (TextUtils.isEmpty(host)) return host;
                // remove line breaks
                return host.trim().replaceAll("\n", "");
            }
        });
    }
}
