/*
 * Events a time-shift dialog raises for seeking, pausing, user interaction, dismissal and
 * resuming.
 */
package timeshift.playback;

public interface PlaybackListener {

        void onSeekRequested(long position);
        void onPositionSaved(long position);
        void onInteraction();
        void onDismiss();
        void onResume();
    }
