/*
 * Typed holder for an exit layout whose two button labels come from an ExitDialogData variable.
 * `inflate` has the runtime build the concrete subclass, which stores the two buttons here. The
 * subclass also implements setExitData to record the data and schedule the text update.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.audiovisual.live.R;
import com.norrovex.base.entity.ExitDialogData;

public abstract class ExitBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView sureButton;

  /**
   * Last value given to setExitData; the subclass reads it on every binding pass. It may be null.
   */
  @Bindable
  public ExitDialogData mExitData;

  /**
   * The subclass passes cancel before sure; swapping the two arguments would swap which button
   * gets which label.
   */
  public ExitBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancelButton, TextView sureButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.sureButton = sureButton;
  }

  /**
   * A null value is accepted, and on the next pass both buttons receive null text.
   */
  public abstract void setExitData(@Nullable ExitDialogData exitData);

  @NonNull
  public static ExitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component, null unless one was set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_exit; with attachToRoot false, root only supplies layout parameters.
    return ViewDataBinding.<ExitBinding>inflateInternal(inflater, R.layout.fragment_exit, root, attachToRoot, component);
  }
}
