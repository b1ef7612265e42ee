package app.util;

import android.graphics.drawable.ColorDrawable;

/**
 * A solid colour with a square intrinsic size, for marks drawn beside text.
 */
public class ColorSizeDrawable extends ColorDrawable {
    private final int size;

    public ColorSizeDrawable(int color, int size) {
        super(color);
        this.size = size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
