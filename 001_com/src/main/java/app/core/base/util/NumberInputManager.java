package app.core.base.util;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

/**
 * Channel numbers typed on the remote's digit keys: each digit shows the number typed so far, and
 * 2 s after the last digit (or at the fourth) the number is handed on.
 */
public class NumberInputManager {
    public static final long COMMIT_DELAY_MS = 2000;
    public static final int MAX_DIGITS = 4;
    private static final NumberInputManager INSTANCE = new NumberInputManager();

    private final StringBuilder digits = new StringBuilder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable commit = this::commit;
    private NumberInputListener listener;

    public static NumberInputManager getInstance() {
        return INSTANCE;
    }

    public void setListener(NumberInputListener listener) {
        this.listener = listener;
    }

    /** True when the key was a digit and is taken as input. */
    public boolean handleKey(int keyCode) {
        int digit;
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            digit = keyCode - KeyEvent.KEYCODE_0;
        } else if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            digit = keyCode - KeyEvent.KEYCODE_NUMPAD_0;
        } else {
            return false;
        }
        digits.append(digit);
        if (listener != null) listener.onText(digits.toString());
        handler.removeCallbacks(commit);
        if (digits.length() >= MAX_DIGITS) {
            commit();
        } else {
            handler.postDelayed(commit, COMMIT_DELAY_MS);
        }
        return true;
    }

    /** Drops the digits typed so far, without handing them on. */
    public void reset() {
        handler.removeCallbacks(commit);
        if (digits.length() == 0) return;
        digits.setLength(0);
        if (listener != null) listener.onText("");
    }

    private void commit() {
        handler.removeCallbacks(commit);
        if (digits.length() == 0) return;
        int number = Integer.parseInt(digits.toString());
        digits.setLength(0);
        if (listener != null) listener.onNumber(number);
    }

    public interface NumberInputListener {
        void onNumber(int number);

        void onText(String text);
    }
}
