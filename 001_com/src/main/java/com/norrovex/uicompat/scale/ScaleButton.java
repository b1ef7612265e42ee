/*
 * A Button whose text sizes and code-set background resources both pass through ScaleSizeUtil.
 * Each constructor feeds the pixel size that the theme or XML produced back through setTextSize,
 * so that inflated and code-built buttons alike get a scaled size.
 */
package com.norrovex.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class ScaleButton extends Button {
    public ScaleButton(Context context) {
        super(context);
        // getTextSize returns pixels, which matches the pixel unit that the one-argument
        // setTextSize uses.
        setTextSize(getTextSize());
    }

    public ScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextSize(getTextSize());
    }

    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(getTextSize());
    }

    @Override // android.view.View
    public void setBackgroundResource(int resId) {
        // The resource is applied first, and then scaleBackground receives this view and the same
        // id.
        super.setBackgroundResource(resId);
        ScaleSizeUtil.getInstance().scaleBackground(this, resId);
    }

    @Override // android.widget.TextView
    public void setTextSize(float size) {
        // A bare size counts as pixels here, not sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Every size is passed through scaleTextSize before TextView sees it, whatever the unit.
     */
    @Override // android.widget.TextView
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, ScaleSizeUtil.getInstance().scaleTextSize(size));
    }
}
