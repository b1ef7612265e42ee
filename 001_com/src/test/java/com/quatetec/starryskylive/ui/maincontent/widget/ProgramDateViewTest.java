/*
 * Checks that a key leaving ProgramDateView at its edge goes to the over-step listener with a
 * direction code. The 1280x720 mdpi qualifiers give the list a real screen to lay out on. The view
 * is made the activity's content and the looper is idled after selectDate(0), so that position 0
 * has a view to focus.
 */
package com.quatetec.starryskylive.ui.maincontent.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.norrovex.uicompat.scale.ScaleSizeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class ProgramDateViewTest {

    @Test
    public void keyLeavingTheListAtItsEdgeGoesToTheOverStepListenerWithItsDirection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScaleSizeUtil.init(activity);
        ProgramDateView dates = new ProgramDateView(activity);
        activity.setContentView(dates);
        List<Integer> directions = new ArrayList<>();
        // Only the direction argument is kept, in the order the keys reach the listener.
        dates.setOverStep((view, holder, direction) -> directions.add(direction));
        dates.selectDate(0);
        shadowOf(Looper.getMainLooper()).idle();

        View first = dates.getLayoutManager().findViewByPosition(0);
        first.requestFocus();
        // Up from the first date and left out of the list leave it; down stays inside.
        assertTrue(first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        assertTrue(first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        // Down returns false and adds nothing, so only the two keys that leave the list are
        // recorded.
        assertFalse(first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));

        // Up was reported as 1 and left as 0, in the order pressed.
        assertEquals(List.of(1, 0), directions);
    }
}
