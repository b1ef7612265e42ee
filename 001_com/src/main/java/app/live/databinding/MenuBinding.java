/*
 * Concrete binding for a menu layout with two HorizontalGridViews and a LinearLayout holding an
 * ImageView and a TextView. It extends MenuBindingBase and passes those views to the base
 * constructor. mapBindings fills six slots from the id table, with the root in slot 0, which is
 * kept here as mboundView0. No expressions exist, so the dirty flags only mark a pending pass, and
 * setData stores the value without triggering one.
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

public class MenuBinding extends MenuBindingBase  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 1 and 2 are the two grids; 3 to 5 are the about container and its two children.
        sViewsWithIds.put(R.id.hgv_menu_title, 1);
        sViewsWithIds.put(R.id.hgv_menu_content, 2);
        sViewsWithIds.put(R.id.hgv_menu_aboutcontainer, 3);
        sViewsWithIds.put(R.id.hgv_menu_aboutqr, 4);
        sViewsWithIds.put(R.id.hgv_menu_aboutversion, 5);
    }
    // views
    @NonNull
    public final RelativeLayout mboundView0;

    public MenuBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Array size 6 covers slots 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public MenuBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor's parameter order decides which field each slot fills, so these
        // casts must follow it: container [3], image [4], text [5], then grids [2] and [1].
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (androidx.leanback.widget.HorizontalGridView) bindings[2]
            , (androidx.leanback.widget.HorizontalGridView) bindings[1]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // The root view's plain tag is cleared; setRootTag then links root to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the initial all-ones flags with 0x2, the only bit used, and queues a
                // pass.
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
        // Only variable id 1 is accepted; others return false.
        if (1 == variableId) {
            setData((com.norrovex.base.entity.BaseData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable com.norrovex.base.entity.BaseData data) {
        // Stores the value only; no dirty bit or rebind follows.
        this.mData = data;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Clearing the flags is the whole pass, as nothing is bound to views.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
