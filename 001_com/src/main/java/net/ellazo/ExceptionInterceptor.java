package net.ellazo;

import g.a0;
import g.t;
import g.y;

import java.io.IOException;

public class ExceptionInterceptor implements t {
    @Override
    public a0 a(t.a_2 chain) throws IOException {
        y request = chain.e();
        try {
            a0 ret = chain.c(request);
            return ret;
        } catch (Throwable t) {
            throw new IOException(t);
        }
    }
}
