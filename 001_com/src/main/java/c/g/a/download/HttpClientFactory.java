/*
 * Builds a fresh OkHttp client on each call, with 10-second connect and read timeouts, for
 * Downloader.
 */
package c.g.a.download;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientFactory {

  public static OkHttpClient createClient() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.connectTimeout(10, TimeUnit.SECONDS);
    builder.readTimeout(10, TimeUnit.SECONDS);
    return builder.build();
  }
}
