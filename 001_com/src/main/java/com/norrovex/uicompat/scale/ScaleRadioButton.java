/*
 * A RadioButton whose text size and code-set backgrounds are routed through ScaleSizeUtil. The
 * constructors push the pixel size from the theme or XML back through setTextSize, so that the
 * starting size is scaled like any later one.
 */
package com.norrovex.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

public class ScaleRadioButton extends RadioButton {
    public ScaleRadioButton(Context context) {
        super(context);
        // getTextSize reports pixels, which is the unit the one-argument setTextSize now applies.
        setTextSize(getTextSize());
    }

    public ScaleRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextSize(getTextSize());
    }

    public ScaleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(getTextSize());
    }

    @Override // android.view.View
    public void setBackgroundResource(int resId) {
        // The resource is set by super first, and then scaleBackground is called with this view
        // and the id.
        super.setBackgroundResource(resId);
        ScaleSizeUtil.getInstance().scaleBackground(this, resId);
    }

    @Override // android.widget.TextView
    public void setTextSize(float size) {
        // A bare size counts as pixels rather than sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Any size, in any unit, goes through scaleTextSize before it is passed to TextView.
     */
    @Override // android.widget.TextView
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, ScaleSizeUtil.getInstance().scaleTextSize(size));
    }
}
