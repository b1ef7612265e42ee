package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.audiovisual.live.R;
import com.norrovex.base.user.entity.QrCodeDataEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.account.CacheConfig;
import app.config.login.LoginCallback;
import app.util.QrCodeUtil;

/**
 * QR code beside the programme guide for a replay the user may not watch yet: scanning it signs
 * in (and, for member-only replays, leads on to the member offer) for the chosen channel.
 * Subclasses place it elsewhere with their own layout and report tags.
 */
public class ProgramQrView extends FrameLayout implements LoginCallback {
    public ImageView qrView;
    public TextView tipView;
    public String channelId = "";
    public long programTime;

    public ProgramQrView(@NonNull Context context) {
        this(context, null);
    }

    public ProgramQrView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramQrView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        ScaleSizeUtil.getInstance().scaleView(this);
        qrView = findViewById(R.id.programqr_img);
        tipView = findViewById(R.id.programqr_tip);
    }

    public int getLayoutId() {
        return R.layout.view_programqr;
    }

    public String getPos() {
        return "dialog_program";
    }

    public String getSource() {
        return "Program";
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId == null ? "" : channelId;
    }

    /**
     * The start (seconds) of the programme whose replay was refused.
     */
    public void setProgramTime(long programTime) {
        this.programTime = programTime;
    }

    /**
     * Asks for a sign-in QR code for the channel; member is true when the replay is for members.
     */
    public void show(boolean member) {
        setVisibility(VISIBLE);
        tipView.setVisibility(GONE);
        CacheConfig.getInstance().showLogin(this, member ? channelId : "", getSource(), getPos());
    }

    public void release() {
        CacheConfig.getInstance().dismissLogin();
        setVisibility(GONE);
    }

    @Override
    public void onQrCodeLoaded(QrCodeDataEntity qrCodeDataEntity) {
        QrCodeUtil.loadQrCode(qrView, qrCodeDataEntity.getData().getUrl(), ScaleSizeUtil.getInstance().scaleHeight(220), 0);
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
    }

    @Override
    public void onStatusCode(int code) {
    }

    @Override
    public void onDismiss() {
    }
}
