/*
 * Listener for key events, playback state changes and ads shown by a player.
 */
package callbacks;

import android.view.KeyEvent;

import api.live.Advertisement;

public interface PlayerEventListener {
    void onKeyEvent(int keyCode, KeyEvent event);

    void onPlayingChanged(boolean isPlaying);

    void onAdShown(Advertisement.Ad ad);
}
