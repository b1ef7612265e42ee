/*
 * A single process-wide holder of the OkHttp client. enqueue and execute read the client at call
 * time, so setClient affects every later call but no call already made. Until setClient runs, a
 * default client serves.
 */
package app.http.client.core;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the app's shared OkHttp client (set by net.ellazo.HttpClient.initClient).
 */
public class HttpManager {
    private static final HttpManager INSTANCE = new HttpManager();
    private OkHttpClient client = new OkHttpClient();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void enqueue(Request request, Callback callback) {
        client.newCall(request).enqueue(callback);
    }

    /**
     * Blocks the calling thread until the response arrives, so it must not run on the main thread.
     */
    public Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }
}
