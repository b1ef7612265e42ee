/*
 * Three static helpers that share no state. checkUpgrade fetches the latest version info
 * asynchronously. installApk makes a blocking GET and returns the parsed JSON. install starts the
 * system package installer for a downloaded file.
 */
package core.tv.live.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import api.app.Upgrade;
import app.http.client.core.HttpManager;
import net.ellazo.ApiConfig;
import net.ellazo.HttpClient;
import net.ellazo.ProtoCodec;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App upgrades: asks the server for the latest app version and installs its APK; also
 * answers the SPlayer upgrade check's requests.
 */
public class ApkInstaller {

    public interface UpgradeCallback {
        /** The server's latest version, or null when it could not be had. */
        void onUpgradeInfo(Upgrade.UpgradeInfo info);
    }

    /**
     * The callback is called exactly once per request, with null on a network failure, a
     * non-success status or an IOException while reading the body.
     */
    public static void checkUpgrade(final UpgradeCallback callback) {
        HttpClient.enqueue(ApiConfig.getInstance().buildUpgradeRequest(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Call call, Response response) {
                Upgrade.UpgradeInfo info = null;
                try {
                    if (response.isSuccessful()) {
                        info = ProtoCodec.parseResponse(Upgrade.UpgradeInfo.class, response.body().bytes());
                    }
                } catch (IOException ignored) {
                }
                callback.onUpgradeInfo(info);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onUpgradeInfo(null);
            }
        });
    }

    /** GET url with params as query → its JSON answer, or null (the SPlayer upgrade requester). */
    public static JSONObject installApk(String url, Map<String, String> params) {
        try {
            // HttpUrl.get throws on a malformed URL; the catch below turns that into null.
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    builder.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            Request request = new Request.Builder().url(builder.build()).get().build();
            // try-with-resources closes the response on every path.
            try (Response response = HttpManager.getInstance().execute(request)) {
                if (response.isSuccessful() && response.body() != null) {
                    // A body that is not a JSON object throws a JSONException, which is also
                    // caught, so the result is null.
                    return new JSONObject(response.body().string());
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** Hands the APK to the system installer. */
    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            // Lets the installer read the content URI without other access to the app's files.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed when context is not an activity, since starting an activity from elsewhere
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
