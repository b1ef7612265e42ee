/*
 * All calls are static. The URL and resource loads share one pattern: an optional ImageOptions
 * becomes a Glide RequestOptions with the same placeholder for loading and for error, plus its
 * transform when one is set. The alias methods all end in these loads. QR codes skip Glide: ZXing
 * encodes the text, and the matrix is painted pixel by pixel into a bitmap set straight on the
 * view.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

import app.common.core.image.ImageOptions;

/**
 * The app's image loader (Glide): URLs and bundled drawables into image views, with a
 * placeholder and bitmap transform from ImageOptions, and QR codes drawn from a text.
 */
public class ImageLoader {

    public static void load(Context context, String url, ImageView imageView, ImageOptions options) {
        // Without options the placeholder is 0, and setImageResource(0) leaves the view with no
        // image.
        int placeholder = options == null ? 0 : options.getPlaceholder();
        // A null or empty url never reaches Glide; the placeholder is shown at once.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
            return;
        }
        RequestBuilder<?> request = Glide.with(context).load(url);
        // With null options Glide's defaults apply, so there is no placeholder or error image.
        if (options != null) {
            // Using the placeholder as the error image makes a failed load look the same as one
            // still in progress.
            RequestOptions requestOptions = new RequestOptions().placeholder(placeholder).error(placeholder);
            if (options.getTransform() != null) {
                requestOptions = requestOptions.transform(options.getTransform());
            }
            request = request.apply(requestOptions);
        }
        request.into(imageView);
    }

    /**
     * Unlike the url overload this has no empty check, so every resId, including 0, goes to Glide.
     */
    public static void load(Context context, int resId, ImageView imageView, ImageOptions options) {
        RequestBuilder<?> request = Glide.with(context).load(resId);
        if (options != null) {
            int placeholder = options.getPlaceholder();
            RequestOptions requestOptions = new RequestOptions().placeholder(placeholder).error(placeholder);
            if (options.getTransform() != null) {
                requestOptions = requestOptions.transform(options.getTransform());
            }
            request = request.apply(requestOptions);
        }
        request.into(imageView);
    }

    public static void load(ImageView imageView, int resId) {
        load(imageView.getContext(), resId, imageView, null);
    }

    public static void loadUrl(Context context, String url, ImageView imageView) {
        load(context, url, imageView, null);
    }

    /**
     * Overload resolution sends a String with two ints here, to the QR path rather than the URL
     * load.
     */
    public static void load(ImageView imageView, String text, int size, int margin) {
        loadQrImage(imageView, text, size, margin);
    }

    /** Shows the text as a size x size QR code with a quiet zone of margin modules. */
    public static void loadQrImage(ImageView imageView, String text, int size, int margin) {
        // Empty text or a non-positive size leaves the view's current image untouched.
        if (TextUtils.isEmpty(text) || size <= 0) {
            return;
        }
        try {
            // The MARGIN hint sets the quiet zone in modules, and the writer scales the code to
            // fill size by size, so the matrix is exactly size wide and high.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.MARGIN, margin));
            // Pixels are row-major: with size 200, the point x=5, y=2 lands at index 2*200+5 =
            // 405.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            imageView.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // When encoding fails the view is cleared, so it does not keep showing an earlier
            // code.
            imageView.setImageDrawable(null);
        }
    }

    // The loader's calls by resource, bitmap and URL-with-placeholder, under the names its callers use.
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

    public static void loadResource(Context context, int resId, ImageView imageView, ImageOptions options) {
        ImageLoader.load(context, resId, imageView, options);
    }

    public static void loadImage(Context context, int resId, ImageView imageView, ImageOptions options) {
        ImageLoader.load(context, resId, imageView, options);
    }

    public static void loadUrl(Context context, String url, int placeholder, ImageView imageView) {
        // Only a placeholder is set, so this load has no transform.
        ImageLoader.load(context, url, imageView, new ImageOptions().placeholder(placeholder));
    }

    public static void loadBitmap(Context context, Bitmap bitmap, ImageView imageView) {
        // The bitmap goes through Glide with no options, so there is no placeholder or transform.
        Glide.with(context).load(bitmap).into(imageView);
    }
}
