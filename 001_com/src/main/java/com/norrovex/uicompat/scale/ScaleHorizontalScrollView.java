/*
 * A HorizontalScrollView that hands itself to ScaleSizeUtil.scaleViewGroup after its XML content
 * is inflated, and passes backgrounds set in code to scaleBackground.
 */
package com.norrovex.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ScaleHorizontalScrollView extends HorizontalScrollView {
    public ScaleHorizontalScrollView(Context context) {
        super(context);
    }

    public ScaleHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override // android.view.ViewGroup, android.view.View
    public void onFinishInflate() {
        // This is called once the declared children exist, so scaleViewGroup sees the full
        // inflated content. Views added in code afterwards are not scaled by this step.
        super.onFinishInflate();
        ScaleSizeUtil.getInstance().scaleViewGroup(this);
    }

    @Override // android.view.View
    public void setBackgroundResource(int resId) {
        // The resource is applied first, and then this view and its id go to scaleBackground.
        super.setBackgroundResource(resId);
        ScaleSizeUtil.getInstance().scaleBackground(this, resId);
    }
}
