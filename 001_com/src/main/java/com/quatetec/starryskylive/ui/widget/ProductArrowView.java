package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Name plate of a member product: a left-to-right gradient, with an arrow under it pointing at
 * the price while the product is the selected one.
 */
public class ProductArrowView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int startColor = 0x33FFFFFF;
    private int endColor = 0x33FFFFFF;
    private boolean arrow;

    public ProductArrowView(Context context) {
        super(context);
    }

    public ProductArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colours the plate from startColor to endColor; selected draws the arrow.
     */
    public void b(int startColor, int endColor, boolean selected) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.arrow = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int arrowHeight = arrow ? height / 5 : 0;
        int plateBottom = height - arrowHeight;
        paint.setShader(new LinearGradient(0, 0, width, 0, startColor, endColor, Shader.TileMode.CLAMP));
        path.reset();
        path.addRect(0, 0, width, plateBottom, Path.Direction.CW);
        if (arrow) {
            path.moveTo(width / 2f - arrowHeight, plateBottom);
            path.lineTo(width / 2f, height);
            path.lineTo(width / 2f + arrowHeight, plateBottom);
            path.close();
        }
        canvas.drawPath(path, paint);
    }
}
