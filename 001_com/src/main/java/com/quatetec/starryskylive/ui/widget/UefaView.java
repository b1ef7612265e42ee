package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.leanback.listener.KeyNavigationListener;
import app.live.olympic.ui.ScheduleHolder;

/**
 * The UEFA subject page that the channel panel shows for its special group. Clicks of its rows go
 * to the panel (setSpecialKeyCall); LEFT out of a row hands the focus back (setOverStep).
 */
public class UefaView extends FrameLayout implements ScheduleHolder.ScheduleListener {
    public KeyNavigationListener overStepListener = null;
    public ScheduleHolder.ScheduleListener specialKeyCall = null;
    public VerticalGridView contentList;

    public UefaView(Context context) {
        this(context, null);
    }

    public UefaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        ScaleSizeUtil.getInstance().scaleView(this);
        contentList = findViewById(R.id.special_list);
    }

    public int getLayoutId() {
        return R.layout.view_olympic;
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
        contentList.requestFocus();
    }

    @Override
    public void onTypeClicked(String type, String pid, long time) {
        if (specialKeyCall != null) {
            specialKeyCall.onTypeClicked(type, pid, time);
        }
    }

    /**
     * LEFT leaves the page; UP and DOWN move to the next row that takes the focus.
     */
    @Override
    public void onKeyMove(int keyCode, int position) {
        View focused = findFocus();
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (overStepListener != null) {
                overStepListener.onKeyNavigate(focused, null, 0);
            }
        } else if (focused != null && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            View next = focused.focusSearch(keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN);
            if (next != null) {
                next.requestFocus();
            }
        }
    }

    public void release() {
        contentList.setAdapter(null);
        overStepListener = null;
        specialKeyCall = null;
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }
}
