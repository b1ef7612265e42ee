package app.live.home.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.Presenter;

import api.ApiManager;
import api.market.Product;

import com.audiovisual.live.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrovex.base.user.entity.QrCodeDataEntity;

import java.util.ArrayList;
import java.util.List;

import app.account.CacheConfig;
import app.http.client.core.HttpManager;
import app.image.ImageLoader;
import app.live.databinding.PopupBinding;
import app.live.home.ui.popup.BasePopup;
import app.live.presenter.ProductPresenter;
import app.live.ui.AppRuntime;
import c.g.a.fragment.DialogCache;
import okhttp3.Response;

/**
 * The purchase dialog over the player: the member products from the server and the pay QR code.
 * With a countdown (15 after a trial ends) it closes itself when the countdown reaches 0; with -1
 * it stays until BACK. While it is up it asks the server every few seconds whether the user is now
 * a member; once the server says so, the home screen is told ("ACTION_Success") and it closes.
 */
public class ProductDialog extends BasePopup {
    private static final long POLL_MS = 3000;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            CacheConfig.getInstance().loadConfig(new CacheConfig.LoadListener() {
                @Override
                public void onLoaded() {
                    if (!isAdded()) {
                        return;
                    }
                    if (CacheConfig.getInstance().isVip()) {
                        context.sendBroadcast(new Intent("ACTION_Success").setPackage(context.getPackageName()));
                        dismissAllowingStateLoss();
                    } else {
                        binding.getRoot().postDelayed(poll, POLL_MS);
                    }
                }
            });
        }
    };

    public static void show(int countdown, FragmentManager manager, String tag) {
        ProductDialog dialog = new ProductDialog();
        Bundle args = new Bundle();
        args.putInt("countdown", countdown);
        dialog.setArguments(args);
        DialogCache.show(dialog, manager, tag);
    }

    public ProductDialog() {
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public PopupBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return PopupBinding.inflate(inflater, R.layout.dialog_product, container);
    }

    @Override
    public void initViews() {
        int countdown = requireArguments().getInt("countdown", -1);
        if (countdown > 0) {
            countDown(countdown);
        }
        AppRuntime.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<Product.MemberProduct> products = loadProducts();
                final String payUrl = loadPayUrl();
                AppRuntime.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            showProducts(products, payUrl);
                        }
                    }
                });
            }
        });
        binding.getRoot().postDelayed(poll, POLL_MS);
    }

    @Override
    public void onTick(int seconds) {
        setMessage(getString(R.string.product_countdown_popups, seconds));
        if (seconds == 0) {
            dismissAllowingStateLoss();
        }
    }

    private void showProducts(List<Product.MemberProduct> products, String payUrl) {
        LinearLayout list = binding.getRoot().findViewById(R.id.product_list);
        ProductPresenter.ProductItemPresenter presenter = new ProductPresenter.ProductItemPresenter();
        for (Product.MemberProduct product : products) {
            Presenter.ViewHolder holder = presenter.onCreateViewHolder(list);
            presenter.onBindViewHolder(holder, product);
            list.addView(holder.view);
        }
        ImageLoader.loadQrImage(binding.image, payUrl, 240, 1);
    }

    /** The products answer is JSON: {"data":[{"name","price","dPrice","priceDesc","footMark"}]}. */
    private static List<Product.MemberProduct> loadProducts() {
        List<Product.MemberProduct> products = new ArrayList<>();
        try (Response response = HttpManager.getInstance().execute(ApiManager.getInstance().productRequest())) {
            JsonObject json = new Gson().fromJson(response.body().string(), JsonObject.class);
            for (JsonElement element : json.getAsJsonArray("data")) {
                JsonObject o = element.getAsJsonObject();
                products.add(Product.MemberProduct.newBuilder()
                        .setName(text(o, "name"))
                        .setPrice(o.has("price") ? o.get("price").getAsInt() : 0)
                        .setDPrice(o.has("dPrice") ? o.get("dPrice").getAsInt() : 0)
                        .setPriceDesc(text(o, "priceDesc"))
                        .setFootMark(text(o, "footMark"))
                        .build());
            }
        } catch (Exception ignored) {
        }
        return products;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    private static String loadPayUrl() {
        try (Response response = HttpManager.getInstance().execute(ApiManager.getInstance().payUrlRequest("", "ProductDialog", "dialog_product"))) {
            QrCodeDataEntity entity = new Gson().fromJson(response.body().string(), QrCodeDataEntity.class);
            return entity == null || entity.getData() == null ? "" : entity.getData().getUrl();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        binding.getRoot().removeCallbacks(poll);
    }
}
