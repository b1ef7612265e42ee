/*
 * Runs a data-binding dialog through the DialogFragment lifecycle: the context is kept in
 * onAttach, the full-screen frameless style is set in onCreate, the binding is created in
 * onCreateView and its root returned, initViews runs once the view exists, and onRelease runs
 * before the view is torn down. Dismissal also drops it from DialogCache and reports its tag to
 * the callback.
 */
package app.base.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.audiovisual.live.R;

import c.g.a.fragment.DialogCache;
import core.common.base.dialog.DialogCallback;

/**
 * Full-screen dialog over the player whose content is a data binding: the subclass creates the
 * binding, sets up its views in initViews and lets them go in onRelease. Dismissing removes it from
 * DialogCache and tells the callback.
 */
public abstract class BaseBindingDialog<B extends ViewDataBinding> extends DialogFragment {
    public B binding;
    public Context context;
    public DialogCallback callback;

    public abstract B createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    public void initViews() {
    }

    public void onRelease() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to come before the dialog is built, which happens after onCreate.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialogFragmentTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = createBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroyView() {
        // Called before super so subclasses can still reach the binding's views.
        onRelease();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        DialogCache.remove(this);
        if (callback != null) {
            callback.onDismiss(getDialogTag());
        }
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public String getDialogTag() {
        // A dialog shown without a tag is named after its class, so the tag handed to the callback
        // is never empty.
        return TextUtils.isEmpty(getTag()) ? getClass().getName() : getTag();
    }

    public void show(FragmentManager manager) {
        show(manager, getDialogTag());
    }
}
