/*
 * An EditText whose text size and backgrounds set in code are passed through ScaleSizeUtil. Each
 * constructor re-applies the current pixel text size through setTextSize, so the initial size from
 * XML or the theme is scaled as well.
 */
package com.norrovex.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

public class ScaleEditText extends EditText {
    public ScaleEditText(Context context) {
        super(context);
        // The size returned by getTextSize is in pixels, the unit the one-argument setTextSize
        // assumes.
        setTextSize(getTextSize());
    }

    public ScaleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextSize(getTextSize());
    }

    public ScaleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(getTextSize());
    }

    @Override // android.view.View
    public void setBackgroundResource(int resId) {
        // super applies the resource, and then scaleBackground is given this view and that id.
        super.setBackgroundResource(resId);
        ScaleSizeUtil.getInstance().scaleBackground(this, resId);
    }

    @Override // android.widget.TextView
    public void setTextSize(float size) {
        // A bare size is treated as pixels rather than sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * The size passes through scaleTextSize before it reaches TextView, regardless of the unit.
     */
    @Override // android.widget.TextView
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, ScaleSizeUtil.getInstance().scaleTextSize(size));
    }
}
