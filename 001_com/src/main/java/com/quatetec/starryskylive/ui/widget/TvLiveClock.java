/*
 * A text clock that shows server-clock time, reposting its tick to a handler at each whole second
 * while attached. In timeshift mode it appends a smaller tag that depends on whether the programme
 * end is still ahead of server time. onAttachedToWindow builds the handler and tick runnable,
 * registers the settings observer and starts ticking unless the KEY_Time_Screen setting is off;
 * onDetachedFromWindow unregisters the observer and stops the ticks. The volatile stopped flag is
 * the only brake: a tick that sees it returns without reposting.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.norrovex.uicompat.scale.ScaleTextView;

import app.live.ui.ServerClock;

import java.util.Calendar;

public class TvLiveClock extends ScaleTextView {

    public String timePattern;
    public Calendar calendar;
    public Runnable tickRunnable;
    public Handler handler;
    /**
     * Setting this does not remove the pending callback. The chain ends at the next tick, which
     * returns before reposting.
     */
    public volatile boolean stopped = false;
    public boolean timeshift = false;
    /**
     * Compared with ServerClock's server time on each tick to pick the timeshift tag.
     */
    public long timeshiftEnd;
    private TimeFormatObserver timeFormatObserver;

    public TvLiveClock(Context context) {
        super(context);
        init(context);
    }

    public TvLiveClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
        }
        // 监听系统设置改变，刷新时间格式
        this.timeFormatObserver = new TimeFormatObserver();
        // Computed before any tick, because a tick does nothing while timePattern is empty.
        updateTimeFormat();
    }

    public class TimeFormatObserver extends ContentObserver {
        public TimeFormatObserver() {
            // The no-argument Handler binds to the looper of the thread that builds the view, so
            // onChange is delivered on that thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            updateTimeFormat();
        }
    }

    public final void updateTimeFormat() {
        // get24HourMode() returns true, so the pattern is always k:mm.
        boolean timeChange = get24HourMode();
        if (timeChange) {
            this.timePattern = "k:mm";
        } else {
            this.timePattern = "h:mm";
        }
    }

    private boolean get24HourMode() {
        return true;
    }

    // 设置时移状态及节目时间
    public void show(boolean timeshift, long timeshiftEnd) {
        this.timeshift = timeshift;
        this.timeshiftEnd = timeshiftEnd;
        setVisibility(VISIBLE);
    }

    public void startTicking() {
        stopped = false;
        // tickRunnable is created in onAttachedToWindow, so this must not be called before the
        // first attach.
        this.tickRunnable.run();
    }

    public void stopTicking() {
        stopped = true;
    }

    @Override
    public void onAttachedToWindow() {
        // Cleared before the runnable is built, so a re-attached view ticks again after a detach.
        stopped = false;
        super.onAttachedToWindow();
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, this.timeFormatObserver);
        this.handler = new Handler();
        this.tickRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (calendar != null && !TextUtils.isEmpty(timePattern)) {
                        if (stopped) {
                            return;
                        }
                        // Uses ServerClock time, not the device clock.
                        calendar.setTimeInMillis(ServerClock.getInstance().currentTimeMillis());
                        CharSequence timeStr = DateFormat.format(timePattern, calendar);
                        if (timeStr == null)
                            return;
                        if (timeshift) {
                            SpannableString spannableString = SpannableString.valueOf("");
                            if (timeshiftEnd > ServerClock.getInstance().getServerTime()) {
                                spannableString = new SpannableString(timeStr + "  (抢先看)");
                            } else {
                                spannableString = new SpannableString(timeStr + "  (回看中)");
                            }
                            // Enlarges or shrinks the last five characters, the parenthesised tag,
                            // leaving the two spaces at normal size. 34 is
                            // Spannable.SPAN_INCLUSIVE_INCLUSIVE.
                            spannableString.setSpan(
                                    new AbsoluteSizeSpan(ScaleSizeUtil.getInstance().scaleTextSize(28)),
                                    spannableString.length() - 5, spannableString.length(), 34);
                            setText(spannableString);
                        } else {
                            setText(timeStr);
                        }
                        invalidate();
                        long now = SystemClock.uptimeMillis();
                        // Aligns the next tick to the next whole second of uptime. For example,
                        // now = 12345 gives next = 13000, and now = 13000 gives 14000, a full
                        // second later.
                        long next = (now + (1000 - now % 1000));
                        handler.postAtTime(tickRunnable, next);
                    }
                } catch (Throwable e) {
                    // Any error is only printed. If it happens before postAtTime, the tick chain
                    // ends.
                    e.printStackTrace();
                }
            }
        };
        // With the setting off, the runnable is built but not started; startTicking() can still
        // start it later.
        if (!ServerClock.getInstance().getBoolean("KEY_Time_Screen", true)) {
            return;
        }
        this.tickRunnable.run();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().getContentResolver().unregisterContentObserver(this.timeFormatObserver);
        // Together with the unregister above, this ends the tick chain at the next tick.
        stopped = true;
    }
}
