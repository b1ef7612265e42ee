package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import api.live.Channel;
import app.account.CacheConfig;
import app.image.ImageLoader;
import app.util.AppConfig;

/**
 * Covers the player on a VIP channel for a viewer who isn't a member: the server's VIP background
 * under the channel's name, the member rights and a QR code. Shrunk, it leaves the player visible
 * while a trial runs; deferred, it waits until the dialog over it closes.
 */
public class VipBackgroundView extends LoginBackgroundView {
    public final ImageView background;
    public boolean deferred;

    public VipBackgroundView(@NonNull Context context) {
        super(context);
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(background, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show(Channel.PinDao pin, long shiftTime) {
        deferred = false;
        setScaleX(1f);
        setScaleY(1f);
        String url = AppConfig.getInstance().vipBackground;
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.load(getContext(), url, background, null);
        }
        super.show(pin, shiftTime);
        tipView.setText(AppConfig.getInstance().vipRights);
        tipView.setVisibility(TextUtils.isEmpty(AppConfig.getInstance().vipRights) ? GONE : VISIBLE);
    }

    /** Shown small in the lower right corner, the player visible around it. */
    public void shrink(Channel.PinDao pin, long shiftTime) {
        show(pin, shiftTime);
        setPivotX(getWidth());
        setPivotY(getHeight());
        setScaleX(0.3f);
        setScaleY(0.3f);
    }

    /** Shown once the dialog over it closes (refresh), as a hidden one is. */
    public void showDeferred(Channel.PinDao pin, long shiftTime) {
        this.channel = pin;
        this.shiftTime = shiftTime;
        deferred = true;
    }

    @Override
    public void retry() {
        tipView.setVisibility(GONE);
        CacheConfig.getInstance().showLogin(this, "", "VipBackground", "dialog_vip_channel");
    }

    @Override
    public void refresh() {
        if (deferred || !isShowing()) {
            show(channel, shiftTime);
        } else {
            super.refresh();
        }
    }

    public Channel.PinDao getChannel() {
        return channel;
    }

    public long getShiftTime() {
        return shiftTime;
    }
}
