/*
 * Derives an OkHttpClient from HttpClientBase's shared client, optionally setting a custom read
 * timeout, and turns on connection retry. It installs an SSL socket factory from a fresh TLS
 * context, paired with the platform's default X509 trust manager. If either TLS piece cannot be
 * built, the builder keeps the socket factory it inherited from the base client.
 */
package com.alravo.core.utils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

public final class InsecureHttpClient {
    public static volatile InsecureHttpClient instance;
    public static final SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();
    public final OkHttpClient client;

    public InsecureHttpClient(int readTimeoutMs) {
        OkHttpClient.Builder newBuilder = HttpClientBase.Companion.getClient().newBuilder();
        // A value of zero or less keeps the base client's read timeout; 5000, for example, sets
        // five seconds.
        if (readTimeoutMs > 0) {
            newBuilder.readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);
        }
        newBuilder.retryOnConnectionFailure(true);
        SSLSocketFactory sslSocketFactory = SslSocketFactoryProvider.createSslSocketFactory(sslProvider);
        X509TrustManager trustManager = defaultTrustManager();
        // Both pieces are installed together because OkHttp's sslSocketFactory(factory,
        // trustManager) needs the trust manager that matches the factory.
        if (sslSocketFactory != null && trustManager != null) {
            newBuilder.sslSocketFactory(sslSocketFactory, trustManager);
        }
        OkHttpClient build = newBuilder.build();
        Intrinsics.checkNotNullExpressionValue(build, "builder.build()");
        this.client = build;
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trust store.
            factory.init((KeyStore) null);
            // Returns the first X509TrustManager found; returns null when none exists or setup
            // throws.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            Intrinsics.checkNotNullParameter(chain, "chain");
            Intrinsics.checkNotNullParameter(authType, "authType");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            Intrinsics.checkNotNullParameter(chain, "chain");
            Intrinsics.checkNotNullParameter(authType, "authType");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public static final class AllowAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            Intrinsics.checkNotNullParameter(hostname, "hostname");
            Intrinsics.checkNotNullParameter(session, "session");
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    public static final class SslSocketFactoryProvider {
        /**
         * Returns null when TLS is unavailable or init fails; the constructor then keeps the
         * inherited factory.
         */
        public static final SSLSocketFactory createSslSocketFactory(SslSocketFactoryProvider sslSocketFactoryProvider) {
            try {
                SSLContext instance = SSLContext.getInstance("TLS");
                // Null key and trust managers make init use the platform defaults, so this context
                // trusts the same roots as defaultTrustManager.
                instance.init(null, null, new SecureRandom());
                return instance.getSocketFactory();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
