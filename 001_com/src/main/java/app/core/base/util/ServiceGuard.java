package app.core.base.util;

/**
 * Whether the home screen is in the foreground.
 */
public class ServiceGuard {
    private static volatile boolean active;

    public static void setActive(boolean value) {
        active = value;
    }
}
