package app.core.base.util;

/**
 * Whether the player screen is up and keeps the screen on.
 */
public class PowerState {
    private static volatile boolean keepOn;

    public static void setKeepOn(boolean on) {
        keepOn = on;
    }

    public static boolean isActive() {
        return keepOn;
    }
}
