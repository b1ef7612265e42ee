/*
 * Wakes a dark screen briefly, and only after setWake(true) has armed it; getInstance must be
 * called first, because it is where the PowerManager is fetched.
 */
package app.core.base.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen on when asked to (a first touch on the home screen).
 */
public class ScreenWakeUtil {
    private static ScreenWakeUtil instance;
    private final PowerManager powerManager;
    private boolean wake;

    private ScreenWakeUtil(Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public static synchronized ScreenWakeUtil getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton never holds on to an activity the
            // caller passed.
            instance = new ScreenWakeUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void setWake(boolean wake) {
        this.wake = wake;
    }

    @SuppressWarnings("deprecation")
    public void wake(Context context) {
        if (!wake || powerManager.isInteractive()) {
            return;
        }
        PowerManager.WakeLock lock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "live:wake");
        // The three-second timeout releases the lock by itself, so no release call is needed;
        // after that the system's own screen timeout applies again.
        lock.acquire(3000);
    }
}
