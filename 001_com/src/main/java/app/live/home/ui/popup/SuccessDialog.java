package app.live.home.ui.popup;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.audiovisual.live.R;

/**
 * Tells the viewer that the membership is open. The player is silenced while it is up (onMute)
 * and heard again when it closes (onUnmute); MENU closes it into the settings menu (onMenu), BACK
 * into the channel panel (onBack).
 */
public class SuccessDialog extends BasePopup {
    public static final String TAG = SuccessDialog.class.getName();
    private final Callback listener;

    public interface Callback {
        void onMenu();

        void onBack();

        void onMute();

        void onUnmute();
    }

    public SuccessDialog(Callback callback) {
        this.listener = callback;
    }

    @Override
    public void initViews() {
        setMessage(getString(R.string.success_tip_popups));
        listener.onMute();
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_UP
                    || (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK)) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                listener.onMenu();
            } else {
                listener.onBack();
            }
            dismissAllowingStateLoss();
            return true;
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onUnmute();
    }
}
