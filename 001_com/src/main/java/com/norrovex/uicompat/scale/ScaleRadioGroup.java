/*
 * A RadioGroup that hands itself to ScaleSizeUtil.scaleViewGroup once its XML children are
 * inflated, and that routes backgrounds set in code through scaleBackground.
 */
package com.norrovex.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class ScaleRadioGroup extends RadioGroup {
    public ScaleRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleRadioGroup(Context context) {
        super(context);
    }

    @Override // android.widget.RadioGroup, android.view.ViewGroup, android.view.View
    public void onFinishInflate() {
        // All declared radio buttons are attached by this point, so scaleViewGroup covers them.
        // Buttons added later in code are not covered here.
        super.onFinishInflate();
        ScaleSizeUtil.getInstance().scaleViewGroup(this);
    }

    @Override // android.view.View
    public void setBackgroundResource(int resId) {
        // super applies the resource, and then scaleBackground gets the view and the same id.
        super.setBackgroundResource(resId);
        ScaleSizeUtil.getInstance().scaleBackground(this, resId);
    }
}
