package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.account.CacheConfig;
import callbacks.BoolCallback;
import live.player.controller.LivePlayController;

/**
 * The channel panel's sign-in page for a channel that needs sign-in: the playing channel's name
 * and a sign-in QR code. Signing in tells the panel (and asks the home screen to play again).
 */
public class LxChannelLoginView extends LoginBackgroundView {
    public BoolCallback resultCallback;

    public LxChannelLoginView(@NonNull Context context) {
        super(context);
    }

    /** Adds the page to the container, which it fills, and shows the container. */
    public static LxChannelLoginView attach(ViewGroup container) {
        LxChannelLoginView view = new LxChannelLoginView(container.getContext());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(VISIBLE);
        return view;
    }

    public void show() {
        show(LivePlayController.lastPlayedChannel, 0);
    }

    @Override
    public void retry() {
        tipView.setVisibility(GONE);
        CacheConfig.getInstance().showLogin(this, "", "ChannelLogin", "panel_login_channel");
    }

    public void setCommonResultCallBack(BoolCallback callback) {
        this.resultCallback = callback;
    }

    @Override
    public void onLoginSuccess(boolean success) {
        super.onLoginSuccess(success);
        if (resultCallback != null) resultCallback.onEnabledChanged(success);
    }

    public void release() {
        resultCallback = null;
        remove();
    }
}
