/*
 * Static helpers for the SPlayer loader and upgrade. httpGet and httpPost share one request path
 * over HttpURLConnection with 10-second timeouts and return the body as UTF-8 text. download
 * streams a response into a file. The MD5 helpers turn bytes or a file into lowercase hex.
 * parseParams splits a query string into a map.
 */
package app.splayer.upgrade.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP, parameter and file helpers of the SPlayer loader and upgrade.
 */
public class SceNetUtils {
    /** Version code of the libplayer.so bundled with the app. */
    public static final long BUILTIN_VERSION_CODE = 1L;

    /** "a=1&b=2" to a map; null for an empty string. */
    public static Map<String, String> parseParams(String query) {
        // Returns null rather than an empty map for empty input, so callers must check for null.
        if (TextUtils.isEmpty(query)) return null;
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty key (eq 0) are skipped. Values are
            // percent-decoded, and a repeated key keeps its last value. Example: "a=1&=x&b=%20"
            // gives a mapped to 1 and b mapped to a single space.
            if (eq > 0) params.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
        }
        return params;
    }

    public static String httpGet(String url) throws IOException {
        return request(url, null);
    }

    public static String httpPost(String url, String json) throws IOException {
        return request(url, json);
    }

    /** MD5 hex of the signed text. */
    public static String computeSign(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            // Any digest failure yields an empty string rather than an exception.
            return "";
        }
    }

    public static long getBuiltinVersionCode(Context context) {
        return BUILTIN_VERSION_CODE;
    }

    /** Downloads url into file, gunzipping it when gz is set. */
    public static boolean download(String url, boolean gz, File file) {
        try {
            HttpURLConnection connection = open(url);
            // Only 200 counts as success; any other code returns false before the file is opened.
            if (connection.getResponseCode() != 200) return false;
            // Resources open in order. If the body is not gzip, the GZIPInputStream constructor
            // throws before the file is opened. A failure during copying returns false, and the
            // file keeps whatever bytes were already written.
            try (InputStream raw = connection.getInputStream();
                 InputStream in = gz ? new GZIPInputStream(raw) : raw;
                 OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return true;
        } catch (IOException e) {
            SceLogger.error("[SceNetUtils.download] " + e);
            return false;
        }
    }

    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) md5.update(buffer, 0, n);
            return toHex(md5.digest());
        } catch (Exception e) {
            // Any failure to open or read the file yields an empty string.
            return "";
        }
    }

    private static String request(String url, String body) throws IOException {
        HttpURLConnection connection = open(url);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and above become an IOException naming the code and URL; lower codes are
        // read as a body.
        if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // %02x pads each byte to two digits and prints negative bytes as their unsigned value, so
        // -1 gives ff and a 16-byte MD5 becomes 32 characters.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
