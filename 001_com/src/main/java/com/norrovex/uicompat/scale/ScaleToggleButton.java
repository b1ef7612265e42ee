/*
 * A ToggleButton whose text sizes are scaled by ScaleSizeUtil and whose background resources are
 * rescaled after they are set. Both constructors re-set the inflated size so it is scaled once.
 */
package com.norrovex.uicompat.scale;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ToggleButton;

@SuppressLint("AppCompatCustomView")
public class ScaleToggleButton extends ToggleButton {

    public ScaleToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTextSize is in pixels, which lines up with the pixel unit the one-argument setter
        // assumes.
        setTextSize(getTextSize());
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        ScaleSizeUtil.getInstance().scaleBackground(this, resId);
    }

    @Override
    public void setTextSize(float size) {
        // A plain float is treated as pixels, not the framework's default unit.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public ScaleToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextSize(getTextSize());
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Every size setter ends here, so each size is scaled exactly once per call.
        super.setTextSize(unit, ScaleSizeUtil.getInstance().scaleTextSize(size));
    }

}
