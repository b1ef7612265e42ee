/*
 * Sets the cache policy of each outgoing request from its String tag and from connectivity. Two
 * cases use the cache only: the tag's stream is disabled in ApiManager, or the device is offline.
 * Otherwise a request with no Cache-control header gets max-age 0.
 */
package api;

import android.content.Context;

import app.live.ui.NetworkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {
  public final Context context;

  public CacheInterceptor(Context context) {
    this.context = context;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request originalRequest = chain.request();
    String tag = "";
    // A missing or non-String tag leaves tag empty, so the lookup reads the key status_ with no
    // suffix.
    if (originalRequest.tag() instanceof String) {
      tag = (String) originalRequest.tag();
    }
    if (ApiManager.getInstance().isStreamDisabled(tag)) {
      // 这个流不可用
      originalRequest = originalRequest.newBuilder()
          .cacheControl(CacheControl.FORCE_CACHE)
          .build();
    } else if (!NetworkUtils.isNetworkConnected(context)) {
      // In both cache-only branches OkHttp answers from the cache alone and returns a 504 response
      // when nothing is cached.
      originalRequest = originalRequest.newBuilder()
          .cacheControl(CacheControl.FORCE_CACHE)
          .build();
    } else if (originalRequest.header("Cache-control") == null) {
      originalRequest = originalRequest.newBuilder()
          .header("Cache-control", "public, max-age=" + 0)
          .build();
    }
    return chain.proceed(originalRequest);
  }
}
