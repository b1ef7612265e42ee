/*
 * Runs a once-a-second loop on the main thread that calls updateProgress on the bound dialog. One
 * shared instance serves every dialog: bind chooses the target, start restarts the loop after
 * dropping any pending tick, and release stops it and unbinds.
 */
package timeshift.playback.seek;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import timeshift.playback.TimeShiftDialog;

/**
 * A single shared handler that moves the bound dialog's seek bar with playback once a second
 * while the dialog is shown.
 */
public class SeekTimeoutHandler extends Handler {
    private static final int MSG_UPDATE = 1;
    private static final long INTERVAL_MS = 1000;
    private static final SeekTimeoutHandler instance = new SeekTimeoutHandler();
    private TimeShiftDialog dialog;

    private SeekTimeoutHandler() {
        super(Looper.getMainLooper());
    }

    public static SeekTimeoutHandler getInstance() {
        return instance;
    }

    public void bind(TimeShiftDialog dialog) {
        this.dialog = dialog;
    }

    public void start() {
        removeMessages(MSG_UPDATE);
        sendEmptyMessageDelayed(MSG_UPDATE, INTERVAL_MS);
    }

    public void release() {
        removeMessages(MSG_UPDATE);
        dialog = null;
    }

    @Override
    public void handleMessage(Message msg) {
        // The loop ends by itself once the dialog is unbound or not resumed, and only start begins
        // it again.
        if (msg.what == MSG_UPDATE && dialog != null && dialog.resumed) {
            dialog.updateProgress();
            sendEmptyMessageDelayed(MSG_UPDATE, INTERVAL_MS);
        }
    }
}
