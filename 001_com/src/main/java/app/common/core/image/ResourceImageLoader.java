/*
 * Passes a drawable resource id to ImageLoader.load for the given view.
 */
package app.common.core.image;

import android.widget.ImageView;

import app.image.ImageLoader;

public class ResourceImageLoader {
    public static void loadResource(ImageView imageView, int resId) {
        ImageLoader.load(imageView, resId);
    }
}
