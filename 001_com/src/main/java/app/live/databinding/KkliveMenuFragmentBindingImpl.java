/*
 * Concrete binding for kklive_menu_fragment: mapBindings fills the slot array once, and the
 * constructor casts slots 1 to 6 into the base fields, keeps the root in mboundView0, then tags
 * the root and queues a first pass. No variable exists, so invalidateAll sets the lone bit 0x1,
 * executeBindings clears it under the lock, and a pass writes nothing to any view.
 */
package app.live.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.audiovisual.live.R;

public class KkliveMenuFragmentBindingImpl extends KkliveMenuFragmentBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six ids in slots 1 to 6 plus the FrameLayout root in slot 0 give the array size of 7.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.menu_selfbuild, 1);
        sViewsWithIds.put(R.id.menu_aboutus, 2);
        sViewsWithIds.put(R.id.menu_content, 3);
        sViewsWithIds.put(R.id.vgv_menu_content, 4);
        sViewsWithIds.put(R.id.vgv_menu_title, 5);
        sViewsWithIds.put(R.id.menu_divider, 6);
    }
    @NonNull
    public final android.widget.FrameLayout mboundView0;

    public KkliveMenuFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Passes the slot count of 7 together with the id table; the count must stay in step with
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public KkliveMenuFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.quatetec.starryskylive.ui.widget.AboutUsView) bindings[2]
            , (android.widget.FrameLayout) bindings[3]
            , (com.quatetec.starryskylive.ui.maincontent.widget.SelfBuildView) bindings[1]
            , (androidx.leanback.widget.VerticalGridView) bindings[4]
            , (androidx.leanback.widget.VerticalGridView) bindings[5]
            , (android.view.View) bindings[6]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's tag after mapping, then setRootTag links this binding to root so it
        // can be looked up from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones start value with the single invalidate-all bit, so
                // hasPendingBindings reports true until executeBindings runs.
                mDirtyFlags = 0x1L;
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
            // There are no variables: every id is reported as set, and the value is dropped.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
