/*
 * Concrete exit binding that copies two strings from ExitDialogData onto the cancel and sure
 * buttons. setExitData and invalidateAll each set a bit in mDirtyFlags and request a rebind. When
 * the runtime later calls executeBindings, it snapshots and clears the bits under the lock. If
 * either bit was set, it then reads both strings and writes them to the buttons. The buttons are
 * found through their binding tags rather than by id.
 */
package app.live.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ExitBindingImpl extends ExitBinding  {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because no view is looked up by id alone; the only slots are the root and the two
     * tagged buttons.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final RelativeLayout mboundView0;

    public ExitBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the root, 1 the sure button and 2 the cancel button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public ExitBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes cancel first, so bindings[2] is passed before bindings[1].
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the binding tags once the views are found, so the buttons carry no leftover tags.
        this.cancelButton.setTag(null);
        this.sureButton.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the initial all-ones flags and queues the first pass, which runs even if no
        // data has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit. The 0x3 mask in executeBindings catches it, so
                // both buttons are rewritten.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 2 is accepted, and any other id returns false. A value of a different
        // type fails the cast with ClassCastException.
        if (2 == variableId) {
            setExitData((com.norrovex.base.entity.ExitDialogData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setExitData(@Nullable com.norrovex.base.entity.ExitDialogData ExitData) {
        this.mExitData = ExitData;
        synchronized(this) {
            // Bit 0x1 records a data change; the lock stops this update racing the read-and-clear
            // in executeBindings.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of property id 2, the same id setVariable accepts, and then schedules
        // the pass.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and then clears the bits under the lock, so a change arriving mid-pass sets a
            // fresh bit and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String androidXDatabindingViewDataBindingSafeUnboxExitDataSureContent = null;
        java.lang.String androidXDatabindingViewDataBindingSafeUnboxExitDataCancleContent = null;
        com.norrovex.base.entity.ExitDialogData exitData = mExitData;

        // Example: after setExitData alone, dirtyFlags is 0x1, and 0x1 & 0x3 is nonzero, so the
        // strings are read. With a null exitData the reads are skipped and both strings stay null.
        if ((dirtyFlags & 0x3L) != 0) {



                if (exitData != null) {
                    // read exitData.sureContent
                    androidXDatabindingViewDataBindingSafeUnboxExitDataSureContent = exitData.getSureContent();
                    // read exitData.cancleContent
                    androidXDatabindingViewDataBindingSafeUnboxExitDataCancleContent = exitData.getCancleContent();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Both buttons are written together because a single bit covers the whole object;
            // TextViewBindingAdapter.setText skips the write when the text is unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cancelButton, androidXDatabindingViewDataBindingSafeUnboxExitDataCancleContent);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sureButton, androidXDatabindingViewDataBindingSafeUnboxExitDataSureContent);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): exitData
        flag 1 (0x2L): null
    flag mapping end*/
}
