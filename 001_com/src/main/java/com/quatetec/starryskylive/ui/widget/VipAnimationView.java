/*
 * Plays a short glow on a gold border. The constructor builds the frame and an alpha animator.
 * start makes the view and its parent visible and restarts the animator from transparent, and stop
 * cancels it and hides the view.
 */
package com.quatetec.starryskylive.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shown when member playback starts: a gold frame around the picture that glows a few times.
 */
public class VipAnimationView extends View {
    private static final int GLOWS = 3;
    private final ObjectAnimator glow = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);

    public VipAnimationView(Context context) {
        this(context, null);
    }

    public VipAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable frame = new GradientDrawable();
        // The stroke scales with screen width: 1920 pixels gives 12, while screens narrower than
        // 640 stay at the 4-pixel minimum.
        frame.setStroke(Math.max(4, getResources().getDisplayMetrics().widthPixels / 160), 0xFFE8C27A);
        setBackground(frame);
        setAlpha(0f);
        glow.setDuration(600);
        glow.setRepeatMode(ValueAnimator.REVERSE);
        // 5 repeats in reverse mode give 6 runs of 600 ms. That makes three fades in and three
        // fades out, ending transparent after 3.6 s.
        glow.setRepeatCount(GLOWS * 2 - 1);
    }

    public void start() {
        if (getParent() instanceof View) {
            ((View) getParent()).setVisibility(VISIBLE);
        }
        setVisibility(VISIBLE);
        glow.cancel();
        glow.start();
    }

    public void stop() {
        glow.cancel();
        setVisibility(GONE);
    }
}
