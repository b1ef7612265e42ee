/*
 * Watches the key codes fed to checkKeyCode, and once they match a fixed ten-key sequence in
 * order, enables PluginManager and shows itself as a styled label with AppInfo.getPluginText().
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.TextView;

import app.live.ui.AppInfo;
import com.quatetec.tvsdk.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

public class PluginView extends TextView {
    public static final int[] unlockSequence = {
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_MENU
    };
    /**
     * Holds the keys matched so far; its size is the index of the next key expected in
     * unlockSequence.
     */
    public List<Integer> keyHistory = new ArrayList<>();

    public PluginView(Context context) {
        super(context);
    }

    public PluginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PluginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void showPlugin() {
        PluginManager.setEnabled(true);
        setBackgroundColor(0x99FFFFFF);
        setTextColor(0xB3000000);
        // Text size and padding are raw pixels, not scaled.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        setPadding(30, 10, 30, 10);
        setText(AppInfo.getPluginText());
        setVisibility(VISIBLE);
    }

    public void checkKeyCode(int keyCode) {
        int nextKeyIndex = keyHistory.size();
        // A wrong key clears progress and is itself discarded, so UP, UP, DOWN followed by UP
        // resets to empty. After a full match the size equals the sequence length, so the next key
        // of any kind clears the history and hides the label.
        if (nextKeyIndex < unlockSequence.length && keyCode == unlockSequence[nextKeyIndex]) {
            keyHistory.add(keyCode);
            if (keyHistory.size() == unlockSequence.length) {
                showPlugin();
                setVisibility(VISIBLE);
            } else if (keyHistory.size() > unlockSequence.length) {
                keyHistory.clear();
                setVisibility(GONE);
            }
        } else {
            keyHistory.clear();
            setVisibility(GONE);
        }
    }
}
