/*
 * Configures the app's Glide instance, sizing the memory caches from the device and sending every
 * image URL fetch through the app's shared HTTP client.
 */
package com.norrovex.base.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import app.http.client.core.HttpManager;

import java.io.InputStream;

/**
 *    desc   : 用于自定义图片加载
 */
@GlideModule(glideName = "GlideLoader")
public final class LiveGlideModule extends AppGlideModule {

    /**
     * Sizes the builder from a calculator built for this context.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The calculator reads two values: the memory cache size and the bitmap pool size.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .setMemoryCacheScreens(1)
                .build();
        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));
        builder.setBitmapPool(new LruBitmapPool(calculator.getBitmapPoolSize()));
        // The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and lives under the
        // app's private cache directory.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, context.getCacheDir().getAbsolutePath(), 50 * 1024 * 1024));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Using replace rather than append drops Glide's default URL loader, so image requests
        // share the client's connection pool and settings.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(HttpManager.getInstance().getClient()));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Manifest parsing is off, so only modules registered through this annotated class take
        // effect.
        return false;
    }
}
