/*
 * Keeps one shared OkHttpClient for asynchronous calls; init swaps in one running the filter then
 * cache interceptors on every call, the header interceptor only on network requests, and a 15 MB
 * cache in the cache directory.
 */
package api;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The api client: requests pass the plug-in's URL filter, the cache rules and the app's headers.
 */
public class HttpRequestHelper {
    public interface HttpCallback extends Callback {
    }

    /**
     * enqueue uses this bare client until init replaces it.
     */
    private static OkHttpClient client = new OkHttpClient();

    public static void init(Context context) {
        client = new OkHttpClient.Builder()
                .addInterceptor(new FilterInterceptor())
                .addInterceptor(new CacheInterceptor(context))
                .addNetworkInterceptor(new HeaderInterceptor(context))
                .cache(new Cache(new File(context.getCacheDir(), "api"), 1024 * 1024 * 15))
                .build();
    }

    public static void enqueue(Request request, HttpCallback callback) {
        client.newCall(request).enqueue(callback);
    }
}
