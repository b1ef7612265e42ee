package com.alravo.core.utils;

import okhttp3.OkHttpClient;

/**
 * The engine's shared OkHttp client; InsecureHttpClient builds its own from it.
 */
public final class HttpClientBase {
    public static final Companion Companion = new Companion();
    private static final OkHttpClient client = new OkHttpClient();

    public static final class Companion {
        public final OkHttpClient getClient() {
            return client;
        }
    }
}
