/*
 * Network interceptor that adds the headers from HeaderUtils to each outgoing request. It also
 * records the response's Date header in ServerClock and returns the response without its Vary
 * header.
 */
package net.ellazo;

import android.content.Context;

import app.live.ui.ServerClock;
import app.util.HeaderUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * 默认的头信息
 */
public class HeaderInterceptor implements Interceptor {

	public Context context;

	public HeaderInterceptor(Context context){
		this.context = context;
	}

	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Request request = chain.request();
		Request.Builder builder = request.newBuilder();
		
		Map<String, String> headers = null;
		// If header lookup fails, the request goes out without the extra headers.
		try {
			headers = HeaderUtils.getHeaders(context);
		} catch (Exception e) {

		}

		if (headers != null && headers.size() > 0) {
			for (String key : headers.keySet()) {
			    // header() replaces an existing value of the same name, and the +"" turns a null
			    // value into the text "null".
			    builder.header(key, headers.get(key)+"");
			}
		}
		// 移除响应中的 Vary 头
		Response response = chain.proceed(builder.build());
		// Keeping ServerClock on server time makes timestamps built from it, such as the channels
		// "ts" value, follow the server.
		Date serverDate = response.headers().getDate("Date");
		if (serverDate != null) {
			ServerClock.getInstance().setServerTime(serverDate.getTime());
		}
		return response
				.newBuilder()
				.removeHeader("Vary")
				.build();
	}
}
