/*
 * An androidx GridLayout that passes itself to ScaleSizeUtil.scaleViewGroup after inflation and
 * routes backgrounds set in code through scaleBackground.
 */
package com.norrovex.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;

import androidx.gridlayout.widget.GridLayout;

public class ScaleGridLayout extends GridLayout {
    public ScaleGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScaleGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override // androidx.gridlayout.widget.GridLayout, android.view.ViewGroup, android.view.View
    public void onFinishInflate() {
        // By the time this runs, the XML children are all attached, so scaleViewGroup gets the
        // whole inflated grid. Views added afterwards are not included.
        super.onFinishInflate();
        ScaleSizeUtil.getInstance().scaleViewGroup(this);
    }

    @Override // android.view.View
    public void setBackgroundResource(int resId) {
        // The background is applied first, and then scaleBackground sees the same id.
        super.setBackgroundResource(resId);
        ScaleSizeUtil.getInstance().scaleBackground(this, resId);
    }
}
