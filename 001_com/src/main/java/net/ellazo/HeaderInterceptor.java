package net.ellazo;

import android.content.Context;

import app.live.tv.util.HeaderUtil;

import g.a0;
import g.t;
import g.y;

import java.io.IOException;
import java.util.Map;

/**
 * 默认的头信息
 */
public class HeaderInterceptor implements t {

	public Context context;

	public HeaderInterceptor(Context context){
		this.context = context;
	}

	@Override
	public a0 a(t.a_2 chain) throws IOException {
		y request = chain.e();
		y.a_2 builder = request.h();
		
		Map<String, String> pathParams = null;
		try {
			pathParams = HeaderUtil.getHeaders(context);
		} catch (Exception e) {

		}

		if (pathParams != null && pathParams.size() > 0) {
			for (String key : pathParams.keySet()) {
			    builder.d(key, pathParams.get(key)+"");
			}
		}
		// 移除响应中的 Vary 头
		y request1 = builder.b();
		a0 response = chain.c(request1);
		return response
				.s()
				.o("Vary")
				.c();
	}
}
