/*
 * Checks for, downloads and records upgrades of the native player library, shared through one
 * instance. init stores identity fields and starts a handler thread whose single message runs
 * checkUpgrade off the caller's thread. checkUpgrade compares the bundled and saved versions, asks
 * the requester for the server's answer and, when a newer version is allowed, downloads it. The
 * download is checked by MD5, renamed into the data directory, and its version saved to
 * preferences. The completion listener is then notified. Outcome reports go through a second
 * thread only when init gets a report host.
 */
package app.splayer.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.splayer.upgrade.util.SceLogger;
import app.splayer.upgrade.util.SceNetUtils;

public class UpgradeManager {
    public static final UpgradeManager INSTANCE = new UpgradeManager();

    public static UpgradeManager getInstance() {
        return INSTANCE;
    }

    public interface UpgradeRequester {
        JSONObject request(String url, Map<String, String> params);
    }

    public interface CompletionListener {
        void onComplete();
    }

    public int networkType;
    public Context context;
    public String host = null;
    public String uuid;
    public String upgradeUrl;
    public String reportUrl;
    public boolean allowDownload;
    public SharedPreferences prefs;
    public UpgradeRequester requester;
    public CompletionListener completeListener;
    public Handler reportHandler;
    /**
     * Both set while checking and copied into each report as lver and sver.
     */
    public long localVersion;
    public long serverVersion;
    public String uid;
    public String appId;
    public String channel;

    /**
     * setRequester and setCompleteListener must be called before this, because the check runs on a
     * new thread right away; each call starts a new thread, plus another for reports when
     * reportHost is non-empty.
     */
    public void init(Context context, int networkType, String host, String reportHost, Map<String, String> params, boolean allowDownload) {
        this.context = context;
        this.networkType = networkType;
        this.host = host;
        prefs = context.getSharedPreferences("Splayer_config", Context.MODE_PRIVATE);

        this.allowDownload = allowDownload;
        // The URL already carries a query string, which is why buildRequestUrl appends its
        // parameters with "&".
        this.upgradeUrl = String.format("http://%s/api/app/v1/player_upgrade?module=splayer", host);
        HandlerThread thread = new HandlerThread("SceUpgradeThread");
        thread.start();
        Handler handler = new UpgradeHandler(this, thread.getLooper());
        if (!TextUtils.isEmpty(reportHost)) {
            this.reportUrl = String.format("http://%s/act?tag=plugin&ver=1", reportHost);
            HandlerThread reportThread = new HandlerThread("SceReportThread");
            reportThread.start();
            reportHandler = new ReportHandler(this, reportThread.getLooper());
        }

        // With null or empty params the identity fields keep whatever an earlier init set, or null
        // on first use.
        if (params != null && !params.isEmpty()) {
            uid = params.get("uid");
            uuid = params.get("uuid");
            appId = params.get("app_id");
            channel = params.get("app_channel");
        }

        // Message 1 is the only one UpgradeHandler acts on; it triggers checkUpgrade on the new
        // thread.
        handler.sendEmptyMessage(1);
    }

    public static class ReportHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the manager alive; if it has been
         * collected the message is dropped.
         */
        public final WeakReference<UpgradeManager> owner;

