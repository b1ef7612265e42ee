/*
 * Gives requests to the channels path one more try against ApiConfig's channels URL when the first
 * attempt throws or returns a non-2xx status. Other requests pass through with their response or
 * their original IOException.
 */
package net.ellazo;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 对channel接口的特殊处理，接口请求错误时使用自定义的url重新请求
 */
public class RetryInterceptor implements Interceptor {
    public final String tag = "RetryIntercepter";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Response response = null;
        Request request = null;
        IOException error = null;
        try {
            request = chain.request();
            response = chain.proceed(request);
            // isSuccessful covers codes 200 to 299.
            if (response.isSuccessful()) {
                return response;
            }
        } catch (IOException e) {
            error = e;
        } catch (Throwable t) {
        }

        if (chain == null || request == null || request.url() == null || TextUtils.isEmpty(request.url().toString())) {
            return null;
        }

        // Matching is by substring of "/api/v6/channels", so any host or query string still counts
        // as a channels request.
        if (!request.url().toString().contains(ApiEndpoint.OLD_API_CHANNELS.getPath())) {
            if (error != null) {
                throw error;
            }
            return response;
        }

        Request.Builder retryReq = request.newBuilder();
        try {
            // The retry URL carries a fresh "ts" value, and its host comes from resolveUrl, which
            // may use the ReportHost replacement.
            retryReq = retryReq.url(HttpUrl.parse(ApiConfig.getInstance().getChannelsUrl()));
            if (response != null) {
                // Closing the failed response frees its connection before the second attempt.
                response.close();
            }
            response = chain.proceed(retryReq.build());
        } catch (IOException e) {
            // An IOException from the retry propagates, while other throwables are dropped and the
            // response already held is returned.
            throw e;
        } catch (Throwable t) {
        }
        return response;
    }
}
