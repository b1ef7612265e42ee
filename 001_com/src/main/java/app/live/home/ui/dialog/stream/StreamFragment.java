package app.live.home.ui.dialog.stream;

import callbacks.PlayerEventListener;
import live.player.controller.LivePlayController;
import timeshift.playback.TimeShiftDialog;

/**
 * The home screen's programme list of the current channel with its time-shift controls
 * (TimeShiftDialog); mode 2 opens it for a loop channel. An "initTime" argument above 0 opens
 * the list at that time.
 */
public class StreamFragment extends TimeShiftDialog {
    public static final String TAG = StreamFragment.class.getName();
    private PlayerEventListener listener;

    public StreamFragment(LivePlayController player, int mode) {
        super(player, mode);
    }

    /**
     * The home screen hears when playback pauses or resumes here.
     */
    public void setCallback(PlayerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void togglePause() {
        super.togglePause();
        if (listener != null) {
            listener.onPlayingChanged(paused);
        }
    }

    public boolean isPlaying() {
        return isAdded() && !paused;
    }

    public void pause() {
        if (!paused) {
            togglePause();
        }
    }

    /**
     * The channel changed: list its programmes again.
     */
    public void refresh() {
        loadPrograms();
    }
}