        public ReportHandler(UpgradeManager owner, Looper looper) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner == null) {
                return;
            }
            UpgradeManager mgr = owner.get();
            if (mgr == null) {
                return;
            }
            try {
                // Only what 17, posted by sendReport with action and result in arg1 and arg2, is
                // sent.
                if (msg.what == 17) {
                    SceNetUtils.httpPost(mgr.reportUrl, mgr.buildReportJson(msg.arg1, msg.arg2));
                }
            } catch (Throwable t) {
                SceLogger.error(String.format("[SceUpgradeManager.%s] %s", "ReportHandler.handleMessage", t.toString()));
            }
        }
    }

    public static class UpgradeHandler extends Handler {
        public final WeakReference<UpgradeManager> owner;

        public UpgradeHandler(UpgradeManager owner, Looper looper) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner == null) {
                return;
            }
            // Quitting before doing any work makes this thread serve a single check: the current
            // message still completes, later ones are discarded, and the thread ends even if the
            // manager was collected.
            getLooper().quit();
            UpgradeManager upgrader = owner.get();
            if (upgrader == null) {
                return;
            }
            try {
                if (msg.what == 1) {
                    upgrader.checkUpgrade();
                }
            } catch (Throwable t) {
                SceLogger.error(String.format("[SceUpgradeManager.%s] %s", "UpgradeHandler.handleMessage", t.toString()));
            }
        }
    }

    /**
     * With verCode 5 at 1000 seconds the signed token is "1000player1.0" and the URL gains
     * "&verCode=5&sdk=49&aver=1.0&tm=1000&sign=" followed by the computed sign.
     */
    public final String buildRequestUrl(long verCode) {
        long curTimeMillis = System.currentTimeMillis();
        long seconds = curTimeMillis / 1000;
        String interfaceAlias = "player";
        String splayerVersion = "1.0";
        // the request is signed over timestamp, module name and version
        String token = seconds + interfaceAlias + splayerVersion;
        String sign = SceNetUtils.computeSign(token.getBytes());
        String result = String.format("%s&verCode=%s&sdk=%s&aver=%s&tm=%s&sign=%s", upgradeUrl, verCode, 49, splayerVersion, seconds, sign);
        return result;
    }

    /**
     * Produces an object with uid, uuid, appid, an empty appver and an el array holding one event
     * with action, result, network type, device fields and both versions; returns null if any put
     * fails.
     */
    public final String buildReportJson(int action, int result) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("uuid", uuid);
            json.put("appid", appId);
            json.put("appver", "");

            JSONObject data = new JSONObject();
            data.put("id", "upgrade");
            data.put("module", "splayer");
            data.put("act", action);
            data.put("ret", result);
            data.put("net", networkType);
            // Device strings are URL-encoded before going into the JSON.
            data.put("osver", URLEncoder.encode(Build.VERSION.RELEASE));
            data.put("vendor", URLEncoder.encode(Build.MANUFACTURER));
            data.put("model", URLEncoder.encode(Build.MODEL));
            data.put("lver", localVersion);
            data.put("sver", serverVersion);

            JSONArray el = new JSONArray();
            el.put(data);
            json.put("el", el);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * All reports here use action 1, with result 0 for success, -1 for a download or rename
     * failure, -2 for a JSON error and -3 for an MD5 mismatch; with no report handler or URL
     * nothing is sent.
     */
    public final void sendReport(int action, int result) {
        Handler handler = reportHandler;
        if (handler != null && reportUrl != null) {
            handler.obtainMessage(17, action, result).sendToTarget();
        }
    }

    /**
     * Both the downloaded library and the player's data_dir live in this directory.
     */
    public File getDataDir(Context context) {
        File root = context.getDir("datas", Context.MODE_PRIVATE);
        if (!root.exists()) {
            root.mkdirs();
        }

        return root;
    }

    /**
     * For "player" this resolves to libplayer.so inside the data directory; the file itself is not
     * created.
     */
    public File getSoFile(Context context, String soName) {
        File root = getDataDir(context);
        char[] libBytes = {'l', 'i', 'b'};
        String libHead = new String(libBytes);
        soName = libHead + soName;
        File file = new File(root, (soName + ".so"));
        return file;
    }

    public long getBuiltinVersion(Context context) {
        return SceNetUtils.getBuiltinVersionCode(context);
    }

    /**
     * The saved version counts only while the file exists, so deleting the file makes this return
     * 0 without touching preferences.
     */
    public final long getCurrentVersion() {
        File file = getSoFile(context, "player");
        long nowVersion = 0;
        if (file.exists() && prefs != null) {
            String keyName = "so_version_new";
            nowVersion = prefs.getLong(keyName, 0);
        }
        return nowVersion;
    }

    public void setRequester(UpgradeRequester requester) {
        this.requester = requester;
    }

    public void setCompleteListener(CompletionListener listener) {
        this.completeListener = listener;
    }

    public final void notifyComplete() {
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    public final void checkUpgrade() {
        long builtinVersion = getBuiltinVersion(context);
        long currentVersion = getCurrentVersion();
        // The higher of the two is what the server is asked about; builtin 3 and current 0 request
        // version 3.
        long requestVersion = Math.max(builtinVersion, currentVersion);
        this.localVersion = requestVersion;

        String next = "builtinVerCode: " + builtinVersion + ", nowUsingVerCode: " + currentVersion + ", requestVerCode: " + requestVersion;
        String formatText = String.format("[SceUpgradeManager.%s] %s", "checkUpgrade", next);
        SceLogger.info(formatText);
        String requestUrl = buildRequestUrl(requestVersion);
        formatText = String.format("[SceUpgradeManager.%s] %s", "checkUpgrade", "requestUrl: " + requestUrl);
        SceLogger.info(formatText);
        Map<String, String> params = new HashMap<String, String>(3);
        params.put("appid", appId);
        params.put("marketChannelName", channel);
        params.put("uuid", uuid);
        Log.i("Splayer", "b: " + builtinVersion + ", u: " + currentVersion + ", n: " + allowDownload);
        // A missing requester is handled the same as no server response.
        JSONObject jsonObject = this.requester != null ? requester.request(requestUrl, params) : null;
        if (jsonObject == null) {
            // With no answer and a bundled library newer than the downloaded one, the download is
            // removed and the builtin version recorded, so loadSo falls back to the bundled
            // library.
            if (builtinVersion > currentVersion) {
                next = "no need to download upgrade, but need extract builtin";
                formatText = String.format("[SceUpgradeManager.%s] %s", "checkUpgrade", next);
                SceLogger.info(formatText);
                File file = getSoFile(context, "player");
                file.delete();
                saveVersion(builtinVersion);
            } else {
                next = "no need to download upgrade and extract builtin";
                formatText = String.format("[SceUpgradeManager.%s] %s", "checkUpgrade", next);
                SceLogger.info(formatText);
            }
        } else {
            try {
                serverVersion = jsonObject.getLong("verCode");
                // A server version equal to the one on disk, or not above the bundled one, needs
                // nothing; otherwise a download happens only if allowed. With builtin 3, current 0
                // and server 6, the download runs.
                if (serverVersion == currentVersion || serverVersion <= builtinVersion) {
                    next = "upgrade none...";
                    formatText = String.format("[SceUpgradeManager.%s] %s", "checkUpgrade", next);
                    SceLogger.info(formatText);
                } else if (allowDownload) {
                    next = "need to download upgrade";
                    formatText = String.format("[SceUpgradeManager.%s] %s", "checkUpgrade", next);
                    SceLogger.info(formatText);
                    downloadUpgrade(jsonObject);
                } else {
                    next = "no need to download upgrade trigger safe mode";
                    formatText = String.format("[SceUpgradeManager.%s] %s", "checkUpgrade", next);
                    SceLogger.info(formatText);
                }
            } catch (JSONException ex) {
                formatText = ex.toString();
                formatText = String.format("[SceUpgradeManager.%s] %s", "checkUpgrade", formatText);
                SceLogger.info(formatText);
                sendReport(1, -2);
            }
        }

        // Reached after every JSON outcome; any other throwable skips it and is only logged by
        // UpgradeHandler, leaving the listener uncalled.
        notifyComplete();
    }

    public final void downloadUpgrade(JSONObject json) {
        // Any leftover temp file is removed first so nothing from an earlier attempt stays in the
        // cache.
        File tmpFile = new File(context.getCacheDir(), "player.tmp");
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        try {
            String fileUrl = json.getString("fileUrl");
            // A fileType of "gz" passes true to download; any other value passes false.
            boolean fileIsGz = TextUtils.equals(json.getString("fileType"), "gz");
            boolean downloadRet = SceNetUtils.download(fileUrl, fileIsGz, tmpFile);
            Log.i("Splayer", "downloadRet: " + downloadRet);
            if (downloadRet) {
                String fileMd5 = json.getString("fileMd5");
                Log.i("Splayer", "fileMd5: " + fileMd5 + ", " + SceNetUtils.getFileMd5(tmpFile));
                // The comparison ignores case, so either hex case from the server matches.
                if (fileMd5.equalsIgnoreCase(SceNetUtils.getFileMd5(tmpFile))) {
                    File soFile = getSoFile(context, "player");
                    // The old library is replaced only after the MD5 matches, and the version is
                    // saved only after the rename succeeds, keeping the preference in step with
                    // the file on disk.
                    boolean renameRet = tmpFile.renameTo(soFile);
                    Log.i("Splayer", "renameRet: " + renameRet);
                    if (renameRet) {
                        String formatText = String.format("[SceUpgradeManager.%s] %s", "downloadUpgrade", "download file success");
                        SceLogger.info(formatText);
                        sendReport(1, 0);
                        // optLong yields 0 if verCode is missing.
                        saveVersion(json.optLong("verCode"));
                    } else {
                        String formatText = String.format("[SceUpgradeManager.%s] %s", "downloadUpgrade", "download file rename failed");
                        SceLogger.info(formatText);
                        sendReport(1, -1);
                    }
                } else {
                    String formatText = String.format("[SceUpgradeManager.%s] %s", "downloadUpgrade", "download file with invalid md5");
                    SceLogger.info(formatText);
                    sendReport(1, -3);
                }
            } else {
                String formatText = String.format("[SceUpgradeManager.%s] %s", "downloadUpgrade", "download file with failed result");
                SceLogger.info(formatText);
                sendReport(1, -1);
            }

        } catch (JSONException ex) {
            String formatText = ex.toString();
            formatText = String.format("[SceUpgradeManager.%s] %s", "downloadUpgrade", "download with json exception: " + formatText);
            SceLogger.error(formatText);
            sendReport(1, -2);
        }

    }

    public void saveVersion(long value) {
        // Needs init to have set prefs first; apply writes the value asynchronously.
        prefs.edit().putLong("so_version_new", value).apply();
    }
}
