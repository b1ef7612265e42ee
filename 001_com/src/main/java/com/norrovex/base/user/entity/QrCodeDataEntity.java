package com.norrovex.base.user.entity;

/**
 * Answer of the login QR code endpoint.
 */
public class QrCodeDataEntity {
    private QrCodeData data;

    public QrCodeData getData() {
        return data;
    }

    public static class QrCodeData {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
