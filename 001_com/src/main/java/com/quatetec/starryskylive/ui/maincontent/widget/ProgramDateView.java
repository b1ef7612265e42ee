package com.quatetec.starryskylive.ui.maincontent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.CarveLineVerticalGirdView;

import app.live.ui.ServerClock;
import app.live.ui.base.BasePresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the programme guide, oldest at the top: the replay days before today, today and
 * tomorrow. The chosen date stays marked while the programme list beside it has the focus.
 */
public class ProgramDateView extends CarveLineVerticalGirdView {
    public static final int PAST_DAYS = 6;
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public ProgramDateView(Context context) {
        super(context);
    }

    public ProgramDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initItems() {
        presenter = new BasePresenter() {
            @Override
            public Presenter createPresenter() {
                return new DatePresenter();
            }
        };
        List<Integer> offsets = new ArrayList<>();
        for (int offset = -PAST_DAYS; offset <= 1; offset++) {
            offsets.add(offset);
        }
        presenter.setItems(offsets);
        setAdapter(presenter);
        setSelectedPosition(PAST_DAYS);
        // A new choice moves the mark left by focusSelected to the focus again.
        addOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setSelected(false);
                }
            }
        });
    }

    /**
     * A time in the chosen day: now, moved by whole days to that date.
     */
    public long getTime() {
        Object offset = presenter.getItem(getSelectedPosition());
        return now() + (offset instanceof Integer ? (Integer) offset : 0) * DAY;
    }

    public void selectDate(int position) {
        if (position >= 0 && position < presenter.getItemCount()) {
            setSelectedPosition(position);
        }
    }

    /**
     * Chooses the date of the given time; 0 (live) chooses today.
     */
    public void selectTime(long time) {
        int offset = time <= 0 ? 0 : (int) (dayIndex(time) - dayIndex(now()));
        selectDate(PAST_DAYS + offset);
    }

    /**
     * Keeps the chosen date marked after the focus has moved on to the programme list.
     */
    public void focusSelected() {
        int selected = getSelectedPosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(getChildAdapterPosition(child) == selected);
        }
    }

    private static long now() {
        return ServerClock.getInstance().currentTimeMillis();
    }

    private static long dayIndex(long time) {
        return (time + TimeZone.getDefault().getOffset(time)) / DAY;
    }

    private static class DatePresenter extends Presenter {
        private final SimpleDateFormat format = new SimpleDateFormat("MM-dd EEE", Locale.CHINA);

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_program_date, parent, false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            viewHolder.view.setSelected(false);
            ((TextView) viewHolder.view).setText(format.format(now() + (Integer) item * DAY));
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }
}
