/*
 * Tests when PreferenceStore puts a tip view on an activity's content view. No menu tip appears
 * while the menu is disabled, and a recommendation tip names the group. No tip appears once the
 * store is disabled, even with the menu enabled. The tip helper reads the last child of
 * android.R.id.content, so it reports whatever was added most recently.
 */
package base.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import api.live.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    private static TextView tip(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Null when the content view has no children; otherwise the topmost child, cast to
        // TextView, so a view of another type on top would throw.
        return content.getChildCount() == 0 ? null : (TextView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void tipsShowOnlyWithTheTeachingHintOnAndTheMenuTipOnlyWhileTheMenuCanOpen() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceStore store = PreferenceStore.getInstance(home);
        store.addListener(home);

        store.setMenuEnabled(false);
        store.showMenu(home);
        assertNull(tip(home));
        store.showRecommend(Channel.PGroup.newBuilder().setGName("央视").build());
        assertEquals("为您推荐：央视", tip(home).getText().toString());

        // The recommendation tip must go first: the null check below needs the content view empty
        // again, and any leftover child would be returned by tip.
        store.dismissMenu();
        store.setEnabled(false);
        store.setMenuEnabled(true);
        store.showMenu(home);
        assertNull(tip(home));
    }
}
