/*
 * Shows an image over a horizontal list of member products loaded from the server, and opens
 * ProductDialog when a card is clicked. The field call holds the one load in flight: bind cancels
 * the previous one before starting anew, and the result is applied on the main thread only if its
 * call is still the current one, so a rebind or onPageHidden drops stale answers. Card focus goes
 * to ProductPresenter, and moves past the list's edge to the listener set by setOverStep.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import api.ApiManager;
import api.market.Product;

import com.audiovisual.live.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.protobuf.util.JsonFormat;
import com.norrovex.base.widget.PopAdView;

import app.http.client.core.HttpManager;
import app.image.ImageLoader;
import app.leanback.listener.ItemClickListener;
import app.leanback.listener.ItemFocusListener;
import app.leanback.listener.KeyNavigationListener;
import app.live.home.ui.dialog.ProductDialog;
import app.live.presenter.ProductPresenter;
import app.live.ui.AppRuntime;
import app.util.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The member shop of the channel panel's product group: the page image (a splash ad's image or
 * the member page's) over the member products' price cards loaded from the server; a card opens
 * the purchase dialog on the panel's fragment manager.
 */
public class KKProductView extends FrameLayout {
    public final ImageView imageView;
    public final HorizontalGridView productList;
    public final ProductPresenter presenter = new ProductPresenter();
    public FragmentManager fragmentManager;
    private Call call;

    public KKProductView(Context context) {
        this(context, null);
    }

    public KKProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_product, this, true);
        imageView = findViewById(R.id.product_img);
        productList = findViewById(R.id.product_list);
        productList.setAdapter(presenter);
        presenter.setOnItemViewFocusedListener(new ItemFocusListener() {
            @Override
            public void onItemFocused(View itemView, Presenter.ViewHolder viewHolder, Object item, int position, boolean hasFocus) {
                presenter.focusProductAt(hasFocus, hasFocus, position);
            }
        });
        // a card opens the purchase dialog (products and pay code) over the panel
        presenter.setOnItemViewClickedListener(new ItemClickListener() {
            @Override
            public void onItemClicked(View itemView, int position, Presenter.ViewHolder viewHolder, Object item) {
                // Without a manager a click does nothing.
                if (fragmentManager != null) {
                    // Tagged with PopAdView.PRODUCT_TAG, the tag PopAdView treats as an overlay
                    // over its ad.
                    ProductDialog.show(-1, fragmentManager, PopAdView.PRODUCT_TAG);
                }
            }
        });
    }

    public void setOverStep(KeyNavigationListener listener) {
        presenter.setOverStepListener(listener);
    }

    /**
     * Shows the image and loads the products; a null manager takes the shop off the panel.
     */
    public void bind(FragmentManager fragmentManager, String image) {
        this.fragmentManager = fragmentManager;
        // Any earlier load is cancelled first, also when the view is about to be removed.
        onPageHidden();
        if (fragmentManager == null) {
            ViewUtils.removeView(this);
            return;
        }
        ImageLoader.loadUrl(getContext(), image, imageView);
        // Stored before enqueue so the post below can compare it with the call that answered.
        call = HttpManager.getInstance().getClient().newCall(ApiManager.getInstance().productRequest());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call c, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call c, @NonNull Response response) throws IOException {
                List<Product.MemberProduct> products = new ArrayList<>();
                try (Response r = response) {
                    // Expects an object with a "data" array; each element is merged into a
                    // MemberProduct, with fields the message lacks ignored.
                    for (JsonElement element : JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonArray("data")) {
                        Product.MemberProduct.Builder builder = Product.MemberProduct.newBuilder();
                        JsonFormat.parser().ignoringUnknownFields().merge(element.toString(), builder);
                        products.add(builder.build());
                    }
                } catch (Exception e) {
                    return;
                }
                // OkHttp answers off the main thread, so the list is filled through the main
                // handler.
                AppRuntime.getInstance().getHandler().post(() -> {
                    // After a rebind call is the new request, after onPageHidden it is null; in
                    // both cases c differs and the old products are dropped.
                    if (call == c) {
                        presenter.setItems(products);
                    }
                });
            }
        });
    }

    public boolean isAtLeftEdge() {
        // True with the list focused and on the first card, or on none (position -1).
        return productList.hasFocus() && productList.getSelectedPosition() <= 0;
    }

    public void requestContentFocus() {
        productList.requestFocus();
    }

    /**
     * Drops the load still on its way, so a hidden shop is not filled.
     */
    public void onPageHidden() {
        if (call != null) {
            // A cancelled call reaches onFailure, which does nothing, so no products arrive.
            call.cancel();
            call = null;
        }
    }
}
