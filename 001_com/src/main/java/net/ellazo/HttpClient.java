package net.ellazo;

import android.content.Context;

import app.http.client.core.HttpManager;
import app.live.ui.AppSettings;

import g.a0;
import g.v;
import g.y;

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
    public static abstract class ResponseCallback implements g.f_2 {
        @Override
        public void c(g.e_2 call, a0 response) {
            try {
                onSuccess(call, response);
            } catch (Exception e) {

            } finally {
                if (response.a() != null) {
                    response.a().close();
                }
            }
        }

        /**
         * 请求成功的回调
         */
        public abstract void onSuccess(g.e_2 call, a0 response);
    }

    public static g.f_2 callback;

    public static void enqueueDefault(y request) {
        if (callback == null) {
            callback = new ResponseCallback() {
                @Override
                public void onSuccess(g.e_2 call, a0 response) {
                    // do nothing
                }

                @Override
                public void d(g.e_2 call, IOException e) {
                    //do nothing
                }
            };
        }
        HttpManager.getInstance().enqueue(request, callback);
    }

    public static void enqueue(y request, ResponseCallback callback) {
        if (callback == null) {
            enqueueDefault(request);
        } else {
            HttpManager.getInstance().enqueue(request, callback);
        }
    }

    public static String getCacheDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "httpcache";
    }

    public static v buildClient(Context ctx, long connectTimeout, long readTimeout) {
        g.c_2 cache = new g.c_2(new File(HttpClient.getCacheDirPath(ctx)), 1024*1024*15);
        v.b_2 builder = new v.b_2()
                .a(new ExceptionInterceptor());
        builder.a(new RetryInterceptor());
        builder.a(new FilterInterceptor());
        if (!AppSettings.getEnvToggle(false)) {
            builder.g(Proxy.NO_PROXY);
        }

        if (ctx != null) {
            builder.b(new HeaderInterceptor(ctx));
        }

        builder.e(connectTimeout, TimeUnit.MILLISECONDS);
        builder.h(readTimeout, TimeUnit.MILLISECONDS);
        builder.d(cache);


        return builder.c();
    }

    public static void initClient(Context ctx) {
        HttpManager.getInstance().setClient(buildClient(ctx, 3000, 5000));
    }
}
