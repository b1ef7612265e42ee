/*
 * Shows the replayable days as a horizontal row and turns a chosen day into a programme change.
 * loadDates has to run first: it stores the channel id that selectDay later reads and fills the
 * row with one timestamp per day, oldest first. A click loads that day's programmes through
 * ProgramManager and hands the first one to the shared ShiftCallback. Focus and key events tell
 * the callback which panel is active and when to move down.
 */
package timeshift.playback.dates;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import api.live.ProgramOuterClass;

import app.live.ui.base.BasePresenter;
import app.util.ProgramManager;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import timeshift.playback.BaseShiftPanel;
import timeshift.playback.ShiftCallback;
import timeshift.program.ProgramItem;

/**
 * The days that can be replayed, today last. Choosing a day moves the programme list to that
 * day's first programme; down goes to the programme list.
 */
public class DateListPanel extends BaseShiftPanel {
    /**
     * With today added, the row holds PAST_DAYS + 1 = 7 entries at positions 0 to 6.
     */
    public static final int PAST_DAYS = 6;
    /**
     * A fixed 24-hour day in ms, used to step back through the days and to count the days between
     * midnights.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private HorizontalGridView grid;
    private BasePresenter presenter;
    private String pid;

    public DateListPanel(Context context, ShiftCallback callback, View view) {
        super(context, callback, view);
    }

    @Override
    public void setupViews() {
        grid = (HorizontalGridView) view;
        presenter = new BasePresenter() {
            @Override
            public Presenter createPresenter() {
                return new DatePresenter();
            }
        };
        // The presenter is created here, so setupViews must run before setupListeners registers on
        // it.
        grid.setAdapter(presenter);
    }

    @Override
    public void setupListeners() {
        presenter.setOnItemViewClickedListener((itemView, position, viewHolder, item) -> selectDay((Long) item));
        presenter.setOnItemViewFocusedListener((itemView, viewHolder, item, position, hasFocus) -> {
            if (hasFocus) {
                callback.onPanelChanged(this);
            }
        });
        presenter.setItemKeyListener((itemView, position, event, keyCode, viewHolder, item) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            callback.reset();
            // Down moves to the programme list and consumes the key; other keys return false so
            // the grid still handles left and right.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                callback.onKeyPressed(1);
                return true;
            }
            return false;
        });
    }

    /**
     * Lists the replay days up to the server's today and marks the day being played.
     */
    public void loadDates(boolean replay, long serverTime, long playTime, String pid) {
        this.pid = pid;
        List<Long> days = new ArrayList<>();
        for (int i = PAST_DAYS; i >= 0; i--) {
            // Each entry keeps serverTime's time of day. Only its date is shown, and the entry is
            // the query time for that day's programmes.
            days.add(serverTime - i * DAY);
        }
        presenter.setItems(days);
        // Whole days between today and the played day, taken from their local midnights; rounding
        // absorbs a 23 or 25 hour day. Example: a play time two days back gives 2 and selects
        // position 6 - 2 = 4, while six or more days back selects position 0.
        long offset = Math.round((startOfDay(serverTime) - startOfDay(playTime)) / (double) DAY);
        grid.setSelectedPosition((int) Math.max(0, PAST_DAYS - Math.min(offset, PAST_DAYS)));
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void selectDay(long time) {
        // pid is the one stored by loadDates; a day with no programmes reports nothing.
        ProgramManager.getInstance().loadPrograms(pid, time, new ProgramManager.ProgramCallback() {
            @Override
            public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                if (programs.getProgramsCount() > 0) {
                    callback.onProgramChanged(new ProgramItem(programs.getPrograms(0)), 0);
                }
            }
        });
    }

    public void setActive(boolean active) {
        view.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    public void focus() {
        setActive(true);
        grid.requestFocus();
    }

    private static class DatePresenter extends Presenter {
        private final SimpleDateFormat format = new SimpleDateFormat("MM-dd EEE", Locale.CHINA);

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shift_cell, parent, false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ((TextView) viewHolder.view).setText(format.format((Long) item));
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }
}
