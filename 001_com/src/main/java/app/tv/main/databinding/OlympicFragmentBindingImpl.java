/*
 * Concrete binding for olympic_fragment. The public constructor has mapBindings walk the inflated
 * tree and fill a four-slot array: the root goes in slot 0 and the views listed in sViewsWithIds
 * go in slots 1 to 3. Those views are then handed to the base fields.
 */
package app.tv.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;

import com.audiovisual.live.R;

/**
 * Layout with no variables and no expressions, so a rebind only resets the dirty flags.
 */
public class OlympicFragmentBindingImpl extends OlympicFragmentBinding {
    /**
     * Maps each view id to its slot in the bindings array.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.olympic_tab_list, 1);
        sViewsWithIds.put(R.id.olympic_schedule_list, 2);
        sViewsWithIds.put(R.id.olympic_empty_view, 3);
    }
    /**
     * Starts with all bits set, and invalidateAll in the constructor sets it to 1, so a binding
     * pass is pending right after creation.
     */
    private long mDirtyFlags = -1;

    public OlympicFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private OlympicFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (HorizontalGridView) bindings[1], (VerticalGridView) bindings[2], (View) bindings[3]);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any id and stores nothing, as the layout has no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, matching the local field count of 0 passed to the base.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is all a pass does; after it, hasPendingBindings stays false
            // until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
}
