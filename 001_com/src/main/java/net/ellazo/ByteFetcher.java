/*
 * Downloads a URL's body as a byte array after ReportHost has swapped its host. It returns null
 * for an empty URL or on any exception.
 */
package net.ellazo;

import android.text.TextUtils;

import app.http.client.core.HttpManager;
import app.AppConstants;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ByteFetcher {

    /**
     * When both timing values are positive, a one-off client uses them as connect and read
     * timeouts in milliseconds and is shut down afterwards; otherwise the shared HttpManager
     * client runs the call.
     */
    public static byte[] fetchBytes (String url, long mStartMilli, long mEndMilli, String tag) {
        if (TextUtils.isEmpty(url)) return null;
        String replacedUrl = ReportHost.getInstance().replaceHost(url);
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(replacedUrl);
            builder.get();
            Request request = builder.build();

            Response response;
            //超时的情况，使用新的client
            if (mEndMilli > 0 && mStartMilli > 0) {
                OkHttpClient client = HttpClient.buildClient(AppConstants.context, mStartMilli, mEndMilli);
                try {
                    response = client.newCall(request).execute();
                    // The body is read inside the try, so the bytes are in hand before the finally
                    // block tears down the client.
                    return response.body().bytes();
                } finally {
                    closeClient(client);
                }
            } else {
                response = HttpManager.getInstance().execute(request);
            }
            return response.body().bytes();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Stops the one-off client's dispatcher threads, drops its pooled connections and closes its
     * cache, so repeated calls do not pile up resources.
     */
    private static void closeClient(OkHttpClient client) {
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        try {
            if (client.cache() != null) client.cache().close();
        } catch (IOException ignored) {
        }
    }
}
