/*
 * A TextView that passes every text size through ScaleSizeUtil.scaleTextSize and rescales any
 * background resource after it is applied. Each constructor re-sets the size read from XML, so the
 * inflated size is scaled once.
 */
package com.norrovex.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 将TextView Size根据比例缩放
 */
public class ScaleTextView extends TextView {

    public ScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getTextSize returns pixels, which matches the pixel unit used by the one-argument
        // setter.
        setTextSize(getTextSize());
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        ScaleSizeUtil.getInstance().scaleBackground(this, resId);
    }

    @Override
    public void setTextSize(float size) {
        // The size is taken as pixels rather than the framework's default unit, so callers must
        // pass pixel values.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Scaling applies to the number whatever the unit is, before the framework converts it.
        super.setTextSize(unit, ScaleSizeUtil.getInstance().scaleTextSize(size));
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(getTextSize());
    }

    public ScaleTextView(Context context) {
        super(context);
        setTextSize(getTextSize());
    }

}
