package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times in milliseconds: the day (format, formatDate) and the time of day (formatTime).
 */
public class TimeFormatter {

    public static String format(long timeMs) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(timeMs));
    }

    public static String formatDate(long timeMs) {
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(timeMs));
    }

    public static String formatTime(long timeMs) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(timeMs));
    }
}
