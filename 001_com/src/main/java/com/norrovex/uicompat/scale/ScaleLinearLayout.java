/*
 * A LinearLayout that gives itself to ScaleSizeUtil.scaleViewGroup after inflation and passes
 * backgrounds set in code to scaleBackground.
 */
package com.norrovex.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScaleLinearLayout extends LinearLayout {
    public ScaleLinearLayout(Context context) {
        super(context);
    }

    public ScaleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override // android.view.ViewGroup, android.view.View
    public void onFinishInflate() {
        // The XML children are all in place when this runs, so scaleViewGroup sees the full
        // layout. Children added later are not covered.
        super.onFinishInflate();
        ScaleSizeUtil.getInstance().scaleViewGroup(this);
    }

    @Override // android.view.View
    public void setBackgroundResource(int resId) {
        // super applies the background, and then scaleBackground gets the same id.
        super.setBackgroundResource(resId);
        ScaleSizeUtil.getInstance().scaleBackground(this, resId);
    }
}
