package app.live.home.ui.popup;

import android.os.Bundle;
import android.view.Gravity;

import androidx.fragment.app.FragmentManager;

import com.audiovisual.live.R;

import c.g.a.fragment.DialogCache;

/**
 * The countdown in the upper right corner before a member stream's trial starts: it counts down
 * from the given seconds on its own and leaves the keys to the player.
 */
public class ChannelListPopup extends BasePopup {
    public static final String TAG = ChannelListPopup.class.getName();

    public static void show(FragmentManager manager, int seconds) {
        ChannelListPopup popup = new ChannelListPopup();
        Bundle args = new Bundle();
        args.putInt("seconds", seconds);
        popup.setArguments(args);
        DialogCache.show(popup, manager, TAG);
    }

    public ChannelListPopup() {
        gravity = Gravity.TOP | Gravity.END;
        x = 60;
        y = 60;
        focusable = false;
    }

    @Override
    public void initViews() {
        countDown(requireArguments().getInt("seconds"));
    }

    @Override
    public void onTick(int seconds) {
        setMessage(getString(R.string.trial_countdown_popups, seconds));
    }
}
