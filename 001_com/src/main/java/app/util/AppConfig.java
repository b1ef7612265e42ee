/*
 * Holds app-wide remote switches, image URLs and contact values in one lazily created instance.
 * fetchConfig loads a named config document on TaskExecutor, using a cached copy in ServerClock
 * when the request yields nothing and re-caching whatever it gets. It then unwraps the
 * DocumentData envelope and parses the inner JSON into the requested class. loadSwitchConfig
 * applies the parsed switches to the fields and persists the login, VIP and background values so a
 * later failed fetch falls back to them. It then notifies its caller and starts the member refresh
 * and the cache-config load. The fields are written from the executor thread.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import api.ApiManager;

import app.channel.ChannelManager;

import app.account.CacheConfig;

import app.http.client.core.HttpManager;

import app.live.ui.AppSettings;
import app.live.ui.ServerClock;

import app.member.MemberManager;

import app.renmelix.RenmeLixManager;

import com.alravo.core.utils.GsonHelper;
import com.norrovex.base.entity.DocumentData;

import core.internal.engine.util.TaskExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;

public class AppConfig {
    public static AppConfig instance;
    public boolean loginOpen;
    public boolean vipOpen;
    public String vipRights;
    public String vipBackground;
    //登录页背景
    public String loginBackground;
    public interface ConfigCallback {
        <T> void onResult(T result);
    }
    /**
     * Each switch starts false and is read from its persisted value, each read in its own try so a
     * failure leaves false. vipOpen is read only when loginOpen is true, the same rule
     * loadSwitchConfig applies.
     */
    public AppConfig() {
        loginOpen = false;
        vipOpen = false;
        vipRights = "";
        vipBackground = "";
        loginBackground = "";
        try {
            loginOpen = ServerClock.getInstance().getBoolean("DKey_openLogin", false);
        } catch (Exception e) {
        }
        try {
            if (loginOpen)
                vipOpen = ServerClock.getInstance().getBoolean("DKey_openVip", false);
        } catch (Exception e) {
        }
    }

    /**
     * These focus/default image pairs are set only from the member block in loadSwitchConfig and
     * are never persisted, so they keep their initial values until a fetch supplies that block.
     */
    public String productImgFocus = "";
    public String productImgDefault = "";

    public String specialFocus = "";
    public String specialDefault = "";

    public String olympicFocus = "";
    public String olympicDefault = "";

    /**
     * Stays true unless the app block of a fetched config sets it.
     */
    public boolean openChannelList = true;
    // Read by SSHomeActivity after setup: opens the menu at once when set.
    public boolean needReload;
    /**
     * Filled by selectEmail from the app block using the market channel.
     */
    public String email = "";
    /**
     * customerService and streamInvalidQr are replaced by the commonconfig block when present and
     * are not persisted.
     */
    public String customerService = AppConfig.base64Decode("");
    //直播无信号二维码
    public String streamInvalidQr = AppConfig.base64Decode("");

    /**
     * The first call runs the constructor, which reads ServerClock, so ServerClock must be usable
     * before this is first called.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Decodes with Base64.DEFAULT and builds the String with the platform default charset;
     * malformed input makes Base64.decode throw IllegalArgumentException.
     */
    public static String base64Decode(String value) {
        byte[] data = Base64.decode(value, Base64.DEFAULT);
        return new String(data);
    }

    /**
     * The url parts are joined into one comma-separated path, which is also the cache key:
     * ("app","member") gives "app,member" and key "DKey_app,member". The callback always runs on
     * the executor thread, with null for a failed or empty result.
     */
    public <T> void fetchConfig(Class<T> cls, ConfigCallback callback, String... urls) {
        final String path = join(urls);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = "";
                    Request request = ApiManager.getInstance().documentRequest(path);
                    Response response = HttpManager.getInstance().execute(request);
                    // Only an exact 200 body is used; any other code leaves result empty and falls
                    // through to the cache.
                    if (response.code() == 200) {
                        result = response.body().string();
                    }
                    if (TextUtils.isEmpty(result)) {
                        result = ServerClock.getInstance().getString("DKey_" + path, "");
                    }
                    if (TextUtils.isEmpty(result)) {
                        if (callback != null)
                            callback.onResult(null);
                        return;
                    } else {
                        // The text is written back whether it came from the network or the cache,
                        // so the cache always holds the last usable document.
                        ServerClock.getInstance().putString("DKey_" + path, result);
                    }
                    // The envelope's data field is itself a JSON string, so a second parse turns
                    // it into cls; a missing envelope or empty data counts as no result.
                    DocumentData docData = GsonHelper.instance.fromJson(result, DocumentData.class);
                    if (docData == null || TextUtils.isEmpty(docData.getData())) {
                        if (callback != null)
                            callback.onResult(null);
                        return;
                    }
                    T data = GsonHelper.instance.fromJson(docData.getData(), cls);
                    callback.onResult(data);
                } catch (Exception e) {
                    if (callback != null)
                        callback.onResult(null);
                }
            }
        });
    }

    public void loadSwitchConfig(final ConfigCallback callback) {
        fetchConfig(DocumentData.SplashSwitchData.class, new ConfigCallback() {
            @Override
            public <T> void onResult(T result) {
                // These locals stay null when the server omits a value, so the merge below can
                // tell "absent" from "false" or "" and use the persisted value; AtomicBoolean
                // serves only as a nullable boolean holder.
                AtomicBoolean login = null;
                AtomicBoolean member = null;
                String equity = null;
                String vipBackground = null;
                String tv_kkloginBackground = "";
                // isLX picks the lx-prefixed getters throughout; isTV affects only the login
                // background, where it wins over isLX.
                boolean isTV = DeviceUtil.isLayoutB();
                boolean isLX = DeviceUtil.isLayoutA();
                if (result instanceof DocumentData.SplashSwitchData) {
                    DocumentData.SplashSwitchData config = (DocumentData.SplashSwitchData) result;
                    DocumentData.UserSwitchData userSwitch = config.getApp();
                    if (userSwitch != null) {
                        boolean isLogin = isLX ? userSwitch.lxLogin() : userSwitch.isLogin();
                        login = new AtomicBoolean(isLogin);
                        if (isLogin) {
                            // The member switch is read only when login is on, so member stays
                            // null otherwise.
                            member = new AtomicBoolean(isLX ? userSwitch.lxMember() : userSwitch.isMember());
                        }
                        openChannelList = userSwitch.openChannelList();
                        // AppSettings.getMarketChannel() must not return null, since selectEmail
                        // calls equals on it.
                        email = selectEmail(userSwitch, AppSettings.getMarketChannel());
                    }
                    DocumentData.VipRights vr = config.getMember();
                    if (vr != null) {
                        //vr表示会员权益
                        equity = isLX ? vr.getTv_lxequity() : vr.getTv_equity();
                        //vipBackground为会员背景图
                        vipBackground = isLX ? vr.getTv_lxVipBackground() : vr.getTv_vipBackground();
                        //loginBackground为登录页背景图
                        tv_kkloginBackground = isTV ? vr.getTv_kkloginBackground() : (isLX ? vr.getTv_lxloginBackground() : vr.getTv_loginBackground());

                        productImgFocus = vr.getProduct_img_focus();
                        productImgDefault = vr.getProduct_img_default();

                        specialDefault = vr.getSpecial_default();
                        specialFocus = vr.getSpecial_focus();

                        olympicDefault = vr.getOlympic_default();
                        olympicFocus = vr.getOlympic_focus();

                    }

                    DocumentData.CommonConfig commonConfig = config.getCommonConfig();
                    if (commonConfig != null) {
                        customerService = commonConfig.getCustomerService();
                        streamInvalidQr = commonConfig.getStreamInvalidQr();
                    }
                    // the plug-in's DeviceDecodeConfig reads these rules from this store
                    if (config.getDevice_decode_config() != null) {
                        ServerClock.getInstance().putString("device_decode_config", config.getDevice_decode_config().toString());
                    }
                }
                // A server value wins and is persisted; without one the last persisted value is
                // used, defaulting to false.
                if (login == null) {
                    loginOpen = ServerClock.getInstance().getBoolean("DKey_openLogin", false);
                } else {
                    loginOpen = login.get();
                    ServerClock.getInstance().putBoolean("DKey_openLogin", loginOpen);
                }
                if (loginOpen) {
                    if (member == null) {
                        vipOpen = ServerClock.getInstance().getBoolean("DKey_openVip", false);
                    } else {
                        vipOpen = member.get();
                        ServerClock.getInstance().putBoolean("DKey_openVip", vipOpen);
                    }
                } else {
                    // Login off forces vipOpen false without overwriting the persisted
                    // DKey_openVip.
                    vipOpen = false;
                }
                // Both backgrounds treat an empty string like a missing one, so the server cannot
                // clear a cached background by sending "".
                if (TextUtils.isEmpty(vipBackground)) {
                    AppConfig.this.vipBackground = ServerClock.getInstance().getString("DKey_vipBg", "");
                } else {
                    AppConfig.this.vipBackground = vipBackground;
                    ServerClock.getInstance().putString("DKey_vipBg", AppConfig.this.vipBackground);
                }
                if (TextUtils.isEmpty(tv_kkloginBackground)) {
                    AppConfig.this.loginBackground = ServerClock.getInstance().getString("DKey_loginBg", "");
                } else {
                    AppConfig.this.loginBackground = tv_kkloginBackground;
                    ServerClock.getInstance().putString("DKey_loginBg", AppConfig.this.loginBackground);
                }
                // Unlike the backgrounds, only null falls back here; an empty equity string is
                // applied and persisted.
                if (equity == null) {
                    vipRights = ServerClock.getInstance().getString("DKey_vipRights", "");
                } else {
                    vipRights = equity;
                    ServerClock.getInstance().putString("DKey_vipRights", vipRights);
                }
                // The caller is notified after every field is updated, so it sees the merged
                // values; it receives the raw result, which may be null.
                if (callback != null) {
                    callback.onResult(result);
                }
                if (vipOpen) {
                    MemberManager.getInstance().refresh();
                }

                // Runs on every call, even when the fetch failed. Once the cache config loads,
                // channels refresh only if it is enabled, while the plugin is initialised either
                // way.
                CacheConfig.getInstance().loadConfig(new CacheConfig.LoadListener() {
                    @Override
                    public void onLoaded() {
                        if (CacheConfig.getInstance().isEnabled()) {
                            ChannelManager.getInstance().refreshIfEnabled();
                        }
                        RenmeLixManager.getInstance().initPlugin();
                    }
                });
            }
        }, "app", "member", "device_decode_config", "commonconfig");
    }

    /**
     * Picks one of the email getters by comparing channelId with decoded channel ids; an unmatched
     * id falls back to getFsxk_email, the same getter one explicit branch uses.
     */
    public static String selectEmail(DocumentData.UserSwitchData data, String channelId) {
        if (channelId.equals(base64Decode("")) || channelId.equals(base64Decode("")))
            return data.getHxzb_email();
        else if (channelId.equals(base64Decode("")))
            return data.getFsxk_email();
        else if (channelId.equals(base64Decode("")) || channelId.equals(base64Decode("")))
            return data.getLxkk_email();
        else if (channelId.equals(base64Decode("")))
            return data.getJiyue_email();
        else if (channelId.equals(base64Decode("")) || channelId.equals(base64Decode("")) || channelId.equals(base64Decode(""))
                || channelId.equals(base64Decode("")) || channelId.equals(base64Decode("")))
            return data.getMkhd_email();
        else
            return data.getFsxk_email();
    }

    /**
     * Example: ("app","member","commonconfig") gives "app,member,commonconfig". Null or no
     * arguments give "", and a null element is appended as the text "null".
     */
    public static String join(String... param) {
        if (param != null && param.length > 0) {
            StringBuilder sb = new StringBuilder();
            int len = param.length;
            for (int i = 0; i < len; i++) {
                sb.append(param[i]);
                if (i != len - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
        return "";
    }
}
