/*
 * Supplies TLS parts for OkHttp clients: a hostname verifier that asks HttpsURLConnection's
 * default verifier, and a socket factory from an SSLContext whose trust manager sends server
 * checks to the platform default X509TrustManager. defaultTrustManager looks that default up.
 * FileUtils.downloadFile pairs the factory with it.
 */
package app.util;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {

    /**
     * The default verifier is looked up on each verify call.
     */
    public static HostnameVerifier hostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * Checked setup exceptions are rethrown unchecked, so the call can sit in a builder chain; in
     * downloadFile they end in its catch and a null result.
     */
    public static SSLSocketFactory sslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a one-element array; the default manager is looked up again on every server check.
     */
    public static TrustManager[] trustManagers() {
        return new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {

            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Delegate server validation to the platform's default trust store
                X509TrustManager trustManager = defaultTrustManager();
                // Without a platform trust manager the chain is rejected rather than passed.
                if (trustManager == null) {
                    throw new CertificateException("No default trust manager");
                }
                trustManager.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
    }

    /**
     * Initialising with a null KeyStore loads the system's default CA certificates. It returns
     * null after printing the stack trace when lookup fails or the platform yields anything other
     * than exactly one X509TrustManager, so callers must handle null.
     */
    public static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory;
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
