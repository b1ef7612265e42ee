/*
 * Gives ApiConfig one object for URL resolution that applies ReportHost's host substitution; it
 * also keeps the given context and a PrefStore built from it.
 */
package net.ellazo;

import android.content.Context;

import app.live.ui.PrefStore;

/**
 * URL解析器，解析出有效的URL
 *
 */
public class UrlResolver {
    public Context context = null;
    public PrefStore store = null;
    public UrlResolver(Context ctx) {
        this.context = ctx;
        store = new PrefStore(this.context);
    }

    /**
     * 解析出有效的URL
     *
     * @param rawUrl 原始URL
     * @return 有效的URL
     */
    public String resolveUrl(String rawUrl) {
        // 替换为平台配置的URL
        return ReportHost.getInstance().replaceHost(rawUrl);
    }
}
