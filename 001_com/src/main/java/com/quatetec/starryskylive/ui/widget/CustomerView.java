/*
 * Builds a customer-service page once, in its constructor, from AppConfig: a QR code encoding the
 * customerService value and the e-mail text. create hosts it full-size in a container and shows
 * that container.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.util.AppConfig;
import app.util.QrCodeUtil;

/**
 * The menu's customer-service page: the QR code and e-mail address from the server's config.
 */
public class CustomerView extends FrameLayout {
    public final ImageView qrView;
    public final TextView emailView;

    public CustomerView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_customer, this, true);
        qrView = findViewById(R.id.customer_qr);
        emailView = findViewById(R.id.customer_email);
        AppConfig config = AppConfig.getInstance();
        // An empty customerService leaves the QR image as the layout gives it; nothing reloads it
        // later, so a changed config shows only on a new page.
        if (!TextUtils.isEmpty(config.customerService)) {
            // 260 design pixels tall, scaled by height: 173 on a 720-pixel-high screen.
            QrCodeUtil.loadQrCode(qrView, config.customerService, ScaleSizeUtil.getInstance().scaleHeight(260), 0);
        }
        emailView.setText(config.email);
    }

    /** Adds the page to the container, which it fills, and shows the container. */
    public static CustomerView create(ViewGroup container) {
        CustomerView view = new CustomerView(container.getContext());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(VISIBLE);
        return view;
    }
}
