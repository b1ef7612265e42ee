package app.util;

import android.content.Context;

import api.live.Advertisement;

/**
 * The splash ad the user followed into the app, taken once by the channel panel.
 */
public class AdCache {
    private static final AdCache instance = new AdCache();
    private Advertisement.Ad splashAd;

    public static AdCache get(Context context) {
        return instance;
    }

    public Advertisement.Ad getSplashAd() {
        return splashAd;
    }

    public void setSplashAd(Advertisement.Ad ad) {
        splashAd = ad;
    }

    public void clearSplashAd() {
        splashAd = null;
    }
}
