/*
 * Lets PluginManager substitute the URL of each request before it proceeds: a non-empty result
 * replaces the URL, while an empty one leaves the request as it is. Runtime exceptions from the
 * lookup, the URL parsing or the rest of the chain are rethrown wrapped in IOException.
 */
package api;

import android.text.TextUtils;

import com.quatetec.tvsdk.plugin.PluginManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class FilterInterceptor implements Interceptor {
  public final String TAG = "FilterIntercepter";

  @Override
  public Response intercept(Chain chain) throws IOException {
    try {
      Request request = chain.request();
      if (request.url() != null) {
        String interceptorUrl = PluginManager.interceptorUrl(request.url().toString());
        if (!TextUtils.isEmpty(interceptorUrl)) {
          Request newRequest = request.newBuilder()
              .url(HttpUrl.parse(interceptorUrl)).build();
          return chain.proceed(newRequest);
        }
      }
      return chain.proceed(request);
    } catch (RuntimeException throwable) {
      // a failed request reaches its caller's onFailure as the IOException it is
      throw new IOException(throwable);
    }
  }
}
