/*
 * Typed view holder for a confirmation layout. `inflate` has the data-binding runtime inflate
 * `fragment_common_confirm` and build the concrete subclass. That subclass finds the background,
 * title, content and two button views and passes them to the constructor, which keeps them in
 * final fields. Callers then reach these views directly, without lookups by id. The layout
 * declares no variables, so nothing here is bound automatically.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.audiovisual.live.R;

public abstract class CommonConfirmBinding extends ViewDataBinding {
  @NonNull
  public final View bgView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView sureButton;

  @NonNull
  public final TextView titleText;

  /**
   * Receives views already located by the subclass. The subclass must pass them in exactly this
   * parameter order, or same-typed TextViews would land in the wrong fields.
   */
  public CommonConfirmBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bgView, TextView cancelButton, TextView contentText, TextView sureButton,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgView = bgView;
    this.cancelButton = cancelButton;
    this.contentText = contentText;
    this.sureButton = sureButton;
    this.titleText = titleText;
  }

  @NonNull
  public static CommonConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component from DataBindingUtil, which is null unless one was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CommonConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding created for it; with
    // attachToRoot true the inflated tree is also added to root.
    return ViewDataBinding.<CommonConfirmBinding>inflateInternal(inflater, R.layout.fragment_common_confirm, root, attachToRoot, component);
  }
}
