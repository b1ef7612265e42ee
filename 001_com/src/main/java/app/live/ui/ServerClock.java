package app.live.ui;

import android.content.Context;

import app.config.AppConfig;

import java.util.Calendar;

/**
 * The server's clock: the local clock plus the offset last reported by the server. The settings
 * store half is {@link AppConfig}, whose single instance this is.
 */
public class ServerClock extends AppConfig {
    private static volatile long offsetMs;

    public static ServerClock getInstance() {
        return (ServerClock) AppConfig.instance;
    }

    public static ServerClock getInstance(Context context) {
        return getInstance();
    }

    /** Takes the server's time (ms), e.g. from a response's Date header. */
    public void setServerTime(long serverMs) {
        offsetMs = serverMs - System.currentTimeMillis();
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis() + offsetMs;
    }

    /** A time in seconds becomes milliseconds; a time in milliseconds stays. */
    public static long normalizeTime(long time) {
        return time < 100000000000L ? time * 1000L : time;
    }

    /** Whether the server's time of day lies in [start, end], both "HH:mm" or "HH:mm:ss". */
    public static boolean isInTimeRange(String start, String end) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(getInstance().currentTimeMillis());
        int time = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        int from = secondOfDay(start);
        int to = secondOfDay(end);
        return from <= to ? time >= from && time <= to : time >= from || time <= to;
    }

    private static int secondOfDay(String hms) {
        String[] parts = hms.trim().split(":");
        int seconds = 0;
        for (int i = 0; i < 3; i++) {
            seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
        }
        return seconds;
    }
}
