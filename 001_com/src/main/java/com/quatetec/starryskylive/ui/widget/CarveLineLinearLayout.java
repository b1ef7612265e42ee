/*
 * A LinearLayout with the same carve line as the frame-layout version: unless the audiovisual
 * setting is on, it takes a transparent background and draws a one-pixel-wide vertical line at x =
 * 0 whose white fades out toward both ends.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.live.ui.AppSettings;

import com.norrovex.uicompat.scale.ScaleSizeUtil;

public class CarveLineLinearLayout extends LinearLayout {
    public Paint linePaint = null;

    public CarveLineLinearLayout(Context context) {
        this(context, null);
    }

    public CarveLineLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarveLineLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Setting any background, even a transparent one, stops the layout from skipping onDraw,
        // which the line drawn below depends on.
        if (!AppSettings.isAudiovisualApp()) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        initPaint();
    }

    public final void initPaint() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // The stroke is one design pixel wide, scaled for the screen.
        linePaint.setStrokeWidth(ScaleSizeUtil.getInstance().scaleWidth(1));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (AppSettings.isAudiovisualApp()) {
            return;
        }
        // Rebuilt on each draw to match the current height; in a 400 px tall layout the line is
        // fully opaque at 200 px and at 0x44 alpha at 100 and 300.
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
