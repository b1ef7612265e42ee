package net.ellazo;

import android.text.TextUtils;

import com.quatetec.tvsdk.plugin.PluginManager;

import g.a0;
import g.s;
import g.t;
import g.y;

public class FilterInterceptor implements t {
    public final String tag = "FilterIntercepter";

    @Override
    public a0 a(t.a_2 chain)  {
        try {
            y request = chain.e();
            if (request.i() != null) {
                String url = PluginManager.interceptorUrl(request.i().toString());
                if (!TextUtils.isEmpty(url)) {
                    y newRequest = request.h().k(s.p(url)).b();
                    return chain.c(newRequest);
                } else {
                    return chain.c(request);
                }
            } else {
                return chain.c(request);
            }
        } catch (Throwable t) {
            return null;
        }

    }
}
