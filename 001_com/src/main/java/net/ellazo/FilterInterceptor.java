/*
 * Lets PluginManager rewrite each request URL before it continues down the chain. A non-empty
 * result replaces the URL, and an empty one leaves the request unchanged.
 */
package net.ellazo;

import android.text.TextUtils;

import com.quatetec.tvsdk.plugin.PluginManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class FilterInterceptor implements Interceptor {
    public final String tag = "FilterIntercepter";

    @Override
    public Response intercept(Interceptor.Chain chain)  {
        try {
            Request request = chain.request();
            if (request.url() != null) {
                String url = PluginManager.interceptorUrl(request.url().toString());
                if (!TextUtils.isEmpty(url)) {
                    // HttpUrl.parse gives null for an unparseable string; the builder then throws,
                    // and the catch below passes that on.
                    Request newRequest = request.newBuilder().url(HttpUrl.parse(url)).build();
                    return chain.proceed(newRequest);
                } else {
                    return chain.proceed(request);
                }
            } else {
                return chain.proceed(request);
            }
        } catch (Throwable t) {
            // The generic cast lets checked exceptions such as IOException leave a method that
            // declares none, unchanged; the return is never reached.
            FilterInterceptor.<RuntimeException>rethrow(t);
            return null;
        }

    }

    /**
     * The cast to T is erased at runtime, so any Throwable is thrown as it is.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
