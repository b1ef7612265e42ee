/*
 * Closes the main menu after a period of inactivity. restart replaces any pending message 1 with a
 * new one delayed by DEFAULT_TIMEOUT milliseconds, and cancel drops it. When the message arrives,
 * closeMenu runs only if a callback is set and it is resumed.
 */
package app.menu2;

import android.os.Handler;
import android.os.Message;

public class IdleTimer extends Handler {
    public static IdleTimer INSTANCE = new IdleTimer();

    public static IdleTimer getInstance() {
        return INSTANCE;
    }

    /**
     * 30000 ms is 30 seconds. The value is static and writable, takes effect at the next restart,
     * and resetTimeout puts it back to 30000.
     */
    public static int DEFAULT_TIMEOUT = 30000;

    public static void resetTimeout() {
        DEFAULT_TIMEOUT = 30000;
    }

    public MainMenuDialog callback;

    public void setCallback(MainMenuDialog callback) {
        this.callback = callback;
    }

    public void restart() {
        removeMessages(1);
        sendEmptyMessageDelayed(1, DEFAULT_TIMEOUT);
    }

    public void cancel() {
        removeMessages(1);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            if (callback != null && callback.isResumed) {
                callback.closeMenu();
            }
        }
    }
}
