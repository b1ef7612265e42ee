package app.live.home.helper;

import android.content.Context;

/**
 * Splits the home screen for taps: the left half opens the menu, the rest the channel panel.
 */
public class TouchUtil {
    public static boolean isLeftSide(Context context, float x) {
        return x < context.getResources().getDisplayMetrics().widthPixels / 2f;
    }
}
