/*
 * Concrete binding for the audio main content layout. The two-argument constructor runs
 * mapBindings once over the inflated tree and uses the id table to place nineteen views in
 * numbered slots. It then casts the slots in the base constructor's order. There are no
 * expressions, so the dirty flags only record that a pass is pending, and executeBindings just
 * clears them. setData stores mData without scheduling anything.
 */
package app.live.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.audiovisual.live.R;

public class MainContentAudioBindingImpl extends MainContentAudioBinding  {
    /**
     * No included layouts, so mapBindings creates no nested bindings.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Nineteen ids take slots 1 to 19. Slot 0 is the root, giving 20 slots.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots must stay unique and below the array size of 20 passed in the constructor, since
        // each slot is read back by index.
        sViewsWithIds.put(R.id.maincontent_container_type, 1);
        sViewsWithIds.put(R.id.maincontent_vgv_type, 2);
        sViewsWithIds.put(R.id.maincontent_tip_type, 3);
        sViewsWithIds.put(R.id.fl_region, 4);
        sViewsWithIds.put(R.id.maincontent_vgv_region, 5);
        sViewsWithIds.put(R.id.maincontent_channel_container, 6);
        sViewsWithIds.put(R.id.maincontent_vgv_channel, 7);
        sViewsWithIds.put(R.id.maincontent_channelempty, 8);
        sViewsWithIds.put(R.id.maincontent_channelempty_tv, 9);
        sViewsWithIds.put(R.id.maincontent_selfbuild_adv, 10);
        sViewsWithIds.put(R.id.maincontent_vgv_programcontainer, 11);
        sViewsWithIds.put(R.id.maincontent_vgv_programtip, 12);
        sViewsWithIds.put(R.id.maincontent_vgv_programdate, 13);
        sViewsWithIds.put(R.id.maincontent_vgv_program, 14);
        sViewsWithIds.put(R.id.maincontent_vgv_program_empty, 15);
        sViewsWithIds.put(R.id.maincontent_content_container, 16);
        sViewsWithIds.put(R.id.maincontent_adv_container, 17);
        sViewsWithIds.put(R.id.maincontent_login_container, 18);
        sViewsWithIds.put(R.id.maincontent_qr_container, 19);
    }

    public MainContentAudioBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the size of the array mapBindings fills; root lands in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    public MainContentAudioBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: the first argument, regionContainer, is bindings[4] (fl_region), and rootLayout
        // is bindings[0], the root. A slot cast to the wrong widget type throws ClassCastException
        // here.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (com.quatetec.starryskylive.ui.maincontent.widget.SelfBuildView) bindings[10]
            , (android.widget.LinearLayout) bindings[3]
            , (com.quatetec.starryskylive.ui.maincontent.widget.ChannelView) bindings[7]
            , (com.quatetec.starryskylive.ui.maincontent.widget.ProgramView) bindings[14]
            , (android.widget.LinearLayout) bindings[15]
            , (com.quatetec.starryskylive.ui.widget.CarveLineLinearLayout) bindings[11]
            , (com.quatetec.starryskylive.ui.maincontent.widget.ProgramDateView) bindings[13]
            , (android.widget.LinearLayout) bindings[12]
            , (com.quatetec.starryskylive.ui.maincontent.widget.RegionView) bindings[5]
            , (androidx.leanback.widget.VerticalGridView) bindings[2]
            , (android.widget.FrameLayout) bindings[16]
            , (android.widget.FrameLayout) bindings[17]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.FrameLayout) bindings[19]
            );
        // rootLayout is the root view, so its tag is cleared through that field rather than a
        // separate bound-view field; setRootTag then links root to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after the field initializers, replacing the all-ones start value with 0x2 and
        // queueing a pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit ever set; no expression reads it, so it just marks a pending
                // pass.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction or invalidateAll until the next executeBindings clears the
            // flags.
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
        // Only stores the value: no dirty bit, property notification or rebind follows, so the
        // views stay as they are.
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
