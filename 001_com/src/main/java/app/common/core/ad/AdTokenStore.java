package app.common.core.ad;

import api.live.Advertisement;
import api.market.Product;

import app.member.MemberManager;

/**
 * The image the product panel shows: the splash ad's image after a splash ad, otherwise the
 * member page's own image.
 */
public class AdTokenStore {
    private static final AdTokenStore instance = new AdTokenStore();

    public static AdTokenStore getInstance() {
        return instance;
    }

    public String getLocalToken() {
        Product.MemberPage page = MemberManager.getInstance().getMemberPage();
        return page == null ? "" : page.getDImg();
    }

    public String createToken(Advertisement.Ad ad) {
        return ad == null ? "" : ad.getUrl();
    }
}
