package app.live.home.ui.popup;

import android.view.Gravity;

import androidx.fragment.app.FragmentManager;

import com.audiovisual.live.R;

/**
 * The trial's remaining time in the lower right corner, counting down on its own. It leaves the
 * keys to the player, whose RIGHT key opens the product dialog while a trial is active.
 */
public class ProductPopup extends BasePopup {
    public static final String TAG = ProductPopup.class.getName();

    public static void show(FragmentManager manager, int seconds) {
        showCountdown(new ProductPopup(), manager, TAG, seconds);
    }

    public ProductPopup() {
        gravity = Gravity.BOTTOM | Gravity.END;
        x = 60;
        y = 60;
        focusable = false;
    }

    @Override
    public void onTick(int seconds) {
        setMessage(getString(R.string.trial_remaining_popups, seconds));
    }
}
