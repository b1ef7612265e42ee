package net.ellazo;

import android.text.TextUtils;

import g.a0;
import g.s;
import g.t;
import g.y;

/**
 * 对channel接口的特殊处理，接口请求错误时使用自定义的url重新请求
 */
public class RetryInterceptor implements t {
    public final String tag = "RetryIntercepter";

    @Override
    public a0 a(t.a_2 chain)  {

        a0 response = null;
        y request = null;
        try {
            request = chain.e();
            response = chain.c(request);
            response.n();
            return response;
        } catch (Throwable t) {
        }

        if (chain == null || request == null || request.i() == null || TextUtils.isEmpty(request.i().toString())) {
            return null;
        }

        if (!request.i().toString().contains(ApiEndpoint.OLD_API_CHANNELS.getPath())) {
            return null;
        }

        y.a_2 retryReq = request.h();
        try {
            retryReq = retryReq.k(s.p(ApiConfig.getInstance().getChannelsUrl()));
            response = chain.c(retryReq.b());
        } catch (Throwable t) {
        }
        return response;
    }
}
