package core.internal.engine.upgrade;

import android.content.Context;
import android.net.Uri;

import api.Common;
import api.app.Upgrade;

import com.quatetec.tvsdk.utils.TvSDKLogger;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import sdk.tv.core.loader.PluginFileHelper;

/**
 * The plug-in files (from PluginFileHelper) and their upgrade checks: each check asks the upgrade
 * server's plugin_upgrade endpoint about one plug-in key.
 */
public class PluginUpgrader extends PluginFileHelper {
    public static final String UPGRADE_PATH = "/api/app/v1/plugin_upgrade";
    private static final PluginUpgrader INSTANCE = new PluginUpgrader();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    private volatile boolean forceUpdate;
    private volatile String serverUrl;
    private volatile Map<String, String> extraParams = Collections.emptyMap();

    public static PluginUpgrader getInstance() {
        return INSTANCE;
    }

    /** When set, the server's version is reported even if it is not newer than the installed one. */
    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setServerParams(String serverUrl, Map<String, String> extraParams) {
        this.serverUrl = serverUrl;
        this.extraParams = extraParams == null ? Collections.<String, String>emptyMap() : extraParams;
    }

    /**
     * The server's upgrade of the plug-in, or null when the server has none, none newer than the
     * installed version, or cannot be asked.
     */
    public Upgrade.UpgradeInfo checkUpgrade(Context context, String key) {
        int current = getPluginVersion(context, key);
        Uri.Builder url = Uri.parse(serverUrl + UPGRADE_PATH).buildUpon()
                .appendQueryParameter("key", key).appendQueryParameter("ver", String.valueOf(current));
        for (Map.Entry<String, String> param : extraParams.entrySet()) {
            url.appendQueryParameter(param.getKey(), param.getValue());
        }
        try (Response response = client.newCall(new Request.Builder().url(url.build().toString()).build()).execute()) {
            Common.Respone respone = Common.Respone.parseFrom(response.body().bytes());
            if (!response.isSuccessful() || respone.getCode() != 0 || !respone.hasData()) {
                TvSDKLogger.i("checkUpgrade " + key + ": " + response.code() + " " + respone.getMsg());
                return null;
            }
            Upgrade.UpgradeInfo info = respone.getData().unpack(Upgrade.UpgradeInfo.class);
            TvSDKLogger.i("checkUpgrade " + key + ": installed " + current + ", server " + info.getVersionCode());
            if (info.getVersionCode() > 0 && (forceUpdate || info.getVersionCode() > current)) {
                return info;
            }
        } catch (Exception e) {
            TvSDKLogger.e("checkUpgrade " + key, e);
        }
        return null;
    }
}
