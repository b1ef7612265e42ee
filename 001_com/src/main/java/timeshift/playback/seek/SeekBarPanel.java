package timeshift.playback.seek;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import app.config.AppConfig;

import com.audiovisual.live.R;
import com.quatetec.starryskylive.ui.fragment.timeshift.seekbar.SeekView;

import timeshift.playback.BaseShiftPanel;
import timeshift.playback.ShiftCallback;

/**
 * The seek bar over one programme: left and right move the position (0 at the live point means
 * live), OK pauses or resumes, up goes back to the programme list. The pause sign shows while
 * paused.
 */
public class SeekBarPanel extends BaseShiftPanel {
    private SeekView seekView;
    private View pauseView;
    private boolean updating = true;

    public SeekBarPanel(Context context, ShiftCallback callback, View view) {
        super(context, callback, view);
    }

    @Override
    public void setupViews() {
        seekView = view.findViewById(R.id.sv_shift_seek);
        seekView.setFocusable(true);
        seekView.setFocusableInTouchMode(true);
        pauseView = view.getRootView().findViewById(R.id.fl_shift_action);
        seekView.setEnabled(false);
    }

    @Override
    public void setupListeners() {
        seekView.setOnSeekListener(new SeekView.OnSeekListener() {
            @Override
            public void onSeekTo(long progress) {
                callback.seekTo(progress);
            }

            @Override
            public void onSeekConfirm() {
                callback.togglePause();
            }

            @Override
            public void onProgressChanged() {
                callback.reset();
            }
        });
        seekView.setOnFocusChangeListener((v, hasFocus) -> {
            seekView.updateTextColor(hasFocus);
            if (hasFocus) {
                callback.onPanelChanged(this);
            }
        });
        seekView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                callback.onDirectionKey(3);
                return true;
            }
            return false;
        });
    }

    /**
     * Shows the range (ms) with the bar at the position and gives it the focus.
     */
    public void setRange(long start, long end, long position) {
        updating = true;
        seekView.setTimeRange(start, end, AppConfig.getInstance().getServerTime(), position);
        setActive(true);
        seekView.requestFocus();
    }

    public void enableSeek(boolean enable, long start, long end, long position) {
        seekView.setEnabled(enable);
        setRange(start, end, position);
    }

    /**
     * Follows playback unless a key or touch is moving the bar, which keeps the synced position.
     */
    public void startUpdates(long start, long end, long current, long syncPosition) {
        if (!updating) {
            return;
        }
        boolean moving = seekView.isKeyRepeating || seekView.dragging;
        seekView.setTimeRange(start, end, AppConfig.getInstance().getServerTime(), moving ? syncPosition : current);
    }

    public long getSyncPosition() {
        return seekView.toMillis(seekView.progress);
    }

    public void setPaused(boolean paused) {
        if (pauseView != null) {
            pauseView.setVisibility(paused ? View.VISIBLE : View.GONE);
        }
    }

    public void setActive(boolean active) {
        view.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Stops following playback until a range is set again.
     */
    public void release() {
        updating = false;
    }
}
