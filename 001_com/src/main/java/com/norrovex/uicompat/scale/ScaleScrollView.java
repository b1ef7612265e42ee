/*
 * A ScrollView that gives itself to ScaleSizeUtil.scaleViewGroup once its XML content is inflated,
 * and that passes backgrounds set in code to scaleBackground.
 */
package com.norrovex.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScaleScrollView extends ScrollView {
    public ScaleScrollView(Context context) {
        super(context);
    }

    public ScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override // android.view.ViewGroup, android.view.View
    public void onFinishInflate() {
        // The declared child is attached by the time this runs, so scaleViewGroup sees the
        // inflated content. Anything added later in code is not covered.
        super.onFinishInflate();
        ScaleSizeUtil.getInstance().scaleViewGroup(this);
    }

    @Override // android.view.View
    public void setBackgroundResource(int resId) {
        // super sets the resource, and then scaleBackground gets this view and the same id.
        super.setBackgroundResource(resId);
        ScaleSizeUtil.getInstance().scaleBackground(this, resId);
    }
}
