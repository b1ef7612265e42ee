/*
 * Estimates download speed from TrafficStats, keeping static state shared by a Timer thread and
 * its callers. start records a baseline and schedules a task every second that samples only on
 * even ticks, so speedKbps refreshes about every two seconds. getSpeedText formats the latest
 * value, and stop cancels the timer.
 */
package app.live.ui;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedMonitor {
    static int maxFailures = 4;
    static int failureCount = 1;
    private static Context context;
    private static Timer timer;
    private static int dotsCount;
    private static int tickCount;
    private static long speedKbps;
    private static long lastRxTotal;
    private static long lastSampleTime;

    public static int getTickCount() {
        return tickCount;
    }

    public static int incrementTick() {
        return tickCount++;
    }

    public static void updateSpeed() {
        sampleSpeed();
    }

    public static String getSpeedText() {
        // Above 512 the text becomes a loading message instead of a number. Only that message gets
        // one to three trailing dots, cycling across calls, and when isKkliveApp() is true it is
        // returned without dots.
        String text = speedKbps > 512 ? "努力加载中..." : speedKbps + "Kb/s";

        if (AppSettings.isKkliveApp()) {
            return text;
        }

        if (text.contains("Kb/s")) {
            return text;
        }

        dotsCount++;

        if (dotsCount == 1) {
            return text + ".";
        }

        if (dotsCount == 2) {
            return text + "..";
        }

        if (dotsCount == 3) {
            dotsCount = 0;
            return text + "...";
        }

        return text;
    }

    private static long getTotalRxKb() {
        long receivedBytes = 0;

        // Reads device-wide received bytes, but only when per-uid stats are supported (a value of
        // -1 means unsupported); otherwise the result is 0. The returned value is in units of 1024
        // bytes.
        if (TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) != -1) {
            receivedBytes = TrafficStats.getTotalRxBytes();
        }

        return receivedBytes / 1024;
    }

    private static void sampleSpeed() {
        try {
            long currentReceivedKb = getTotalRxKb();
            long currentTime = System.currentTimeMillis();

            // Kilobytes received since the last sample, per elapsed second. For example, 600 KB
            // over 2000 ms gives 300.
            speedKbps = ((currentReceivedKb - lastRxTotal) * 1000) / (currentTime - lastSampleTime);
            lastSampleTime = currentTime;
            lastRxTotal = currentReceivedKb;
        } catch (Exception e) {
            Log.e("NetWorkSpeedUtils:", "", e);

            // Any exception, including a zero elapsed time, makes this loop count failureCount up
            // to maxFailures and stop the timer.
            do {
                failureCount++;

                if (failureCount >= maxFailures) {
                    stop();
                    return;
                }
            } while (failureCount < maxFailures);
        }
    }

    public static void start(Context appContext) {
        context = appContext;

        try {
            // Calling start again while the timer is running only replaces the context.
            if (timer == null) {
                lastRxTotal = getTotalRxKb();
                lastSampleTime = System.currentTimeMillis();

                timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        if (getTickCount() % 2 == 0) {
                            updateSpeed();
                        }

                        incrementTick();
                    }
                }, 1000, 1000);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void stop() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Throwable ignored) {
        }
    }

}
