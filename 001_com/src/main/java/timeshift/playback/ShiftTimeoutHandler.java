/*
 * Keeps one shared auto-close timer for the time-shift dialog: scheduleTimeout posts a delayed
 * message, and when it arrives the bound dialog is closed only if its resumed flag is set. The
 * delay is a static field read at scheduling time, so resetTimeout or suspendTimeout must run
 * before scheduleTimeout to take effect.
 */
package timeshift.playback;

import android.os.Handler;
import android.os.Message;

public class ShiftTimeoutHandler extends Handler {
    private static final int MSG_TIMER = 1;
    public static int timeoutMillis = 10000; // 10秒
    public TimeShiftDialog dialog;

    public static ShiftTimeoutHandler instance = new ShiftTimeoutHandler();


    public static ShiftTimeoutHandler getInstance() {
        return instance;
    }


    public static void resetTimeout() {
        timeoutMillis = 10000; // 重置为10秒
    }

    public static void suspendTimeout() {
        // 999999 ms is about 16 min 40 s.
        timeoutMillis = 999999; // 设置为很大的值,相当于暂停超时
    }

    public void setDialog(TimeShiftDialog dialog) {
        this.dialog = dialog;
    }

    public void scheduleTimeout() {
        sendEmptyMessageDelayed(MSG_TIMER, timeoutMillis);
    }

    public void cancelTimeout() {
        removeMessages(MSG_TIMER);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_TIMER:
                // 确保dialog不为null且可见
                if (dialog != null && dialog.resumed) {
                    dialog.close();
                }
                break;
        }
    }
}
