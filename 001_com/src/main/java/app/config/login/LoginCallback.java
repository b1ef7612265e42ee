package app.config.login;

import com.norrovex.base.user.entity.QrCodeDataEntity;

/**
 * Steps of the QR sign-in that CacheConfig.showLogin runs.
 */
public interface LoginCallback {
    void onQrCodeFailed();

    void onLoginSuccess(boolean success);

    void onQrCodeLoaded(QrCodeDataEntity qrCodeDataEntity);

    void onStatusCode(int code);

    void onDismiss();
}
