package app.util;

import app.AppConstants;

import com.norrovex.base.data.DataUploader;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Ids that analytics events carry: the session, the channel list's tid, the ad that opened the
 * current page and the splash ad shown at start.
 */
public class AdManager {
    public static String tid = "";
    private static final String sessionId = UUID.randomUUID().toString();
    private static final AdManager instance = new AdManager();
    private String adId = "";
    private String splashCode = "";

    public static AdManager getInstance() {
        return instance;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setSplashCode(String code) {
        splashCode = code;
    }

    public void clearSplashCode() {
        splashCode = "";
    }

    public void reportEvent(String id, String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("adId", adId);
        params.put("splashCode", splashCode);
        DataUploader.uploadUm(AppConstants.context, name, params);
    }

    public void onMemberClick() {
        reportEvent("id_member", "member_click");
    }
}
