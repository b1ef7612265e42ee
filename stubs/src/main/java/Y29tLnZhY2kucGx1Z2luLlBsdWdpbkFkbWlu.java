// Stand-in for the facade class of the vaci_plugin dex (outside code that can't be had). Its name is
// the literal that app.plugin.PluginBridge asks its class loader for (StringDecoder hands it back
// undecoded); it is compiled into the app, so the plug-in's DexClassLoader finds it through its parent.
// Only the static methods the bridge calls, working against the stand-in backend: the channel list and
// the channel's streams come from the endpoints the host's api.prefs point at, the chosen stream goes to
// the host class named at startUp (LiveHost or RemotePlayHost), URLs are rewritten and recognised by
// 002_config's UrlDomainConfig (its domain config fetched at startUp), and the decoder choice is kept in the plug-in's prefs
// and follows 002_config's decoder rules for this device and the stream's URL (ruledDecoder).
// A member channel's stream the backend marks for an unpaid account goes to the host's pay screen unless the host runs trials.
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.quatetec.plugin.config.DeviceDecodeConfig;
import com.quatetec.plugin.config.ProgramMapping;
import com.quatetec.plugin.config.RemoteDeviceConfig;
import com.quatetec.plugin.config.UrlDomainConfig;
import com.quatetec.plugin.utils.ContextHolder;
import com.quatetec.tvsdk.plugin.DecoderMode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Y29tLnZhY2kucGx1Z2luLlBsdWdpbkFkbWlu {
    private static final String[] STREAM_KEYS = {"ids", "id", "title", "title", "definitions", "definition",
            "levels", "level", "dLevel", "dLevel", "speed", "speed"};
    private static Context context;
    private static String hostClass = "com.norrovex.base.player.LiveHost";
    private static final Map<String, String> params = new HashMap<>();
    private static Map<String, String> headers = new HashMap<>();
    private static volatile JSONArray streams = new JSONArray();
    private static volatile int streamIndex;
    private static volatile int playId;
    private static volatile long shiftStart;
    private static int currentDecoder = -1;
    private static final Map<String, Boolean> timeShift = new java.util.concurrent.ConcurrentHashMap<>();
    private static volatile boolean supportRenmeLix = true;
    /** The decoder modes of 002_config's rule types: 0 sys, 1 ijk_hard, 2 ijk_soft. */
    private static final List<Integer> RULE_MODES = Arrays.asList(DecoderMode.DECODER_SYSTEM.toInt(),
            DecoderMode.DECODER_HARDWARE.toInt(), DecoderMode.DECODER_SOFTWARE.toInt());

    public static void startUp(Context ctx, String host) {
        context = ctx.getApplicationContext();
        ContextHolder.init(context);
        if (host != null && !host.isEmpty()) hostClass = host;
        // the URL/domain config that interceptorUrl rewrites by, from the hosts the host app names
        UrlDomainConfig.initUrlDomainMapping();
        loadRules();
        currentDecoder = -1;
    }

    /** 002_config's device and URL decoder rules and its channel mappings. */
    private static void loadRules() {
        RemoteDeviceConfig.loadRemoteConfig();
        UrlDomainConfig.loadMappings();
    }

    public static void addParams(String key, String value) {
        params.put(key, value);
    }

    public static void initParams(Map<String, String> requestHeaders) {
        headers = requestHeaders == null ? new HashMap<>() : new HashMap<>(requestHeaders);
    }

    /** Common.Respone bytes wrapping the channel Plist. */
    public static byte[] loadAllChannels() throws IOException {
        return get(endpoint("channels", "/api/live/v1/pindaos"));
    }

    /** The backend's answer (JSON) naming the stream of a channel: {"code":0,"url":...}, or a "streams" list. */
    public static byte[] getStreams(Context ctx, String channelId) throws IOException {
        return get(endpoint("glsblive", "/gslb/live") + "?pid=" + Uri.encode(streamId(channelId)));
    }

    /** The id the stream server knows the channel by: its pid where the mapping config names one. */
    private static String streamId(String channelId) {
        ProgramMapping mapping = UrlDomainConfig.findMapping(channelId);
        return mapping == null ? channelId : mapping.getPid();
    }

    public static int playChannel(String channelId) {
        return play(channelId, 0);
    }

    /** Time-shifted play from startTs (ms): the stream is asked for from that start (?start= epoch seconds). */
    public static int playTsChannel(String channelId, long startTs) {
        return play(channelId, startTs);
    }

    /** Whether the channel's stream answer allows time-shifted play; known once the channel has been played. */
    public static boolean isSupportTs(String channelId) {
        return Boolean.TRUE.equals(timeShift.get(channelId));
    }

    public static Map<String, List<String>> getCurrentStreams() {
        Map<String, List<String>> result = new HashMap<>();
        JSONArray list = streams;
        for (int k = 0; k < STREAM_KEYS.length; k += 2) {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) values.add(list.optJSONObject(i).optString(STREAM_KEYS[k + 1]));
            result.put(STREAM_KEYS[k], values);
        }
        return result;
    }

    public static int getCurrentStreamIndex() {
        return streamIndex;
    }

    public static int changeStreamByIndex(int index) {
        if (index < 0 || index >= streams.length()) return -1;
        streamIndex = index;
        playStream();
        return 0;
    }

    public static String interceptorUrl(String url) {
        return UrlDomainConfig.rewriteUrl(url);
    }

    public static boolean isSceUrl(String url) {
        return UrlDomainConfig.isSceUrl(url);
    }

    public static void togglePlayerDecoding(DecoderMode mode) {
        currentDecoder = mode.toInt();
        playStream();
    }

    /** Switches the decoder of the playing stream; save also makes it the default. */
    public static void toggleDecoder(DecoderMode mode, int w, boolean save) {
        if (save) saveDefaultDecoder(mode.toInt());
        togglePlayerDecoding(mode);
    }

    public static void saveDefaultDecoder(int mode) {
        prefs().edit().putInt("default_decoder", mode).apply();
    }

    public static int getDefaultDecoder() {
        return ruledDecoder(savedDecoder(), null);
    }

    /** The decoder of the current stream: the one switched to, else the saved one, as the rules give it for its URL. */
    public static int getCurrentDecoderType() {
        JSONObject stream = streams.optJSONObject(streamIndex);
        return ruledDecoder(currentDecoder >= 0 ? currentDecoder : savedDecoder(), stream == null ? null : stream.optString("url"));
    }

    private static int savedDecoder() {
        return prefs().getInt("default_decoder", DecoderMode.DECODER_INTELLIGENT.toInt());
    }

    /**
     * The decoder 002_config's rules give in place of mode: where the intelligent decoder leaves the choice open,
     * the URL's rule, else this device's (the decode rules the host keeps, read anew as its config may come after
     * start-up); a decoder the device is black-listed for gives way to the intelligent one.
     */
    private static int ruledDecoder(int mode, String url) {
        DeviceDecodeConfig.loadDecodeConfig();
        int type = RemoteDeviceConfig.matchSpecType(url);
        if (type < 0) type = DeviceDecodeConfig.getDecodeType(Build.BRAND + "@@@" + Build.MODEL);
        if (mode == DecoderMode.DECODER_INTELLIGENT.toInt() && type >= 0) mode = RULE_MODES.get(type);
        return RemoteDeviceConfig.isBlackDevice(RULE_MODES.indexOf(mode)) ? DecoderMode.DECODER_INTELLIGENT.toInt() : mode;
    }

    public static void onPrepared() {
        host("onPlay");
    }

    public static boolean onInfo(int what, int extra) {
        if (what == 701) host("onBufferStart");
        if (what == 702) host("onBufferEnd");
        return true;
    }

    /** A failed stream gives way to the channel's next one; with none left the stream is invalid. */
    public static boolean onError(int what, int extra) {
        if (streamIndex + 1 < streams.length()) {
            changeStreamByIndex(streamIndex + 1);
        } else {
            host("onStreamInvalid");
        }
        return true;
    }

    private static int play(String channelId, long startTs) {
        final int id = ++playId;
        new Thread(() -> {
            try {
                JSONObject answer = new JSONObject(new String(getStreams(context, channelId), StandardCharsets.UTF_8));
                if (id != playId) return;
                if (answer.optInt("code", 0) != 0) throw new IOException("code " + answer.optInt("code"));
                if (answer.optBoolean("vip", false) && !supportRenmeLix) {
                    showPayInfo();
                    return;
                }
                timeShift.put(channelId, answer.optBoolean("ts", false));
                streams = answer.has("streams") ? answer.getJSONArray("streams") : new JSONArray().put(answer);
                streamIndex = 0;
                shiftStart = startTs;
                if (streams.length() == 0) throw new IOException("no streams for " + channelId);
                playStream();
            } catch (Exception e) {
                if (id == playId) host(startTs > 0 ? "onPlayTimeShiftFail" : "onObtainStreamsFail");
            }
        }, "vaci-play").start();
        return 0;
    }

    /** Whether the host runs trials of member channels: then it plays their streams and ends the trial itself. */
    public static void initSupportRenmeLix(boolean support) {
        supportRenmeLix = support;
    }

    /** A member channel the account hasn't paid for, and no trial: the host shows its pay screen (on its main thread). */
    private static void showPayInfo() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> host("showPayInfo"));
    }

    /** Hands the current stream to the host with the player the decoder asks for. */
    private static void playStream() {
        JSONObject stream = streams.optJSONObject(streamIndex);
        if (stream == null) return;
        String url = stream.optString("url");
        if (shiftStart > 0) url += (url.contains("?") ? "&" : "?") + "start=" + shiftStart / 1000;
        int decoder = getCurrentDecoderType();
        android.util.Log.i("vaci_plugin", "decoder " + DecoderMode.valueOf(decoder) + " for " + url);
        // a host without the player-type form (RemotePlayHost) is handed the stream as for the hardware decoder
        if (decoder == DecoderMode.DECODER_SYSTEM.toInt() && host("setVideoPath", url, null, 0)) {
            return;
        }
        host(decoder == DecoderMode.DECODER_SOFTWARE.toInt() ? "useSoftPlayer" : "useHardPlayer");
        host("setVideoPath", url, null);
    }

    /** Calls the host's static method of that name and argument count; false when it has none. */
    private static boolean host(String name, Object... args) {
        try {
            for (java.lang.reflect.Method method : Class.forName(hostClass).getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.invoke(null, args);
                    return true;
                }
            }
        } catch (Exception e) {
            android.util.Log.e("vaci_plugin", "host call " + name, e);
        }
        return false;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("vaci_plugin", Context.MODE_PRIVATE);
    }

    /** The backend address the host keeps for this endpoint tag (api.prefs), plus the path. */
    private static String endpoint(String tag, String path) throws IOException {
        String domain = context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE).getString(tag, null);
        if (domain == null) throw new IOException("no backend address for " + tag);
        return domain + path;
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
