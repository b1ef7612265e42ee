/*
 * Concrete binding for fragment_maincontent_kklive: mapBindings walks the inflated tree once and
 * fills a 15-slot array, slot 0 being the root LinearLayout and slots 1 to 14 the ids listed in
 * sViewsWithIds. The second constructor casts each slot into the base-class fields. A single long,
 * mDirtyFlags, tracks pending work under the object's lock: invalidateAll sets it, executeBindings
 * clears it and hasPendingBindings reports it. The BaseData variable is only stored, so a binding
 * pass changes no view.
 */
package app.live.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.audiovisual.live.R;
import com.norrovex.base.entity.BaseData;

public class FragmentMaincontentKkliveBindingImpl extends FragmentMaincontentKkliveBinding  {

    /**
     * No layouts are pulled in through include, so mapBindings gets no included-layout table.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array, and that slot fixes which index
        // each base-class field is cast from in the constructor below; for example fl_region at 4
        // becomes regionContainer.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.maincontent_container_type, 1);
        sViewsWithIds.put(R.id.maincontent_vgv_type, 2);
        sViewsWithIds.put(R.id.maincontent_tip_type, 3);
        sViewsWithIds.put(R.id.fl_region, 4);
        sViewsWithIds.put(R.id.maincontent_vgv_region, 5);
        sViewsWithIds.put(R.id.maincontent_channel_container, 6);
        sViewsWithIds.put(R.id.maincontent_vgv_channel, 7);
        sViewsWithIds.put(R.id.maincontent_channelempty, 8);
        sViewsWithIds.put(R.id.maincontent_channelempty_tv, 9);
        sViewsWithIds.put(R.id.maincontent_vgv_programcontainer, 10);
        sViewsWithIds.put(R.id.maincontent_vgv_programtip, 11);
        sViewsWithIds.put(R.id.maincontent_vgv_programdate, 12);
        sViewsWithIds.put(R.id.maincontent_vgv_program, 13);
        sViewsWithIds.put(R.id.maincontent_vgv_program_empty, 14);
    }

    public FragmentMaincontentKkliveBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 15 passed here must cover slots 0 to 14, that is the root plus the fourteen ids
        // above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    public FragmentMaincontentKkliveBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[3]
            , (com.quatetec.starryskylive.ui.maincontent.widget.ChannelView) bindings[7]
            , (com.quatetec.starryskylive.ui.maincontent.widget.ProgramView) bindings[13]
            , (android.widget.LinearLayout) bindings[14]
            , (com.quatetec.starryskylive.ui.widget.CarveLineLinearLayout) bindings[10]
            , (com.quatetec.starryskylive.ui.maincontent.widget.ProgramDateView) bindings[12]
            , (android.widget.LinearLayout) bindings[11]
            , (com.quatetec.starryskylive.ui.maincontent.widget.RegionView) bindings[5]
            , (androidx.leanback.widget.VerticalGridView) bindings[2]
            );
        // Clears the root view's tag after mapping, then setRootTag stores this binding on root so
        // DataBindingUtil.getBinding can find it from the view, and invalidateAll queues the first
        // pass.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwriting rather than or-ing replaces the all-ones start value with this one
                // bit, so hasPendingBindings reports true until executeBindings clears it.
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
        if (3 == variableId) {
            // Variable id 3 is the only one accepted. The value is cast to BaseData, so an object
            // of another type throws ClassCastException, while null is stored as is.
            setData((BaseData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable BaseData Data) {
        // Stores the reference only: no dirty bit is set, no rebind is requested, and
        // executeBindings never reads it.
        this.data = Data;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false because the binding observes no fields (local field count 0), so no field
        // change ever triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Just zeroes the flags under the lock; the method writes nothing to any view.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
