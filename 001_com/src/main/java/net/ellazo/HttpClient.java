/*
 * Builds OkHttp clients and gives enqueue helpers over HttpManager's shared client. buildClient
 * adds ExceptionInterceptor, RetryInterceptor and FilterInterceptor as application interceptors in
 * that order, and HeaderInterceptor as a network interceptor. A channels retry therefore still
 * passes through FilterInterceptor, and headers are added to whatever URL finally goes out.
 * initClient installs a client with a 3 s connect and 5 s read timeout as the shared one.
 */
package net.ellazo;

import android.content.Context;

import app.http.client.core.HttpManager;
import app.live.ui.AppSettings;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

/**
 * 请求网络的类
 */
public class HttpClient {
    /**
     * onSuccess 执行结束后（无论是否抛出异常），会自动关闭 response 的 body。
     */
    public static abstract class ResponseCallback implements Callback {
        /**
         * Exceptions thrown by onSuccess are swallowed here, and the body is closed in every case.
         */
        @Override
        public void onResponse(Call call, Response response) {
            try {
                onSuccess(call, response);
            } catch (Exception e) {

            } finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }

        /**
         * 请求成功的回调
         */
        public abstract void onSuccess(Call call, Response response);
    }

    /**
     * Shared no-op callback, created on the first enqueueDefault call and reused afterwards.
     */
    public static Callback callback;

    public static void enqueueDefault(Request request) {
        if (callback == null) {
            callback = new ResponseCallback() {
                @Override
                public void onSuccess(Call call, Response response) {
                    // do nothing
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    //do nothing
                }
            };
        }
        HttpManager.getInstance().enqueue(request, callback);
    }

    /**
     * A null callback makes the call fire-and-forget; its response body is still closed by the
     * no-op ResponseCallback.
     */
    public static void enqueue(Request request, ResponseCallback callback) {
        if (callback == null) {
            enqueueDefault(request);
        } else {
            HttpManager.getInstance().enqueue(request, callback);
        }
    }

    public static String getCacheDirPath(Context context) {
        // Gives the files directory plus "/httpcache"; every client from buildClient, including
        // ByteFetcher's one-off clients, uses this directory.
        return context.getFilesDir().getAbsolutePath() + File.separator + "httpcache";
    }

    public static OkHttpClient buildClient(Context ctx, long connectTimeout, long readTimeout) {
        // 1024*1024*15 = 15,728,640 bytes, a 15 MiB disk cache limit.
        Cache cache = new Cache(new File(HttpClient.getCacheDirPath(ctx)), 1024*1024*15);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new ExceptionInterceptor());
        builder.addInterceptor(new RetryInterceptor());
        builder.addInterceptor(new FilterInterceptor());
        // Unless the environment toggle is on, the client ignores any system proxy and connects
        // directly.
        if (!AppSettings.getEnvToggle(false)) {
            builder.proxy(Proxy.NO_PROXY);
        }

        if (ctx != null) {
            builder.addNetworkInterceptor(new HeaderInterceptor(ctx));
        }

        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        builder.cache(cache);


        return builder.build();
    }

    public static void initClient(Context ctx) {
        // Timeouts are in milliseconds: 3000 for connect and 5000 for read.
        HttpManager.getInstance().setClient(buildClient(ctx, 3000, 5000));
    }
}
