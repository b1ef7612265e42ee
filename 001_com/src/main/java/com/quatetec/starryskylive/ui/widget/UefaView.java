package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.leanback.listener.KeyNavigationListener;
import app.live.olympic.ui.ScheduleHolder;

/**
 * The UEFA subject page that the channel panel shows for its special group.
 */
public class UefaView extends FrameLayout {
    public KeyNavigationListener overStepListener = null;
    public ScheduleHolder.ScheduleListener specialKeyCall = null;

    public UefaView(Context context) {
        this(context, null);
    }

    public UefaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverStep(KeyNavigationListener overStepListener) {
        this.overStepListener = overStepListener;
    }

    public void setSpecialKeyCall(ScheduleHolder.ScheduleListener specialKeyCall) {
        this.specialKeyCall = specialKeyCall;
    }

    public void load() {
    }

    public void requestDefaultFocus() {
        requestFocus();
    }

    public void release() {
        overStepListener = null;
        specialKeyCall = null;
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }
}
