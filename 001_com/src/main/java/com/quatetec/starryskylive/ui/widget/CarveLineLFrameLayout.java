/*
 * A FrameLayout that, unless the audiovisual setting is on, takes a transparent background and
 * paints a one-pixel vertical line down its left edge. The line fades in from the top, peaks at
 * mid-height and fades out at the bottom.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.live.ui.AppSettings;

import com.norrovex.uicompat.scale.ScaleSizeUtil;

public class CarveLineLFrameLayout extends FrameLayout {
    public Paint linePaint = null;

    public CarveLineLFrameLayout(Context context) {
        this(context, null);
    }

    public CarveLineLFrameLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarveLineLFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup with no background skips onDraw, so this transparent background is what lets
        // the line get painted; under the audiovisual setting neither step happens.
        if (!AppSettings.isAudiovisualApp()) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        initPaint();
    }

    public final void initPaint() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(ScaleSizeUtil.getInstance().scaleWidth(1));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (AppSettings.isAudiovisualApp()) {
            return;
        }
        // Built anew on each draw so it spans the current height: transparent at 0, 0x44 white at
        // a quarter, opaque white at half, then back down to transparent.
        LinearGradient linearGradientT = new LinearGradient(0, 0, 0, getHeight(),
                new int[]{0x00000000, 0x44ffffff, 0xffffffff, 0x44ffffff, 0},
                //,渐变层位置
                new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f},
                //平铺方式,这里表示透明颜色扩散
                Shader.TileMode.CLAMP);
        linePaint.setShader(linearGradientT);
        canvas.drawLine(0, 0, 0, getHeight(), linePaint);
    }
}
