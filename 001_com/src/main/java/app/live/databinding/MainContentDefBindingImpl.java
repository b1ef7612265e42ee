/*
 * Concrete binding for the default main content layout. The two-argument constructor walks the
 * tree once with mapBindings, placing nineteen id-matched views and the root in twenty slots. The
 * slots are then cast in the order the base constructor expects. There are no binding expressions,
 * so the dirty flags only mark a pending pass that executeBindings clears. setData stores the
 * value and never schedules a pass.
 */
package app.live.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.audiovisual.live.R;

public class MainContentDefBindingImpl extends MainContentDefBinding  {
    /**
     * No included layouts, so mapBindings creates no nested bindings.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Each put maps a view id to an array slot; slots must stay unique and below the size of
        // 20 used in the constructor.
        sViewsWithIds.put(R.id.maincontent_container_type, 1);
        sViewsWithIds.put(R.id.maincontent_vgv_type, 2);
        // Slots 3 to 5 hold the setting layout, its icon and its text, which fill settingLayout,
        // settingIcon and settingText.
        sViewsWithIds.put(R.id.maincontent_set_type, 3);
        sViewsWithIds.put(R.id.maincontent_set_iv, 4);
        sViewsWithIds.put(R.id.maincontent_set_tv, 5);
        sViewsWithIds.put(R.id.fl_region, 6);
        sViewsWithIds.put(R.id.maincontent_vgv_region, 7);
        sViewsWithIds.put(R.id.maincontent_vgv_channel, 8);
        sViewsWithIds.put(R.id.maincontent_channelempty, 9);
        sViewsWithIds.put(R.id.maincontent_channelempty_tv, 10);
        sViewsWithIds.put(R.id.maincontent_vgv_programcontainer, 11);
        sViewsWithIds.put(R.id.maincontent_vgv_programtip, 12);
        sViewsWithIds.put(R.id.maincontent_vgv_programdate, 13);
        sViewsWithIds.put(R.id.maincontent_vgv_program, 14);
        sViewsWithIds.put(R.id.maincontent_vgv_program_empty, 15);
        sViewsWithIds.put(R.id.maincontent_vgv_set, 16);
        sViewsWithIds.put(R.id.maincontent_vgv_detail, 17);
        sViewsWithIds.put(R.id.maincontent_selfbuild, 18);
        sViewsWithIds.put(R.id.maincontent_aboutus, 19);
    }

    public MainContentDefBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the size of the array mapBindings fills, with the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    public MainContentDefBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: the first argument, regionContainer, is bindings[6] (fl_region), and
        // aboutUsView is bindings[19]. A slot cast to the wrong widget type throws
        // ClassCastException here.
        super(bindingComponent, root, 0
            , (com.quatetec.starryskylive.ui.widget.CarveLineLFrameLayout) bindings[6]
            , (com.quatetec.starryskylive.ui.widget.AboutUsView) bindings[19]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (com.quatetec.starryskylive.ui.maincontent.widget.SelfBuildView) bindings[18]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (com.quatetec.starryskylive.ui.maincontent.widget.ChannelView) bindings[8]
            , (com.quatetec.starryskylive.ui.maincontent.widget.MainContentDetailView) bindings[17]
            , (com.quatetec.starryskylive.ui.maincontent.widget.ProgramView) bindings[14]
            , (android.widget.LinearLayout) bindings[15]
            , (com.quatetec.starryskylive.ui.widget.CarveLineLinearLayout) bindings[11]
            , (com.quatetec.starryskylive.ui.maincontent.widget.ProgramDateView) bindings[13]
            , (android.widget.LinearLayout) bindings[12]
            , (com.quatetec.starryskylive.ui.maincontent.widget.RegionView) bindings[7]
            , (com.quatetec.starryskylive.ui.maincontent.widget.SettingView) bindings[16]
            , (androidx.leanback.widget.VerticalGridView) bindings[2]
            );
        // rootLayout is the root view, so its tag is cleared through that field; setRootTag then
        // links root to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after the field initializers, replacing the all-ones start value with 0x2 and
        // queueing a pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit used; with no expressions, it just marks that a pass is
                // pending.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction or invalidateAll until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 3 is the only one recognised; other ids return false.
        if (3 == variableId) {
            setData((com.norrovex.base.entity.BaseData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable com.norrovex.base.entity.BaseData Data) {
        // Only stores the value: no dirty bit, notification or rebind follows, so the views are
        // unaffected.
        this.mData = Data;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so field changes never request a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass; hasPendingBindings turns false afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
