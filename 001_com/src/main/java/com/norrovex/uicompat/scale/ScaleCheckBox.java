/*
 * A CheckBox that routes its text size and code-set backgrounds through ScaleSizeUtil. The
 * constructors run the current pixel size back through setTextSize so that the starting size is
 * scaled too.
 */
package com.norrovex.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

public class ScaleCheckBox extends CheckBox {
    public ScaleCheckBox(Context context) {
        super(context);
        // getTextSize gives pixels, the same unit the one-argument setTextSize applies.
        setTextSize(getTextSize());
    }

    public ScaleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextSize(getTextSize());
    }

    public ScaleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(getTextSize());
    }

    @Override // android.view.View
    public void setBackgroundResource(int resId) {
        // super sets the background first, and then scaleBackground gets this view with the same
        // resource id.
        super.setBackgroundResource(resId);
        ScaleSizeUtil.getInstance().scaleBackground(this, resId);
    }

    @Override // android.widget.TextView
    public void setTextSize(float size) {
        // A bare size is taken as pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * In every unit, the size is first passed through scaleTextSize and only then handed to
     * TextView.
     */
    @Override // android.widget.TextView
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, ScaleSizeUtil.getInstance().scaleTextSize(size));
    }
}
