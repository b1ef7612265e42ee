/*
 * Tests DialogCache's tag registry with a small exit dialog. Showing under a tag makes it the top
 * entry and binds its button texts; dismissing by the same tag removes the fragment and the
 * registry entry. The main looper is idled after show and after dismiss because the fragment
 * transactions complete only there.
 */
package c.g.a.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.base.common.BaseBindingDialog;
import app.live.databinding.ExitBinding;
import com.norrovex.base.entity.ExitDialogData;

@RunWith(RobolectricTestRunner.class)
public class DialogCacheTest {

    /**
     * Public and static, so the fragment can be re-created by the framework through its
     * no-argument constructor. It inflates ExitBinding and binds two button labels, which shows
     * that the views were built.
     */
    public static class ExitDialog extends BaseBindingDialog<ExitBinding> {
        @Override
        public ExitBinding createBinding(LayoutInflater inflater, ViewGroup container) {
            return ExitBinding.inflate(inflater, container, false);
        }

        @Override
        public void initViews() {
            binding.setExitData(new ExitDialogData("确定", "取消"));
            // Applies the binding at once; otherwise the labels would be set only on the next
            // frame, and the text checks could read them empty.
            binding.executePendingBindings();
        }
    }

    @Test
    public void dialogShownByTagIsDismissedByTagAndLeavesTheRegistry() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExitDialog dialog = new ExitDialog();

        DialogCache.show(dialog, activity.getSupportFragmentManager(), "exit");
        // Lets the fragment transaction commit, so the dialog's views and binding exist before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DialogCache.isShowing("exit"));
        assertEquals("exit", DialogCache.getTopTag());
        assertEquals("确定", dialog.binding.sureButton.getText().toString());
        assertEquals("取消", dialog.binding.cancelButton.getText().toString());

        assertTrue(DialogCache.dismiss("exit"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isAdded());
        assertFalse(DialogCache.hasShowing());
        // The registry entry itself must be removed, not just marked hidden.
        assertEquals(null, DialogCache.getEntry("exit"));
    }
}
