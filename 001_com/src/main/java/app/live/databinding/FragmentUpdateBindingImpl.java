/*
 * Concrete binding for fragment_update that copies two strings from ExitDialogData into the cancel
 * and sure buttons. setData stores the data, sets dirty bit 0x1 under the lock and requests a
 * rebind, while invalidateAll sets bit 0x2. executeBindings takes and clears the bits and, if
 * either is set, reads both labels and writes them with TextViewBindingAdapter. The content,
 * countdown and version texts are only referenced here, never written.
 */
package app.live.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.audiovisual.live.R;
import com.norrovex.base.entity.ExitDialogData;

public class FragmentUpdateBindingImpl extends FragmentUpdateBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only three views are found by id. Slots 1 and 2, the sure and cancel buttons, are filled
        // by mapBindings from binding tags in the layout, and the constructor clears those tags
        // afterwards.
        sViewsWithIds.put(R.id.update_countDown, 3);
        sViewsWithIds.put(R.id.update_version, 4);
        sViewsWithIds.put(R.id.update_content, 5);
    }
    @NonNull
    public final android.widget.FrameLayout mboundView0;

    public FragmentUpdateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 covers the root, the two tagged buttons and the three ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public FragmentUpdateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the buttons' binding tags now that mapBindings has read them, as is done for the
        // root.
        this.cancelButton.setTag(null);
        this.sureButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Id 2 is also the property id that setData announces through notifyPropertyChanged; any
        // other id returns false.
        if (2 == variableId) {
            setData((ExitDialogData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable ExitDialogData Data) {
        this.data = Data;
        synchronized(this) {
            // Or-ing keeps an invalidate-all bit that is already pending, so a single pass serves
            // both.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners before the rebind is requested; the rebind itself is
        // scheduled, not run inside this call.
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
            // Copies and zeroes the flags under the lock, so a setData arriving during this pass
            // sets a fresh bit and queues another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataCancleContent = null;
        java.lang.String dataSureContent = null;
        com.norrovex.base.entity.ExitDialogData data = this.data;

        // Mask 0x3 combines the data bit and the invalidate-all bit: flags are 0x1 after setData
        // and 0x2 after construction, and 0x1 & 0x3 and 0x2 & 0x3 are both non-zero, so either
        // case refreshes the labels.
        if ((dirtyFlags & 0x3L) != 0) {
                // With null data both strings stay null, and both buttons receive null text.
                if (data != null) {
                    // read data.cancleContent
                    dataCancleContent = data.getCancleContent();
                    // read data.sureContent
                    dataSureContent = data.getSureContent();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cancelButton, dataCancleContent);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sureButton, dataSureContent);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag mapping end*/
}
