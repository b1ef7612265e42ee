/*
 * A text view that takes focus from both the remote and touch, and marks focus by swapping between
 * two background drawables and playing ScaleAnimator.playSurprise.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.live.ui.ScaleAnimator;

import com.audiovisual.live.R;

public class CommonFocusTextView extends TextView {
    public CommonFocusTextView(Context context) {
        this(context, null);
    }

    public CommonFocusTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonFocusTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setFocusable(true);
        // Focusable in touch mode as well, so it can hold focus and show the highlight even after
        // touch input.
        this.setFocusableInTouchMode(true);
        setClickable(true);
        setBackgroundResource(R.drawable.bg_item_commonwhite20);
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Uses the same drawable as the resting background set above, so losing focus
                // returns the view to its starting look.
                setBackgroundResource(hasFocus ? R.drawable.bg_item_maincontent : R.drawable.bg_item_commonwhite20);
                ScaleAnimator.playSurprise(v, hasFocus);
            }
        });
    }
}
