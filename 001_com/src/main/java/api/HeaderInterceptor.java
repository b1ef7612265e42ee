/*
 * Adds app-wide headers from HeaderUtils to every request, using the alternate set when the
 * constructor flag is true. It then passes the server's Date response header to ServerClock. The
 * response handed back up the chain has its Vary header removed.
 */
package api;

import android.content.Context;

import app.live.ui.ServerClock;
import app.util.HeaderUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

  public Context context;
  public boolean useAlternateHeaders = false;

  public HeaderInterceptor(Context context) {
    this.context = context;
  }

  public HeaderInterceptor(Context context, boolean useAlternateHeaders) {
    this.context = context;
    this.useAlternateHeaders = useAlternateHeaders;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Request.Builder builder = request.newBuilder();
    Map<String, String> headers = null;
    try {
      if (useAlternateHeaders) {
        headers = HeaderUtils.getAlternateHeaders(context);
      } else {
        headers = HeaderUtils.getHeaders(context);
      }
    } catch (Exception e) {
    }

    // If building the headers threw, the exception was dropped and the request goes out without
    // them.
    if (headers != null && headers.size() > 0) {
      Set<String> keys = headers.keySet();
      for (String headerKey : keys) {
        // header replaces any value the request already had under that name; a null value is sent
        // as the text null because of the string concatenation.
        builder.header(headerKey, headers.get(headerKey) + "");
      }
    }

    Response originalResponse = chain.proceed(builder.build());
    // Only a response with a parsable Date header updates the server time.
    Date serverDate = originalResponse.headers().getDate("Date");
    if (serverDate != null) {
      ServerClock.getInstance().setServerTime(serverDate.getTime());
    }
    return originalResponse.newBuilder()
        .removeHeader("Vary")
        .build();
  }
}
