/*
 * Stand-in for the app's backend servers (the 203.0.113.x / *.example hosts in the code, which can't be had).
 * A small HTTP server on 127.0.0.1 that answers the endpoints the app and its plug-in side call, each answer
 * built per request from the data files in stubs/data: protobuf answers wrapped as api.Common.Respone with an
 * Any of the generated class, JSON answers in the forms the callers parse, and small HLS streams with Range.
 * Sign-in and payment answer "not signed in" / "unpaid"; only a test's own call (setSignedIn, setPaid) changes that.
 * Reports and stats are accepted and logged.
 */
package stubs.backend;

import api.Common;
import api.app.Upgrade;
import api.live.Advertisement;
import api.live.Channel;
import api.live.Offline;
import api.live.Olympic;
import api.live.ProgramOuterClass;
import api.live.Uefa;
import api.market.Product;
import api.market.TryWatchOuterClass;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.protobuf.Any;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubBackend {

    private static HttpServer server;
    private static File dataDir = new File("stubs/data");
    private static volatile boolean signedIn = false;
    private static volatile boolean paid = false;

    /** Segment length of the stand-in live streams, seconds. */
    static final int SEGMENT_SECONDS = 6;
    private static final Pattern TIME_TOKEN = Pattern.compile("@(-?\\d+) (\\d\\d):(\\d\\d)");

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length > 1) dataDir = new File(args[1]);
        String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubBackend listening on " + base + " (data " + dataDir.getAbsolutePath() + ")");
        Thread.currentThread().join(); // serve until killed
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) and returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StubBackend::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return baseUrl();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        signedIn = false;
        paid = false;
    }

    public static String baseUrl() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void setDataDir(File dir) {
        dataDir = dir;
    }

    /** For a test's own use only: the server answers signed in / paid afterwards. */
    public static void setSignedIn(boolean value) {
        signedIn = value;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/{2,}", "/");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            log(ex.getRequestMethod() + " " + ex.getRequestURI());
            route(ex, path, q);
        } catch (Exception e) {
            log("error " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        switch (path) {
            case "/api/live/v1/pindaos":
            case "/api/v6/channels":
                proto(ex, parse(Channel.Plist.newBuilder(), read("channels.json")));
                return;
            case "/programs":
                // Every date gets the same daily list placed on that date, and a channel that
                // schedule.json doesn't name falls back to the "default" list, so no channel or
                // day ever comes back without programmes.
                proto(ex, Schedule.programs(read("schedule.json"), first(q, "channelId", "pid", "id"), first(q, "date", "day")));
                return;
            case "/api/market/v1/ads":
                proto(ex, ads(q.getOrDefault("types", "pop")));
                return;
            case "/api/live/v1/xiaxian":
                proto(ex, parse(Offline.OfflineList.newBuilder(), read("offline.json")));
                return;
            case "/api/app/v1/app_upgrade":
                proto(ex, parse(Upgrade.UpgradeInfo.newBuilder(), read("upgrade.json").getAsJsonObject().get("app")));
                return;
            case "/api/app/v1/plugin_upgrade": {
                JsonElement plugin = read("upgrade.json").getAsJsonObject().getAsJsonObject("plugins")
                        .get(first(q, "key", "name", "module"));
                proto(ex, parse(Upgrade.UpgradeInfo.newBuilder(), plugin == null ? new JsonObject() : plugin));
                return;
            }
            case "/api/app/v1/player_upgrade":
                json(ex, playerUpgrade(q.get("verCode")));
                return;
            case "/api/app/v1/startad":
                json(ex, data(config().get("startChannels")));
                return;
            case "/api/app/v1/config":
                json(ex, documents(q.getOrDefault("codes", "")));
                return;
            case "/":
                json(ex, config().get("urlConfig"));
                return;
            case "/api/app/v1/utils/geo":
            case "/api/m/ip": {
                JsonObject ip = new JsonObject();
                // The server listens only on the loopback address, so the ip reported here is the
                // caller's loopback address, not the public address that a geo lookup would see.
                ip.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
                if (path.equals("/api/m/ip")) { // the page the self-built channel QR code opens, for this device
                    ip.addProperty("url", baseUrl() + "/qr/selfbuild?ip=" + ip.get("ip").getAsString());
                }
                json(ex, data(ip));
                return;
            }
            case "/gslb/live": {
                String tag = tagOf(first(q, "pid", "id", "channelId"));
                // a login channel's stream only for a signed-in account
                if (tag.equals("login") && !signedIn) {
                    json(ex, status(401, "not signed in"));
                    return;
                }
                JsonObject o = new JsonObject();
                o.addProperty("code", 0);
                // The stream URL always points back at this server's /live/ path, whatever the
                // channel.
                o.addProperty("url", baseUrl() + "/live/" + first(q, "pid", "id", "channelId") + ".m3u8");
                // a member channel's stream is marked for an account that hasn't paid
                o.addProperty("vip", tag.equals("vip") && !(signedIn && paid));
                // time-shifted play unless the channel's stream entry says "ts": false
                JsonObject stream = read("channels.json").getAsJsonObject().getAsJsonObject("streams").getAsJsonObject(first(q, "pid", "id", "channelId"));
                o.addProperty("ts", stream == null || !stream.has("ts") || stream.get("ts").getAsBoolean());
                json(ex, o);
                return;
            }
            case "/api/market/v1/members/page":
                proto(ex, parse(Product.MemberPage.newBuilder(), market().get("page")));
                return;
            case "/api/market/v1/members/products":
                json(ex, data(market().get("products")));
                return;
            case "/api/market/v1/renmelix":
                proto(ex, parse(TryWatchOuterClass.RenmeLix.newBuilder(), market().get("renmelix")));
                return;
            case "/api/olympic/v1/subject":
                proto(ex, parse(Olympic.OlympicSubject.newBuilder(), subjects().get("olympic")));
                return;
            case "/api/olympic/v1/medals":
                proto(ex, parse(Olympic.MedalRanks.newBuilder(), subjects().get("medals")));
                return;
            case "/api/match/v1/subject":
            case "/api/match/v1/europe/schedules":
                proto(ex, parse(Uefa.SpecialSubject.newBuilder(), subjects().get("uefa")));
                return;
            case "/api/match/v1/europe/ranks":
                proto(ex, parse(Uefa.Ranks.newBuilder(), subjects().get("ranks")));
                return;
            case "/api/match/v1/europe/top":
                proto(ex, parse(Uefa.PlayerTop.newBuilder(), subjects().get("top")));
                return;
            case "/api/user/v1/info":
            case "/api/wechat/v1/login":
                json(ex, account());
                return;
            case "/api/user/v1/logout":
                signedIn = false;
                json(ex, status(0, "ok"));
                return;
            case "/api/wechat/v1/loginUrl":
            case "/api/wechat/v1/streamLogin":
                json(ex, qr("/qr/login?ticket=" + q.getOrDefault("ticket", "")));
                return;
            case "/api/wechat/v1/payUrl":
            case "/api/order/v1/genCode": {
                JsonObject o = qr("/qr/pay?pCode=" + q.getOrDefault("pCode", ""));
                o.getAsJsonObject("data").addProperty("paid", paid);
                json(ex, o);
                return;
            }
            case "/events":
            case "/act":
            case "/api/m/stream/invalid/report":
                log("report " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                json(ex, status(0, "ok"));
                return;
            default:
                break;
        }
        if (path.startsWith("/api/market/v1/ad/")) {
            proto(ex, ads(path.substring("/api/market/v1/ad/".length())));
        } else if (path.startsWith("/live/")) {
            Streams.serve(ex, path.substring("/live/".length()), q, read("channels.json").getAsJsonObject(), dataDir);
        } else if (path.startsWith("/media/")) {
            Streams.file(ex, new File(dataDir, path.substring(1)), "image/png");
        } else if (path.startsWith("/control/")) {
            // Any /control/ request gets code 0 and changes none of the server's state.
            json(ex, status(0, "ok"));
        } else {
            send(ex, 404, "text/plain", ("no stub for " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Ads of the given comma-separated types whose [startTime, endTime] window holds now. */
    private static Advertisement.AdList ads(String types) throws IOException {
        JsonObject all = read("ads.json").getAsJsonObject();
        JsonArray picked = new JsonArray();
        for (String type : types.split(",")) {
            JsonArray list = all.getAsJsonArray(type.trim());
            if (list != null) picked.addAll(list);
        }
        JsonObject o = new JsonObject();
        o.add("list", picked);
        Advertisement.AdList.Builder out = Advertisement.AdList.newBuilder();
        long now = System.currentTimeMillis() / 1000;
        Advertisement.AdList in = parse(Advertisement.AdList.newBuilder(), o);
        for (Advertisement.Ad ad : in.getListList()) {
            if (ad.getStartTime() <= now && ad.getEndTime() >= now) out.addList(ad);
        }
        return out.build();
    }

    private static JsonObject playerUpgrade(String verCode) throws IOException {
        JsonObject player = read("upgrade.json").getAsJsonObject().getAsJsonObject("player");
        long have = verCode == null ? 0 : Long.parseLong(verCode);
        return player.get("verCode").getAsLong() > have ? player : new JsonObject();
    }

    /** {"data": "<json>"} holding the requested codes of config.json's documents (codes match without case). */
    private static JsonObject documents(String codes) throws IOException {
        JsonObject docs = config().getAsJsonObject("documents");
        JsonObject inner = new JsonObject();
        for (String code : codes.split(",")) {
            for (Map.Entry<String, JsonElement> e : docs.entrySet()) {
                if (e.getKey().equalsIgnoreCase(code.trim())) inner.add(e.getKey(), e.getValue());
            }
        }
        return data(new JsonPrimitive(inner.toString()));
    }

    private static JsonObject account() {
        JsonObject o = status(signedIn ? 0 : 401, signedIn ? "ok" : "not signed in");
        JsonObject user = new JsonObject();
        user.addProperty("login", signedIn);
        user.addProperty("vip", signedIn && paid);
        o.add("data", user);
        return o;
    }

    private static JsonObject qr(String path) {
        JsonObject o = status(0, "ok");
        JsonObject d = new JsonObject();
        d.addProperty("url", baseUrl() + path);
        o.add("data", d);
        return o;
    }

    private static JsonObject status(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject config() throws IOException {
        return read("config.json").getAsJsonObject();
    }

    /** The tagCode of a channel of channels.json, "" for one it doesn't list. */
    private static String tagOf(String pid) throws IOException {
        for (JsonElement group : read("channels.json").getAsJsonObject().getAsJsonArray("list")) {
            for (JsonElement pin : group.getAsJsonObject().getAsJsonArray("ps")) {
                JsonObject p = pin.getAsJsonObject();
                if (pid.equals(p.get("pid").getAsString())) return p.has("tagCode") ? p.get("tagCode").getAsString() : "";
            }
        }
        return "";
    }

    private static JsonObject market() throws IOException {
        return read("market.json").getAsJsonObject();
    }

    private static JsonObject subjects() throws IOException {
        return read("subjects.json").getAsJsonObject();
    }

    /** A data file, with each "@D HH:MM" (day offset from today, local time) turned into epoch seconds. */
    static JsonElement read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        Matcher m = TIME_TOKEN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            long s = LocalDate.now().plusDays(Integer.parseInt(m.group(1)))
                    .atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))
                    .atZone(ZoneId.systemDefault()).toEpochSecond();
            m.appendReplacement(sb, String.valueOf(s));
        }
        m.appendTail(sb);
        // paths of files this server serves become absolute URLs, "@server" this server's host:port
        return JsonParser.parseString(sb.toString().replace("\"/media/", "\"" + baseUrl() + "/media/")
                .replace("\"@server\"", "\"" + baseUrl().substring("http://".length()) + "\""));
    }

    @SuppressWarnings("unchecked")
    static <T extends Message> T parse(Message.Builder builder, JsonElement json) throws IOException {
        JsonFormat.parser().ignoringUnknownFields().merge(json.toString(), builder);
        return (T) builder.build();
    }

    private static void proto(HttpExchange ex, Message message) throws IOException {
        byte[] body = Common.Respone.newBuilder().setCode(0).setData(Any.pack(message)).build().toByteArray();
        send(ex, 200, "application/x-protobuf", body);
    }

    private static void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String first(Map<String, String> q, String... keys) {
        for (String k : keys) {
            if (q.get(k) != null) return q.get(k);
        }
        return "";
    }

    static void log(String line) {
        System.out.println("[stub-backend] " + line);
    }

    /** A day's programme list for one channel, built from the channel's (or the default) daily schedule. */
    static final class Schedule {
        static ProgramOuterClass.Programs programs(JsonElement schedule, String channelId, String date) {
            JsonObject all = schedule.getAsJsonObject();
            JsonArray day = all.has(channelId) ? all.getAsJsonArray(channelId) : all.getAsJsonArray("default");
            LocalDate d = date.isEmpty() ? LocalDate.now()
                    : LocalDate.parse(date.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
            ProgramOuterClass.Programs.Builder out = ProgramOuterClass.Programs.newBuilder();
            for (int i = 0; i < day.size(); i++) {
                JsonObject item = day.get(i).getAsJsonObject();
                long start = epoch(d, item.get("at").getAsString());
                long end = i + 1 < day.size()
                        ? epoch(d, day.get(i + 1).getAsJsonObject().get("at").getAsString())
                        : epoch(d.plusDays(1), "00:00");
                out.addPrograms(ProgramOuterClass.Program.newBuilder()
                        .setName(item.get("name").getAsString()).setStart(start).setEnd(end));
            }
            return out.build();
        }

        private static long epoch(LocalDate d, String hhmm) {
            return d.atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).toEpochSecond();
        }
    }
}
