package app.live.home.ui.popup;

import android.view.Gravity;

import androidx.fragment.app.FragmentManager;

import com.audiovisual.live.R;

/**
 * The countdown in the upper right corner before a member stream's trial starts: it counts down
 * from the given seconds on its own and leaves the keys to the player.
 */
public class ChannelListPopup extends BasePopup {
    public static final String TAG = ChannelListPopup.class.getName();

    public static void show(FragmentManager manager, int seconds) {
        showCountdown(new ChannelListPopup(), manager, TAG, seconds);
    }

    public ChannelListPopup() {
        gravity = Gravity.TOP | Gravity.END;
        x = 60;
        y = 60;
        focusable = false;
    }

    @Override
    public void onTick(int seconds) {
        setMessage(getString(R.string.trial_countdown_popups, seconds));
    }
}
