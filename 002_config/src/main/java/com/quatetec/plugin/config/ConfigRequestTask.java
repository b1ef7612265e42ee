package com.quatetec.plugin.config;

import android.util.Log;

import com.quatetec.plugin.prefs.PluginPrefs;
import com.quatetec.plugin.utils.HttpHelper;
import com.quatetec.plugin.utils.PluginLogger;

import java.util.concurrent.CountDownLatch;

/**
 * Fetches the domain config from one host into the result (code 0 when it parsed) and caches the
 * body for readCachedUrlConfig. Always releases the waiting caller.
 */
class ConfigRequestTask implements Runnable {
    private final String reqUrl;
    private final ConfigResult result;
    private final CountDownLatch wait;

    ConfigRequestTask(String reqUrl, ConfigResult result, CountDownLatch wait) {
        this.reqUrl = reqUrl;
        this.result = result;
        this.wait = wait;
    }

    @Override
    public void run() {
        try {
            String body = HttpHelper.get(reqUrl)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .prepare()
                    .execute()
                    .body();
            UrlConfig config = UrlDomainConfig.parseUrlConfig(body);
            if (null != config) {
                PluginPrefs.putString("key_url_domain_cache", body);
                result.setConfig(config);
                result.setCode(0);
            }
        } catch (Throwable exp) {
            PluginLogger.i("UrlDomainConfig reqApiConfig exp: " + Log.getStackTraceString(exp));
        } finally {
            wait.countDown();
        }
    }
}
