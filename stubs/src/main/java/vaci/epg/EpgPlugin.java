/*
 * Stand-in for the facade class of the guide plug-in (vaci_epg dex, outside code that can't be had). It is
 * compiled into the app, so the plug-in's DexClassLoader finds it through its parent. Only the static methods
 * core.internal.engine.epg.EpgBridge calls: queryEpg asks the programme endpoint that the host's api.prefs
 * point at ("program": /programs?channelId=&date=) and hands back the day's Programs as JSON text.
 */
package vaci.epg;

import android.content.Context;
import android.util.Log;

import api.Common;
import api.live.ProgramOuterClass;

import com.google.protobuf.util.JsonFormat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class EpgPlugin {
    private static Context context;
    private static boolean debug;
    private static boolean proxyBlock;

    public static int init(Context context) {
        EpgPlugin.context = context.getApplicationContext();
        return 0;
    }

    public static void setDebug(boolean debug) {
        EpgPlugin.debug = debug;
    }

    /** When set, requests go out directly, past any system proxy. */
    public static void setProxyBlock(boolean block) {
        proxyBlock = block;
    }

    public static String queryEpg(String channelId, String date) throws IOException {
        String domain = context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE).getString("program", null);
        if (domain == null) throw new IOException("no backend address for program");
        URL url = new URL(domain + "/programs?channelId=" + URLEncoder.encode(channelId, "UTF-8")
                + "&date=" + URLEncoder.encode(date, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) (proxyBlock ? url.openConnection(Proxy.NO_PROXY) : url.openConnection());
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            Common.Respone respone = Common.Respone.parseFrom(in);
            if (respone.getCode() != 0) throw new IOException("programs " + respone.getCode() + " " + respone.getMsg());
            String epg = JsonFormat.printer().print(respone.getData().unpack(ProgramOuterClass.Programs.class));
            if (debug) Log.d("EpgPlugin", url + " -> " + epg);
            return epg;
        } finally {
            connection.disconnect();
        }
    }
}
