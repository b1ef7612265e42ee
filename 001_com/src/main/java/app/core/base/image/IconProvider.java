package app.core.base.image;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.AppConstants;

/**
 * The app's bundled icons as drawables, for loads that show one while a picture comes in.
 */
public class IconProvider {
    private static final IconProvider INSTANCE = new IconProvider();

    public static IconProvider getInstance() {
        return INSTANCE;
    }

    public Drawable getIcon(int resId) {
        return resId == 0 ? null : ContextCompat.getDrawable(AppConstants.context, resId);
    }
}
