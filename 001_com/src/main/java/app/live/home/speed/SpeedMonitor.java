package app.live.home.speed;

import app.AppConstants;
import app.live.ui.AppRuntime;
import app.live.ui.NetSpeedMonitor;
import callbacks.StringCallback;

/**
 * Shows the loading speed: runs NetSpeedMonitor's sampling and hands its text to the callback once
 * a second on the main thread until stopped.
 */
public class SpeedMonitor implements Runnable {
    private final StringCallback callback;

    public SpeedMonitor(StringCallback callback) {
        this.callback = callback;
    }

    /**
     * @param now true reports the current text at once, false waits for the first tick.
     */
    public void start(boolean now) {
        AppRuntime.getInstance().removeCallbacks(this);
        NetSpeedMonitor.start(AppConstants.context);
        if (now) {
            run();
        } else {
            AppRuntime.getInstance().postDelayed(this, 1000);
        }
    }

    public void stop() {
        AppRuntime.getInstance().removeCallbacks(this);
        NetSpeedMonitor.stop();
    }

    @Override
    public void run() {
        callback.onMessage(NetSpeedMonitor.getSpeedText());
        AppRuntime.getInstance().postDelayed(this, 1000);
    }
}
