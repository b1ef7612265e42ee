package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.common.core.image.ImageOptions;

/**
 * The loader's calls by resource, bitmap and URL-with-placeholder, under the names its callers use.
 */
public class ImageLoader2 {
    public static void loadResource(ImageView imageView, int resId) {
        ImageLoader.load(imageView, resId);
    }

    public static void setResource(ImageView imageView, int resId) {
        ImageLoader.load(imageView, resId);
    }

    public static void setImageResource(ImageView imageView, int resId) {
        ImageLoader.load(imageView, resId);
    }

    public static void loadDrawable(ImageView imageView, int resId) {
        ImageLoader.load(imageView, resId);
    }

    public static void load(Context context, int resId, ImageView imageView, ImageOptions options) {
        ImageLoader.load(context, resId, imageView, options);
    }

    public static void loadResource(Context context, int resId, ImageView imageView, ImageOptions options) {
        ImageLoader.load(context, resId, imageView, options);
    }

    public static void loadImage(Context context, int resId, ImageView imageView, ImageOptions options) {
        ImageLoader.load(context, resId, imageView, options);
    }

    public static void loadUrl(Context context, String url, int placeholder, ImageView imageView) {
        ImageLoader.load(context, url, imageView, new ImageOptions().placeholder(placeholder));
    }

    public static void loadBitmap(Context context, Bitmap bitmap, ImageView imageView) {
        Glide.with(context).load(bitmap).into(imageView);
    }
}
