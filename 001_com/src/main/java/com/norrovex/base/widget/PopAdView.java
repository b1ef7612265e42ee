package com.norrovex.base.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import api.live.Advertisement;
import app.image.ImageLoader;
import app.live.ui.AppRuntime;
import app.util.ViewUtils;

import com.norrovex.uicompat.scale.ScaleSizeUtil;

/**
 * The pop ad over the player: the ad's image at its position and size, for its duration. It is
 * held back while a dialog is up and its time stands still while playback is paused.
 */
public class PopAdView extends FrameLayout implements Runnable {
    public static final String TAG = PopAdView.class.getSimpleName();
    /** Tag of the product dialog, which counts as an overlay over the ad. */
    public static final String PRODUCT_TAG = "PopAdView_product";

    public final ImageView image;
    public Advertisement.Ad ad;
    public Runnable onShown;
    public Runnable onDismissed;
    public boolean showDialog;
    public boolean paused;
    /** Milliseconds the ad still has on screen. */
    public long remaining;
    public long shownAt;

    public PopAdView(@NonNull Context context) {
        super(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(image, new LayoutParams(0, 0));
        setVisibility(GONE);
    }

    public void show(Advertisement.Ad ad, Runnable onShown, Runnable onDismissed) {
        if (ad == null) return;
        AppRuntime.getInstance().getHandler().removeCallbacks(this);
        this.ad = ad;
        this.onShown = onShown;
        this.onDismissed = onDismissed;
        remaining = ad.getDuration() * 1000L;
        shownAt = 0;
        LayoutParams lp = (LayoutParams) image.getLayoutParams();
        lp.width = ScaleSizeUtil.getInstance().scaleWidth(ad.getWide());
        lp.height = ScaleSizeUtil.getInstance().scaleHeight(ad.getHigh());
        Advertisement.PosType pos = ad.getPos().getPos();
        int margin = pos == Advertisement.PosType.Center ? 0 : ScaleSizeUtil.getInstance().scaleHeight(50);
        lp.gravity = pos == Advertisement.PosType.Center ? Gravity.CENTER
                : pos == Advertisement.PosType.UpRight ? Gravity.TOP | Gravity.RIGHT : Gravity.BOTTOM | Gravity.RIGHT;
        lp.setMargins(0, margin, margin, margin);
        image.setLayoutParams(lp);
        ImageLoader.load(getContext(), ad.getUrl(), image, null);
        refresh();
        if (onShown != null) onShown.run();
    }

    /** The ad is on screen. */
    public boolean isExpanded() {
        return ad != null && getVisibility() == VISIBLE;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        refresh();
    }

    /** Shows the ad and runs its time unless a dialog is up or playback is paused. */
    public void refresh() {
        if (ad == null) return;
        if (isExpanded() && shownAt > 0) {
            remaining -= System.currentTimeMillis() - shownAt;
        }
        AppRuntime.getInstance().getHandler().removeCallbacks(this);
        shownAt = 0;
        boolean hold = showDialog || paused;
        setVisibility(hold ? GONE : VISIBLE);
        if (!hold) {
            shownAt = System.currentTimeMillis();
            AppRuntime.getInstance().getHandler().postDelayed(this, Math.max(remaining, 0));
        }
    }

    /** The ad's time is up. */
    @Override
    public void run() {
        ad = null;
        setVisibility(GONE);
        if (onDismissed != null) onDismissed.run();
    }

    public void release() {
        AppRuntime.getInstance().getHandler().removeCallbacks(this);
        ad = null;
        ViewUtils.removeView(this);
    }
}
