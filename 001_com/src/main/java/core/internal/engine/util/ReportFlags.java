package core.internal.engine.util;

/**
 * Whether the TV SDK reports its plug-in upgrades.
 */
public class ReportFlags {
    public static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        ReportFlags.enabled = enabled;
    }
}
