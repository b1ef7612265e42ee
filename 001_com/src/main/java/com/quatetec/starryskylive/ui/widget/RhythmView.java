/*
 * Draws a three-bar level meter. The constructor adds three equal-width bars and one repeating
 * animator whose update listener rescales them, and updateAnimation is where that animator is
 * started or cancelled. setOpenAnimation, setVisibility and attaching to a window all re-check the
 * same three conditions: animation switched on, VISIBLE and attached. The bars move only when all
 * three hold, and detaching cancels the animator directly.
 */
package com.quatetec.starryskylive.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * "Now playing" mark of a channel row: three bars whose heights rise and fall in turn while the
 * animation is on and the view is shown.
 */
public class RhythmView extends LinearLayout {
    private static final int BARS = 3;
    private final View[] bars = new View[BARS];
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private boolean openAnimation;

    public RhythmView(Context context) {
        this(context, null);
    }

    public RhythmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        for (int i = 0; i < BARS; i++) {
            bars[i] = new View(context);
            // Width 0 with weight 1 splits the width evenly among the bars. Each bar spans the
            // full height and is shrunk only by its scale.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.leftMargin = params.rightMargin = 1;
            addView(bars[i], params);
        }
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            float phase = (float) animation.getAnimatedValue();
            for (int i = 0; i < BARS; i++) {
                // Each bar is offset by a third of a cycle, and |sin(pi x)| repeats once per unit,
                // so each 900 ms pass is one full wave. At phase 0 the scales are 0.3, about 0.91
                // and about 0.91.
                float wave = (float) Math.abs(Math.sin(Math.PI * (phase + i / (float) BARS)));
                // The pivot sits on the bottom edge, so the bars shrink toward the baseline
                // instead of the centre.
                bars[i].setPivotY(bars[i].getHeight());
                bars[i].setScaleY(0.3f + 0.7f * wave);
            }
        });
    }

    /**
     * Draws the bars with the given drawable resource (a selector follows the row's state).
     */
    public void setColor(int drawableRes) {
        for (View bar : bars) {
            bar.setBackgroundResource(drawableRes);
        }
    }

    /**
     * Draws the bars in one plain colour (ARGB).
     */
    public void setColorValue(int color) {
        for (View bar : bars) {
            bar.setBackgroundColor(color);
        }
    }

    public void setOpenAnimation(boolean open) {
        openAnimation = open;
        updateAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    private void updateAnimation() {
        // setVisibility can be reached from the superclass constructor, before the animator field
        // is assigned.
        if (animator == null) {
            return;
        }
        boolean run = openAnimation && getVisibility() == VISIBLE && isAttachedToWindow();
        if (run && !animator.isStarted()) {
            animator.start();
        } else if (!run && animator.isStarted()) {
            animator.cancel();
        }
    }
}
