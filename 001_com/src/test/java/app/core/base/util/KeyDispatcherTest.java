/*
 * Checks that KeyDispatcher.dispatch turns a bare key code into a key-down event. The event must
 * reach the static keyListener, and a list captures whatever arrives there.
 */
package app.core.base.util;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyDispatcherTest {

    @Test
    public void injectedKeyReachesTheKeyListenerAsKeyDown() {
        List<KeyEvent> got = new ArrayList<>();
        KeyDispatcher.keyListener = (code, event) -> got.add(event);

        KeyDispatcher.dispatch(KeyEvent.KEYCODE_DPAD_LEFT);

        assertEquals(1, got.size());
        assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, got.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, got.get(0).getAction());
        // The listener is a static field, so it is cleared here; otherwise this capture would stay
        // installed for later tests in the same process.
        KeyDispatcher.keyListener = null;
    }
}
