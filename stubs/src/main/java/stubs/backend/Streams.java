/*
 * Stand-in for the live stream CDN: per channel of stubs/data/channels.json a master playlist naming the
 * resolution, a live media playlist whose window follows the clock (or a fixed window for ?start=&end= epoch
 * seconds, for time-shift and replay), and small MPEG-TS segments from stubs/data/streams, with Range support.
 */
package stubs.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

final class Streams {

    private static final int LIVE_WINDOW = 3;
    private static final int MAX_SEGMENTS = 20;

    static void serve(HttpExchange ex, String rest, Map<String, String> q, JsonObject channels, File dataDir)
            throws IOException {
        int slash = rest.indexOf('/');
        String pid = slash < 0 ? rest.replace(".m3u8", "") : rest.substring(0, slash);
        JsonObject streams = channels.getAsJsonObject("streams");
        JsonObject stream = streams.has(pid) ? streams.getAsJsonObject(pid) : streams.getAsJsonObject("default");
        if (!channels.toString().contains("\"pid\":\"" + pid + "\"")
                || (stream.has("offline") && stream.get("offline").getAsBoolean())) {
            StubBackend.send(ex, 404, "text/plain", ("no stream " + pid).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (slash < 0) {
            JsonObject def = streams.getAsJsonObject("default");
            String resolution = (stream.has("resolution") ? stream : def).get("resolution").getAsString();
            long bandwidth = (stream.has("bandwidth") ? stream : def).get("bandwidth").getAsLong();
            String query = ex.getRequestURI().getRawQuery();
            playlist(ex, "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=" + bandwidth + ",RESOLUTION=" + resolution + "\n"
                    + pid + "/index.m3u8" + (query == null ? "" : "?" + query) + "\n");
        } else if (rest.endsWith(".m3u8")) {
            playlist(ex, media(q));
        } else {
            // Any numeric segment name is served, whether or not a playlist listed it, so the
            // window that media() builds limits nothing on this path.
            long seq = Long.parseLong(rest.substring(slash + 1).replace(".ts", ""));
            File[] segments = new File(dataDir, "streams").listFiles((d, n) -> n.endsWith(".ts"));
            Arrays.sort(segments);
            // Segment content repeats, unlike a live feed: the .ts files, sorted by name, are
            // picked by sequence number modulo their count, so with 4 files segment 9 plays the
            // second one (9 % 4 = 1).
            file(ex, segments[(int) (seq % segments.length)], "video/mp2t");
        }
    }

    private static String media(Map<String, String> q) {
        int len = StubBackend.SEGMENT_SECONDS;
        long now = System.currentTimeMillis() / 1000;
        boolean live = !q.containsKey("start");
        long first;
        long count;
        if (live) {
            first = now / len - LIVE_WINDOW + 1;
            count = LIVE_WINDOW;
        } else {
            long start = Long.parseLong(q.get("start"));
            long end = Math.min(q.containsKey("end") ? Long.parseLong(q.get("end")) : now, now);
            first = start / len;
            count = Math.max(1, Math.min(MAX_SEGMENTS, (end - start) / len));
        }
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + len
                + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long i = first; i < first + count; i++) {
            sb.append("#EXTINF:").append(len).append(".0,\n").append(i).append(".ts\n");
        }
        if (!live) sb.append("#EXT-X-ENDLIST\n");
        return sb.toString();
    }

    private static void playlist(HttpExchange ex, String text) throws IOException {
        StubBackend.send(ex, 200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
    }

    /** A file, or the byte range "Range: bytes=a-b" of it (206 with Content-Range). */
    static void file(HttpExchange ex, File f, String type) throws IOException {
        if (!f.isFile()) {
            StubBackend.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] all = Files.readAllBytes(f.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            StubBackend.send(ex, 200, type, all);
            return;
        }
        String[] ab = range.substring(6).split("-", -1);
        int from = ab[0].isEmpty() ? Math.max(0, all.length - Integer.parseInt(ab[1])) : Integer.parseInt(ab[0]);
        int to = ab[0].isEmpty() || ab[1].isEmpty() ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(ab[1]));
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
            StubBackend.send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        StubBackend.send(ex, 206, type, Arrays.copyOfRange(all, from, to + 1));
    }
}
