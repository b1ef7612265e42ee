/*
 * A ViewPager that scales its layout through ScaleSizeUtil once XML inflation is done, and
 * rescales background resources when they are set. Neither constructor scales anything.
 */
package com.norrovex.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ScaleViewPager extends ViewPager {

    public ScaleViewPager(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the superclass finishes inflating, so the children from XML are already
        // attached when the group is scaled.
        ScaleSizeUtil.getInstance().scaleViewGroup(this);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        ScaleSizeUtil.getInstance().scaleBackground(this, resId);
    }

    public ScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
