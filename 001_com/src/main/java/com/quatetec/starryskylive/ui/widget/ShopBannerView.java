/*
 * A bottom banner for shopping channels. create makes one, adds it full width at the bottom of a
 * FrameLayout and returns it hidden. show is then called per channel and makes it visible only for
 * a PTypeShop channel.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import api.live.Channel;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

/**
 * The banner along the bottom of the player on a shopping channel (PTypeShop); hidden on every
 * other channel.
 */
public class ShopBannerView extends TextView {

    public ShopBannerView(@NonNull Context context) {
        super(context);
        setText(R.string.shop_banner_popups);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleSizeUtil.getInstance().scaleTextSize(44));
        setGravity(Gravity.CENTER);
        int padding = ScaleSizeUtil.getInstance().scaleHeight(16);
        setPadding(0, padding, 0, padding);
        // The background is translucent, so the video shows through behind the text.
        setBackgroundColor(0xCCB03A2E);
        setVisibility(GONE);
    }

    public static ShopBannerView create(FrameLayout container) {
        ShopBannerView view = new ShopBannerView(container.getContext());
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return view;
    }

    public void show(Channel.PinDao pin) {
        // A null pin hides the banner, as any other channel type does.
        setVisibility(pin != null && pin.getPType() == Channel.PType.PTypeShop ? VISIBLE : GONE);
    }
}
