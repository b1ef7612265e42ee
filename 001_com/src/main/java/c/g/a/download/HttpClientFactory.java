package c.g.a.download;

import g.v;

import java.util.concurrent.TimeUnit;

public class HttpClientFactory {

  public static v createClient() {
    v.b_2 builder = new v.b_2();
    builder.e(10, TimeUnit.SECONDS);
    builder.h(10, TimeUnit.SECONDS);
    return builder.c();
  }
}
