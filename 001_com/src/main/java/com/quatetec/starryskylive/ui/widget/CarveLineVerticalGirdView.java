/*
 * A leanback vertical grid that draws the same fading left-edge line as the other carve-line
 * layouts unless the audiovisual setting is on, and calls EventManager.notifyEvent() whenever a
 * child is selected. Subclasses fill in initItems, and the setItemClick, setItemFocus, setItemKey
 * and setOverStep methods pass their listeners on to the presenter field.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.leanback.widget.VerticalGridView;

import app.live.ui.AppSettings;
import app.live.ui.EventManager;
import app.live.ui.base.BasePresenter;
import app.leanback.listener.ItemClickListener;
import app.leanback.listener.ItemFocusListener;
import app.leanback.listener.ItemKeyListener;
import app.leanback.listener.KeyNavigationListener;

import com.norrovex.uicompat.scale.ScaleSizeUtil;

/**
 * 用于绑定presenter的垂直滑动列表
 */
public abstract class CarveLineVerticalGirdView extends VerticalGridView {
    public Paint linePaint = null;
    /**
     * Left for a subclass to assign; until it is, each listener setter below does nothing and its
     * listener is dropped.
     */
    public BasePresenter presenter;

    public CarveLineVerticalGirdView(Context context) {
        this(context, null);
    }

    public CarveLineVerticalGirdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarveLineVerticalGirdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        // initItems runs inside this constructor, before the subclass's own field initializers and
        // constructor body, so it must not rely on subclass fields already being set.
        initItems();
        setOnChildSelectedListener((parent, view, position, id) -> EventManager.getInstance().notifyEvent());
    }

    public final void initPaint() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(ScaleSizeUtil.getInstance().scaleWidth(1));
    }

    /**
     * Called from the constructor right after initPaint, so linePaint already exists when it runs.
     */
    public abstract void initItems();

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (AppSettings.isAudiovisualApp()) {
            return;
        }
        // Rebuilt on each draw so the gradient follows the grid's current height.
        LinearGradient linearGradientT = new LinearGradient(0, 0, 0, getHeight(),
                new int[]{0x00000000, 0x44ffffff, 0xffffffff, 0x44ffffff, 0},
                //,渐变层位置
                new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f},
                //平铺方式,这里表示透明颜色扩散
                Shader.TileMode.CLAMP);
        linePaint.setShader(linearGradientT);
        canvas.drawLine(0, 0, 0, getHeight(), linePaint);
    }

    public void setItemClick(ItemClickListener listener) {
        // A listener passed while presenter is null is lost rather than queued, so these setters
        // belong after the presenter exists.
        if (presenter != null) {
            presenter.setOnItemViewClickedListener(listener);
        }
    }

    public void setItemFocus(ItemFocusListener listener) {
        if (presenter != null) {
            presenter.setOnItemViewFocusedListener(listener);
        }
    }

    public void setItemKey(ItemKeyListener listener) {
        if (presenter != null) {
            presenter.setItemKeyListener(listener);
        }
    }

    public void setOverStep(KeyNavigationListener listener) {
        if (presenter != null) {
            presenter.setOverStepListener(listener);
        }
    }
}
