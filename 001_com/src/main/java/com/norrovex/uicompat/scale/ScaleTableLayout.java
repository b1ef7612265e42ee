/*
 * A TableLayout whose direct children get their size, margins and padding scaled to the screen
 * once inflated, and whose shape or selector background, set by resource id, gets scaled strokes.
 */
package com.norrovex.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class ScaleTableLayout extends TableLayout {
    public ScaleTableLayout(Context context) {
        super(context);
    }

    public ScaleTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override // android.view.ViewGroup, android.view.View
    public void onFinishInflate() {
        super.onFinishInflate();
        ScaleSizeUtil.getInstance().scaleViewGroup(this);
    }

    @Override // android.view.View
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        // Runs after the plain set, so a background that is not an XML shape or selector keeps the
        // drawable super installed.
        ScaleSizeUtil.getInstance().scaleBackground(this, resId);
    }
}
