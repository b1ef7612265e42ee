package net.ellazo;

import android.text.TextUtils;

import app.http.client.core.HttpManager;
import app.AppConstants;

import g.a0;
import g.v;
import g.y;

public class ByteFetcher {

    public static byte[] fetchBytes (String url, long mStartMilli, long mEndMilli, String tag) {
        if (TextUtils.isEmpty(url)) return null;
        String replacedUrl = ReportHost.getInstance().replaceHost(url);
        try {
            y.a_2 builder = new y.a_2();
            builder.j(replacedUrl);
            builder.c();
            y request = builder.b();

            a0 response;
            //超时的情况，使用新的client
            if (mEndMilli > 0 && mStartMilli > 0) {
                v client = HttpClient.buildClient(AppConstants.context, mStartMilli, mEndMilli);
                response = client.a(request).S();
            } else {
                response = HttpManager.getInstance().execute(request);
            }
            return response.a().b();
        } catch (Exception e) {

        }
        return null;
    }
}
