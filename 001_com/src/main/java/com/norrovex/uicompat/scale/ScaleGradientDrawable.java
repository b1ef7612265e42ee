/*
 * A GradientDrawable whose four-argument setStroke passes the width, dash width and dash gap
 * through ScaleSizeUtil.scaleStrokeWith.
 */
package com.norrovex.uicompat.scale;

import android.graphics.drawable.GradientDrawable;

public class ScaleGradientDrawable extends GradientDrawable {
    @Override // android.graphics.drawable.GradientDrawable
    public void setStroke(int width, int color, float dashWidth, float dashGap) {
        super.setStroke(ScaleSizeUtil.getInstance().scaleStrokeWith(width), color, ScaleSizeUtil.getInstance().scaleStrokeWith(dashWidth), ScaleSizeUtil.getInstance().scaleStrokeWith(dashGap));
    }
}
