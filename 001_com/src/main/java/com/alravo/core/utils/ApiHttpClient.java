/*
 * Builds one shared OkHttpClient for API calls and keeps it in a static instance that Factory
 * creates on first use. Every request passes through an interceptor that sets User-Agent, an
 * X-SW-Key header made by XOR-ing the token with fixed key bytes and Base64-encoding the result,
 * and an X-SW-ID header holding the app id. Connections bypass any proxy, resolve through
 * AlternativeDns, use HTTP/1.1 only and are not kept idle.
 */
package com.alravo.core.utils;

import android.util.Base64;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public final class ApiHttpClient {
    /**
     * Set by Factory.getInstance on its first call. Later calls return this instance and ignore
     * whatever arguments they pass.
     */
    public static volatile ApiHttpClient instance;
    public static final Factory factory = new Factory();
    public final OkHttpClient client;

    public final OkHttpClient getClient() {
        return this.client;
    }

    public ApiHttpClient(String token, String appid, String userAgent, String alternativeIp) {
        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY);
        newBuilder.retryOnConnectionFailure(true);
        newBuilder.proxy(Proxy.NO_PROXY);
        newBuilder.addInterceptor(new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                return ApiHttpClient.addHeaders(userAgent, token, appid, chain);
            }
        });
        newBuilder.proxy(Proxy.NO_PROXY);
        // Fallback address added to DNS results when none is given
        String dnsFallbackIp = alternativeIp == null ? "203.0.113.10" : alternativeIp;
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // A ConnectionPool with zero idle connections closes each connection once its call ends.
        // Reads time out after 30 seconds and connects after 20.
        newBuilder.dns(new AlternativeDns(dnsFallbackIp)).readTimeout(30, timeUnit).connectTimeout(20, timeUnit).connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES)).protocols(kotlin.collections.CollectionsKt.listOf(Protocol.HTTP_1_1));
        OkHttpClient build = newBuilder.build();
        Intrinsics.checkNotNullExpressionValue(build, "builder.build()");
        this.client = build;
    }

    public static Response addHeaders(String userAgent, String token, String appid, Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(userAgent, "$userAgent");
        Intrinsics.checkNotNullParameter(token, "$token");
        Intrinsics.checkNotNullParameter(appid, "$appid");
        Request.Builder newBuilder = chain.request().newBuilder();
        newBuilder.header("User-Agent", userAgent);
        // XOR the token with the key bytes, then Base64-encode it
        byte[] keyBytes = "KEY_PLACEHOLDER".getBytes(kotlin.text.Charsets.UTF_8);
        int keyLength = keyBytes.length;
        // The output has one byte per token char. Each char is narrowed to a byte, which drops
        // high bits, and XORed with the key byte at index i mod key length; with a 4-byte key, for
        // example, index 5 uses key byte 1.
        byte[] encryptedBytes = new byte[token.length()];
        for (int i = 0; i < token.length(); i++) {
            encryptedBytes[i] = (byte) ((byte) token.charAt(i) ^ keyBytes[i % keyLength]);
        }
        // NO_WRAP keeps the encoded value free of line breaks, which OkHttp does not allow in a
        // header value.
        String encodedKey = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        newBuilder.header("X-SW-Key", encodedKey);
        newBuilder.header("X-SW-ID", appid);
        Request build = newBuilder.build();
        try {
            return chain.proceed(build);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    public static final class Factory {
        /**
         * token, appid and userAgent must be non-null. alternativeIp may be null, and then the
         * constructor's fixed fallback address is used.
         */
        public final ApiHttpClient getInstance(String token, String appid, String userAgent, String alternativeIp) {
            Intrinsics.checkNotNullParameter(token, "token");
            Intrinsics.checkNotNullParameter(appid, "appid");
            Intrinsics.checkNotNullParameter(userAgent, "userAgent");
            if (ApiHttpClient.instance == null) {
                ApiHttpClient.instance = new ApiHttpClient(token, appid, userAgent, alternativeIp);
            }
            ApiHttpClient apiHttpClient = ApiHttpClient.instance;
            Intrinsics.checkNotNull(apiHttpClient);
            return apiHttpClient;
        }
    }
}
