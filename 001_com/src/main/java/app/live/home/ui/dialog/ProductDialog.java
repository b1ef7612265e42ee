/*
 * Runs three things once initViews is reached: the optional countdown from BasePopup, a background
 * fetch of the pay url that is then drawn as a QR image on the main thread, and a membership poll
 * that reposts itself every POLL_MS. Both async results check isAdded before touching the dialog,
 * because they can arrive after it is gone. onRelease stops the countdown and the poll, unbinds
 * the product view and broadcasts that the dialog is hidden.
 */
package app.live.home.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import api.ApiManager;

import com.audiovisual.live.R;
import com.google.gson.Gson;
import com.norrovex.base.user.entity.QrCodeDataEntity;
import com.quatetec.starryskylive.ui.widget.KKProductView;

import app.account.CacheConfig;
import app.common.core.ad.AdTokenStore;
import app.http.client.core.HttpManager;
import app.image.ImageLoader;
import app.live.databinding.PopupBinding;
import app.live.home.ui.popup.BasePopup;
import app.live.ui.AppRuntime;
import c.g.a.fragment.DialogCache;
import okhttp3.Response;

/**
 * The purchase dialog over the player: the member shop (its page image and the member products from
 * the server) with the pay QR code.
 * With a countdown (15 after a trial ends) it closes itself when the countdown reaches 0; with -1
 * it stays until BACK. While it is up it asks the server every few seconds whether the user is now
 * a member; once the server says so, the home screen is told ("ACTION_Success") and it closes.
 */
public class ProductDialog extends BasePopup {
    /**
     * The interval between membership checks. The first check also waits this long after
     * initViews.
     */
    private static final long POLL_MS = 3000;
    /**
     * Chains itself rather than repeating on a timer. The next check is posted only from the
     * previous loadConfig answer, and only when that answer is not a member, so at most one check
     * is queued at a time from this chain.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            CacheConfig.getInstance().loadConfig(new CacheConfig.LoadListener() {
                @Override
                public void onLoaded() {
                    // loadConfig can answer after the dialog has closed. Returning here also ends
                    // the chain, because nothing is reposted.
                    if (!isAdded()) {
                        return;
                    }
                    if (CacheConfig.getInstance().isVip()) {
                        context.sendBroadcast(new Intent("ACTION_Success").setPackage(context.getPackageName()));
                        dismissAllowingStateLoss();
                    } else {
                        AppRuntime.getInstance().postDelayed(poll, POLL_MS);
                    }
                }
            });
        }
    };

    /**
     * A countdown above 0 starts the self-closing countdown. 0 or a negative value such as -1
     * leaves the dialog open until it is dismissed.
     */
    public static void show(int countdown, FragmentManager manager, String tag) {
        ProductDialog dialog = new ProductDialog();
        Bundle args = new Bundle();
        args.putInt("countdown", countdown);
        dialog.setArguments(args);
        DialogCache.show(dialog, manager, tag);
    }

    /**
     * Full screen in both directions. BasePopup.onStart passes non-positive sizes such as
     * MATCH_PARENT to the window unscaled.
     */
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
        // A missing key reads as -1, the stay-open mode.
        int countdown = requireArguments().getInt("countdown", -1);
        if (countdown > 0) {
            countDown(countdown);
        }
        productView().bind(getChildFragmentManager(), AdTokenStore.getInstance().getLocalToken());
        productView().requestContentFocus();
        // The pay url request blocks, so it runs off the main thread. The url is posted back
        // because views may only be touched on the main thread.
        AppRuntime.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                final String payUrl = loadPayUrl();
                AppRuntime.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            ImageLoader.loadQrImage(binding.image, payUrl, 240, 1);
                        }
                    }
                });
            }
        });
        // The first membership check is delayed, not immediate.
        AppRuntime.getInstance().postDelayed(poll, POLL_MS);
    }

    private KKProductView productView() {
        return binding.getRoot().findViewById(R.id.product_view);
    }

    /**
     * Called once a second with the remaining value, down to 0 inclusive. Example: show(15, ...)
     * ticks 15, 14, ... 0 and dismisses on the 0 tick, about 15 seconds after it starts.
     */
    @Override
    public void onTick(int seconds) {
        setMessage(getString(R.string.product_countdown_popups, seconds));
        if (seconds == 0) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * A failure or a missing data block yields an empty string, and that is what reaches the QR
     * loader. try-with-resources closes the response in every case.
     */
    private static String loadPayUrl() {
        try (Response response = HttpManager.getInstance().execute(ApiManager.getInstance().payUrlRequest("", "ProductDialog", "dialog_product"))) {
            QrCodeDataEntity entity = new Gson().fromJson(response.body().string(), QrCodeDataEntity.class);
            return entity == null || entity.getData() == null ? "" : entity.getData().getUrl();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * super removes the countdown tick. Removing the poll stops any queued check, but a loadConfig
     * already in flight can still answer; the isAdded check in the poll covers that.
     */
    @Override
    public void onRelease() {
        super.onRelease();
        AppRuntime.getInstance().removeCallbacks(poll);
        productView().bind(null, null);
        context.sendBroadcast(new Intent("ACTION_REFRESH_DIALOGHIDE").setPackage(context.getPackageName()));
    }
}
