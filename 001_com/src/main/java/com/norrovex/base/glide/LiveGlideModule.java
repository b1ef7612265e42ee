package com.norrovex.base.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import c.b.a.d_2;
import c.b.a.p.p.a0.k;
import c.b.a.p.p.b0.f_2;
import c.b.a.p.p.b0.g_2;
import c.b.a.p.p.b0.i_2;
import c.b.a.r.a_2;

import app.live.core.image.GroupTypeChecks;
import app.http.client.core.HttpManager;
import app.live.core.image.ImageLoader;
import app.live.core.image.PictureLoader;

import java.io.InputStream;

/**
 *    desc   : 用于自定义图片加载
 */
public final class LiveGlideModule extends a_2 {

    /**
     * Initializes the three image helpers before the builder is set up, and sizes the builder from
     * a calculator built for this context.
     */
    @Override
    public void a(Context context, d_2 builder) {

        PictureLoader.init();

        ImageLoader.init();
        GroupTypeChecks.init();
        // The calculator reads two values: d() goes to g_2 and b() goes to k.
        i_2 calculator = new i_2.a_2(context)
                .b(1)
                .a();
        builder.d(new g_2(calculator.d()));
        builder.b(new k(calculator.b()));
        // The limit is 50 * 1024 * 1024 = 52,428,800 bytes, under the app's cache directory.
        builder.c(new f_2(context, context.getCacheDir().getAbsolutePath(), 50 * 1024 * 1024));
    }

    @Override
    public void b(@NonNull Context context, @NonNull c.b.a.c_2 glide, @NonNull c.b.a.i_2 registry) {
        registry.r(c.b.a.p.q.g_2.class, InputStream.class, new c.b.a.o.a.c_2.a_2(HttpManager.getInstance().getClient()));
    }

    @Override
    public boolean c() {
        return false;
    }
}
