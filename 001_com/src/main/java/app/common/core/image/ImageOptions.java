package app.common.core.image;

import com.bumptech.glide.load.Transformation;
import android.graphics.Bitmap;

/**
 * What a load shows while it runs or when it fails (placeholder) and how the bitmap is shaped.
 */
public class ImageOptions {
    private int placeholder;
    private Transformation<Bitmap> transform;

    public static ImageOptions defaults() {
        return new ImageOptions();
    }

    public ImageOptions placeholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public void setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
    }

    public void setTransform(Transformation<Bitmap> transform) {
        this.transform = transform;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public Transformation<Bitmap> getTransform() {
        return transform;
    }
}
