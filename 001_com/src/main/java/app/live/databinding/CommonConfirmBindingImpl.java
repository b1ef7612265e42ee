/*
 * Concrete binding for the confirm layout. The two-argument constructor walks the inflated tree
 * once with mapBindings, using the id table to drop each view into a fixed slot, and then hands
 * the slots to the base class. The layout has no expressions, so the single dirty bit only marks
 * that a pass is pending. executeBindings clears that bit without touching any view.
 */
package app.live.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.audiovisual.live.R;

public class CommonConfirmBindingImpl extends CommonConfirmBinding  {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Each put maps a view id to its index in the array mapBindings returns; index 0 is
        // reserved for the root, so the five ids need an array of 6.
        sViewsWithIds.put(R.id.common_bg, 1);
        sViewsWithIds.put(R.id.common_title, 2);
        sViewsWithIds.put(R.id.common_content, 3);
        sViewsWithIds.put(R.id.common_cancle, 4);
        sViewsWithIds.put(R.id.common_sure, 5);
    }
    // views
    @NonNull
    public final RelativeLayout mboundView0;

    public CommonConfirmBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 6 must be at least the highest slot plus one, because the other constructor
        // indexes up to bindings[5].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public CommonConfirmBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow the base constructor's parameter order, not slot order: bindings[1] is the
        // background, [4] cancel, [3] content, [5] sure and [2] title. Zero local fields are
        // passed because nothing observable is tracked.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Slot 0 is the root view itself; its plain tag is cleared, and setRootTag then links root
        // to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after the field initializers, so it replaces the all-ones start value of
        // mDirtyFlags with 0x1 and queues a first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings has not run since the last invalidation; the lock
            // keeps this read consistent with the clearing there.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With nothing to bind, clearing the flags is the whole pass, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
