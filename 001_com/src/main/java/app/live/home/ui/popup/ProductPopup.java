package app.live.home.ui.popup;

import android.os.Bundle;
import android.view.Gravity;

import androidx.fragment.app.FragmentManager;

import com.audiovisual.live.R;

import c.g.a.fragment.DialogCache;

/**
 * The trial's remaining time in the lower right corner, counting down on its own. It leaves the
 * keys to the player, whose RIGHT key opens the product dialog while a trial is active.
 */
public class ProductPopup extends BasePopup {
    public static final String TAG = ProductPopup.class.getName();

    public static void show(FragmentManager manager, int seconds) {
        ProductPopup popup = new ProductPopup();
        Bundle args = new Bundle();
        args.putInt("seconds", seconds);
        popup.setArguments(args);
        DialogCache.show(popup, manager, TAG);
    }

    public ProductPopup() {
        gravity = Gravity.BOTTOM | Gravity.END;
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
        setMessage(getString(R.string.trial_remaining_popups, seconds));
    }
}
