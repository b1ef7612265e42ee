/*
 * Answers layout and style questions from the app flavour, and device questions from the system
 * configuration and the low-RAM flag. The many style flags are aliases of isLayoutA, isLayoutB or
 * isSimpleStyle. The device checks build on isTv, so isTablet, isPhone and isFocusDisabled all
 * rule out a TV first.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.AppConstants;
import app.live.ui.AppSettings;

/**
 * Layout and style flags, which follow the app flavour (AppSettings), and the device's kind.
 * Layout A is the audiovisual app's, layout B the kklive app's; the vaci/itv apps use the simple
 * style.
 */
public class DeviceUtil {

    public static boolean isLayoutA() {
        return AppSettings.isAudiovisualApp();
    }

    public static boolean isLayoutB() {
        return AppSettings.isKkliveApp();
    }

    public static boolean isAdvStyle() {
        return isLayoutA();
    }

    public static boolean isSpecialDevice() {
        return isLayoutA();
    }

    public static boolean isKkLiveStyle() {
        return isLayoutB();
    }

    public static boolean isLabelStyle() {
        return isLayoutB();
    }

    public static boolean isCrumbStyle() {
        return isLayoutB();
    }

    public static boolean isLocalMode() {
        return isLayoutB();
    }

    public static boolean isSortFirst() {
        return isLayoutB();
    }

    public static boolean isMoreEntryEnabled() {
        return isLayoutA() || isLayoutB();
    }

    public static boolean isSimpleStyle() {
        return AppSettings.isVaciOrItvApp();
    }

    public static boolean isCacheSupported() {
        return isSimpleStyle();
    }

    public static boolean isTv() {
        Configuration config = Resources.getSystem().getConfiguration();
        // The mask keeps only the type bits of uiMode, so night-mode bits do not change the
        // answer.
        return (config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTablet() {
        // Read from the system resources' configuration: a non-TV whose smallest width is 600dp or
        // more is a tablet, while one at 411dp is not.
        return !isTv() && Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone() {
        // A device that is neither a TV nor a tablet is a phone, so exactly one of the three
        // checks is true.
        return !isTv() && !isTablet();
    }

    public static boolean isCompactMode() {
        return isPhone();
    }

    public static boolean isFocusDisabled() {
        return !isTv();
    }

    public static boolean isLowPerformance() {
        ActivityManager am = (ActivityManager) AppConstants.context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.isLowRamDevice();
    }

    public static boolean hasCapability() {
        return !isLowPerformance();
    }
}
