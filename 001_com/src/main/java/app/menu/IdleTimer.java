/*
 * Dismisses the player menu after an idle delay. start queues message 1 to fire after
 * timeoutMillis, stop removes it, and handleMessage dismisses the listener only while it is shown.
 * timeoutMillis is static and is read each time start runs.
 */
package app.menu;

import android.os.Handler;
import android.os.Message;

public class IdleTimer extends Handler {
    public static IdleTimer instance = new IdleTimer();
    public PlayerMenuFragment listener;

    public static IdleTimer getInstance() {
        return instance;
    }

    public static int timeoutMillis = 10 * 1000;

    public static void resetTimeout() {
        timeoutMillis = 10 * 1000;
    }

    public static void disableTimeout() {
        timeoutMillis = 999999;
    }

    public void setListener(PlayerMenuFragment l) {
        listener = l;
    }

    /**
     * Does not remove an earlier pending message.
     */
    public void start() {
        sendEmptyMessageDelayed(1, timeoutMillis);
    }

    public void stop() {
        removeMessages(1);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            if (listener != null && listener.shown) {
                listener.dismissSafely();
            }
        }
    }
}
