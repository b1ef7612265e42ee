/*
 * Account page of the menu, driven by setActive: showing it reads the account state through
 * initData, hiding it withdraws a pending sign-in request. The sign-in flow runs through
 * CacheConfig.showLogin, which answers on this view's LoginCallback methods with a QR code, a
 * failure or a success. The flag loginRequested is shared by initData, setActive and
 * onLoginSuccess so the request is made once per visit and dismissed once. Keys are taken on the
 * QR image and the sign-out button: BACK cancels through the LoginListener, arrows go to the
 * over-step listener so focus can leave the page.
 */
package com.quatetec.starryskylive.ui.maincontent.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.audiovisual.live.R;
import com.norrovex.base.user.entity.QrCodeDataEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import java.io.IOException;

import api.ApiManager;
import app.account.CacheConfig;
import app.config.login.LoginCallback;
import app.http.client.core.HttpManager;
import app.leanback.listener.KeyNavigationListener;
import app.login.LoginListener;
import app.util.QrCodeUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The menu's personal-center page. Signed out it shows a sign-in QR code (CacheConfig.showLogin);
 * signed in it shows the account state and a sign-out button. It tells the menu through its
 * LoginListener when the user signs in or out, or leaves the page with BACK.
 */
public class PersonalCenterView extends FrameLayout implements LoginCallback, View.OnKeyListener {
    public final TextView statusView;
    public final ImageView qrView;
    public final TextView tipView;
    public final TextView logoutView;
    public KeyNavigationListener overStepListener;
    public FragmentManager fragmentManager;
    public LoginListener loginListener;
    /** True from the sign-in QR request until the page is closed. */
    public boolean loginRequested;
    private final CharSequence defaultTip;

    public PersonalCenterView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_personal_center, this, true);
        // The view has no layout params yet in its own constructor, so only its padding is scaled
        // here.
        ScaleSizeUtil.getInstance().scaleView(this);
        statusView = findViewById(R.id.personalcenter_status);
        qrView = findViewById(R.id.personalcenter_qr);
        tipView = findViewById(R.id.personalcenter_tip);
        // Kept so a QR code loaded after a failure can put back the tip the layout gave, replacing
        // the failure text.
        defaultTip = tipView.getText();
        logoutView = findViewById(R.id.personalcenter_logout);
        qrView.setOnKeyListener(this);
        logoutView.setOnKeyListener(this);
        logoutView.setOnClickListener(v -> logout());
        // Shared by both focusable items: focused gets the highlighted background, unfocused the
        // plain one, so the two always look alike.
        OnFocusChangeListener focusStyle = (v, hasFocus) ->
                v.setBackgroundResource(hasFocus ? R.drawable.bg_item_maincontent : R.drawable.bg_item_commonwhite20);
        qrView.setOnFocusChangeListener(focusStyle);
        logoutView.setOnFocusChangeListener(focusStyle);
    }

    /** Adds the page to the container, which it fills, and shows the container. */
    public static PersonalCenterView create(ViewGroup container) {
        PersonalCenterView view = new PersonalCenterView(container.getContext());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(VISIBLE);
        return view;
    }

    public void setOverStep(KeyNavigationListener overStepListener) {
        this.overStepListener = overStepListener;
    }

    public void setManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /** Shows the page with the current account state; hiding it stops the sign-in polling. */
    public void setActive(boolean active) {
        if (active) {
            setVisibility(VISIBLE);
            initData();
        } else {
            setVisibility(GONE);
            // Only a request this page made is dismissed; the flag is cleared first so a second
            // hide does nothing.
            if (loginRequested) {
                loginRequested = false;
                CacheConfig.getInstance().dismissLogin();
            }
        }
    }

    /** Shows the account state; signed out, it asks once for a sign-in QR code. */
    public void initData() {
        CacheConfig config = CacheConfig.getInstance();
        boolean signedIn = config.isLoggedIn();
        // Three states: signed in as a member, signed in without membership, and signed out.
        statusView.setText(signedIn ? (config.isVip() ? "已登录 · 会员" : "已登录 · 非会员") : "未登录");
        qrView.setVisibility(signedIn ? GONE : VISIBLE);
        tipView.setVisibility(signedIn ? GONE : VISIBLE);
        logoutView.setVisibility(signedIn ? VISIBLE : GONE);
        // setActive(true) can come many times while the page stays open; the flag keeps it to one
        // QR request until the page is hidden or sign-in succeeds.
        if (!signedIn && !loginRequested) {
            loginRequested = true;
            config.showLogin(this, "", "PersonalCenter", "menu_personal");
        }
    }

    /** Moves the focus from the menu into the page. */
    public void goBack() {
        // Lands on whichever item initData left visible: sign-out when signed in, the QR image
        // otherwise.
        if (logoutView.getVisibility() == VISIBLE) {
            logoutView.requestFocus();
        } else {
            qrView.requestFocus();
        }
    }

    /** Signs out at the server, then reads the account state again and tells the listener. */
    public void logout() {
        // A failed request changes nothing and the listener is not told.
        HttpManager.getInstance().enqueue(ApiManager.getInstance().logoutRequest(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only the fact of an answer matters; the body is not read and the state comes
                // from the reload below.
                response.close();
                CacheConfig.getInstance().loadConfig(() -> {
                    // onLogout fires only if the reloaded config really shows the user signed out,
                    // so a refused sign-out tells nobody.
                    if (!CacheConfig.getInstance().isLoggedIn() && loginListener != null) {
                        loginListener.onLogout();
                    }
                });
            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key-up events are not consumed, so each key is handled once, on its press.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // BACK is always consumed, even without a listener, so it never leaves the page by the
        // default path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loginListener != null) {
                loginListener.onLoginCancel();
            }
            return true;
        }
        // Maps arrows to 0 left, 1 up, 2 right, 3 down; any other key gives -1 and is not
        // consumed. For example DPAD_RIGHT gives 2, and the key counts as handled only if
        // onKeyNavigate returns true.
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? 0 : keyCode == KeyEvent.KEYCODE_DPAD_UP ? 1
                : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 2 : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 3 : -1;
        return direction >= 0 && overStepListener != null && overStepListener.onKeyNavigate(v, null, direction);
    }

    @Override
    public void onQrCodeLoaded(QrCodeDataEntity qrCodeDataEntity) {
        tipView.setText(defaultTip);
        // The QR side is 260 design pixels scaled by height; on a 720-pixel-high screen that is
        // 260*720/1080, rounded to 173.
        QrCodeUtil.loadQrCode(qrView, qrCodeDataEntity.getData().getUrl(), ScaleSizeUtil.getInstance().scaleHeight(260), 0);
    }

    @Override
    public void onQrCodeFailed() {
        qrView.setImageResource(R.drawable.qr_getqrcode_failed);
        tipView.setText("二维码加载失败");
    }

    @Override
    public void onLoginSuccess(boolean success) {
        // Cleared before dismissing so a later setActive(false) does not dismiss again; the next
        // visit while signed out would request a fresh QR code.
        loginRequested = false;
        CacheConfig.getInstance().dismissLogin();
        qrView.setImageResource(R.drawable.qr_login_sucess);
        if (loginListener != null) {
            loginListener.onLoginSuccess();
        }
    }

    @Override
    public void onStatusCode(int code) {
    }

    @Override
    public void onDismiss() {
    }
}
