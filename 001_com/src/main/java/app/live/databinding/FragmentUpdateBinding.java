/*
 * Holds final references to five TextViews of the fragment_update layout (a cancel and a sure
 * button, plus the content, countdown and version texts) and a bindable ExitDialogData. Unlike the
 * other bindings here, setData is abstract, so the subclass can mark the binding dirty and push
 * the data's button labels into the two button views.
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

public abstract class FragmentUpdateBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView countDownText;

  @NonNull
  public final TextView sureButton;

  @NonNull
  public final TextView versionText;

  /**
   * Set through setData, whose subclass version also sets a dirty bit and requests a rebind;
   * writing the field directly skips both, so the buttons keep their old labels.
   */
  @Bindable
  public ExitDialogData data;

  public FragmentUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancelButton, TextView contentText, TextView countDownText, TextView sureButton,
      TextView versionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.contentText = contentText;
    this.countDownText = countDownText;
    this.sureButton = sureButton;
    this.versionText = versionText;
  }

  /**
   * Accepts null as well; the next binding pass then writes null text into both buttons.
   */
  public abstract void setData(@Nullable ExitDialogData data);

  @NonNull
  public static FragmentUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentUpdateBinding>inflateInternal(inflater, R.layout.fragment_update, root, attachToRoot, component);
  }
}
