package app.live.ui;

/**
 * Whether the app was started by another app's channel request (ThirdLaunchActivity).
 */
public class ScreenPowerHelper {
    private static volatile boolean thirdLaunch;

    public static boolean isThirdLaunch() {
        return thirdLaunch;
    }

    public static void setThirdLaunch(boolean value) {
        thirdLaunch = value;
    }
}
