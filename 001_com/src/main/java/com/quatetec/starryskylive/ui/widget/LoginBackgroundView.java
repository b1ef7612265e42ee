/*
 * Covers the player with a sign-in QR code for a channel. show stores the channel and time shift,
 * fills in the name and calls retry, which asks CacheConfig.showLogin for a code with this view as
 * the LoginCallback. The results come back through the callback methods: the code is drawn, or a
 * failure image and tip are shown, or the success image appears along with a replay broadcast.
 * hide and remove end the request through dismissLogin. Subclasses override retry to change the
 * report tags and reuse the rest.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.audiovisual.live.R;
import com.norrovex.base.user.entity.QrCodeDataEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import api.live.Channel;
import app.account.CacheConfig;
import app.config.login.LoginCallback;
import app.util.QrCodeUtil;

/**
 * Covers the player on a channel that needs sign-in: the channel's name and a sign-in QR code.
 * Once the user has signed in it asks the home screen to play again ("ACTION_TriggerRePlay").
 */
public class LoginBackgroundView extends FrameLayout implements LoginCallback {
    public ImageView qrView;
    public TextView nameView;
    public TextView tipView;
    /**
     * Kept after show so that a subclass can show the same channel again later, as
     * VipBackgroundView.refresh does.
     */
    public Channel.PinDao channel;
    public long shiftTime;

    public LoginBackgroundView(@NonNull Context context) {
        this(context, null);
    }

    public LoginBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_login_background, this, true);
        // Scales the inflated children before the views are looked up.
        ScaleSizeUtil.getInstance().scaleView(this);
        qrView = findViewById(R.id.loginbg_qr);
        nameView = findViewById(R.id.loginbg_name);
        tipView = findViewById(R.id.loginbg_tip);
    }

    public void show(Channel.PinDao pin, long shiftTime) {
        this.channel = pin;
        this.shiftTime = shiftTime;
        // A null pin still shows the view, with an empty name.
        nameView.setText(pin == null ? "" : pin.getPName());
        setVisibility(VISIBLE);
        retry();
    }

    public boolean isShowing() {
        // False for a view already removed from its parent, even if its visibility is still
        // VISIBLE.
        return getParent() != null && getVisibility() == VISIBLE;
    }

    /**
     * Asks for a new sign-in QR code.
     */
    public void retry() {
        tipView.setVisibility(GONE);
        CacheConfig.getInstance().showLogin(this, "", "LoginBackground", "dialog_login_channel");
    }

    /**
     * A dialog over the view has closed: a showing view gets a fresh QR code.
     */
    public void refresh() {
        if (isShowing()) {
            retry();
        }
    }

    public void hide() {
        CacheConfig.getInstance().dismissLogin();
        setVisibility(GONE);
    }

    public void remove() {
        hide();
        // hide runs first, so the login request is dismissed even when the view has no parent.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onQrCodeLoaded(QrCodeDataEntity qrCodeDataEntity) {
        QrCodeUtil.loadQrCode(qrView, qrCodeDataEntity.getData().getUrl(), ScaleSizeUtil.getInstance().scaleHeight(290), 0);
    }

    @Override
    public void onQrCodeFailed() {
        qrView.setImageResource(R.drawable.qr_getqrcode_failed);
        tipView.setText("二维码加载失败");
        tipView.setVisibility(VISIBLE);
    }

    @Override
    public void onLoginSuccess(boolean success) {
        qrView.setImageResource(R.drawable.qr_login_sucess);
        // success is not checked, so the success image and the broadcast happen for either value.
        // setPackage keeps the broadcast inside this app.
        getContext().sendBroadcast(new Intent("ACTION_TriggerRePlay").setPackage(getContext().getPackageName()));
    }

    @Override
    public void onStatusCode(int code) {
    }

    @Override
    public void onDismiss() {
    }
}
