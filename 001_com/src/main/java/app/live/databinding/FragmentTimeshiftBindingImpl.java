/*
 * Concrete binding for fragment_timeshift: mapBindings fills a 10-slot array, with slot 0 the
 * FrameLayout root and slots 1 to 9 the ids in sViewsWithIds, and the constructor casts each slot
 * to its base-class field. With no variables, mDirtyFlags holds just the bit 0x1 after
 * construction, and executeBindings clears it without touching any view.
 */
package app.live.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.audiovisual.live.R;

public class FragmentTimeshiftBindingImpl extends FragmentTimeshiftBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot numbers here set which array index each base field is read from; for example
        // sv_shift_seek at 5 becomes seekView and v_shift_action at 7 becomes actionView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.focus_placeholder, 1);
        sViewsWithIds.put(R.id.hgv_shift_program_dates, 2);
        sViewsWithIds.put(R.id.hgv_shift_programs, 3);
        sViewsWithIds.put(R.id.fl_shift_seek, 4);
        sViewsWithIds.put(R.id.sv_shift_seek, 5);
        sViewsWithIds.put(R.id.fl_shift_action, 6);
        sViewsWithIds.put(R.id.v_shift_action, 7);
        sViewsWithIds.put(R.id.skv_shift_epg_loading, 8);
        sViewsWithIds.put(R.id.tv_shift_epg_loading, 9);
    }
    @NonNull
    public final android.widget.FrameLayout mboundView0;

    public FragmentTimeshiftBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 10 covers the root in slot 0 plus the nine mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public FragmentTimeshiftBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (androidx.leanback.widget.HorizontalGridView) bindings[2]
            , (androidx.leanback.widget.HorizontalGridView) bindings[3]
            , (com.github.ybq.android.spinkit.SpinKitView) bindings[8]
            , (com.quatetec.starryskylive.ui.fragment.timeshift.seekbar.SeekView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[7]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // The root's tag is cleared, then setRootTag ties this binding to root, and invalidateAll
        // marks the first pass pending.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // With no variables the invalidate-all bit is the lowest one, 0x1, rather than the
                // 0x2 used by the layouts here that have a data variable.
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
        // There is no variable to set: the value is ignored and true is returned for any id.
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
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
