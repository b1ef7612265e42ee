/*
 * Turns any throwable from the rest of the chain, unchecked ones included, into an IOException, so
 * callers see every failure in one form.
 */
package net.ellazo;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class ExceptionInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        try {
            Response ret = chain.proceed(request);
            return ret;
        } catch (Throwable t) {
            throw new IOException(t);
        }
    }
}
