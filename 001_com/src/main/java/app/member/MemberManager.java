/*
 * Holds the latest member page: refresh fetches it on a new thread, and getMemberPage reads it,
 * returning null until a fetch has succeeded.
 */
package app.member;

import api.ApiManager;
import api.market.Product;

import net.ellazo.ProtoCodec;
import app.http.client.core.HttpManager;

import okhttp3.Response;

/**
 * The member page images from the server, fetched again on each refresh.
 */
public class MemberManager {
    private static final MemberManager instance = new MemberManager();
    /**
     * Volatile, so a page written by the worker thread is seen by readers on other threads.
     */
    private volatile Product.MemberPage memberPage;

    public static MemberManager getInstance() {
        return instance;
    }

    public Product.MemberPage getMemberPage() {
        return memberPage;
    }

    public void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = HttpManager.getInstance().execute(ApiManager.getInstance().ppageRequest())) {
                    Product.MemberPage page = ProtoCodec.parseResponse(Product.MemberPage.class, response.body().bytes());
                    // A failed request or a null parse leaves the previous page in place;
                    // refreshes running in parallel overwrite each other in the order they finish.
                    if (page != null) {
                        memberPage = page;
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }
}
