package app.core.base.util;

import android.view.KeyEvent;

/**
 * Hands key codes that arrive by broadcast ("com.ss.ACTION_KeyCode") to the home screen's key
 * handling, as a key-down of that code.
 */
public class KeyDispatcher {
    public interface KeyListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    public static KeyListener keyListener;

    public static void dispatch(int keyCode) {
        if (keyListener != null) {
            keyListener.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }
}
