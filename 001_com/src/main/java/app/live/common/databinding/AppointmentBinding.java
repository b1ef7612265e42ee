/*
 * Abstract view holder for the appointment layout. inflate builds the concrete binding through the
 * default binding component, and the constructor stores the three views that binding resolved. The
 * fields are final and @NonNull, so the layout must contain all three ids.
 */
package app.live.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.audiovisual.live.R;

/**
 * View holder for the appointment reminder (layout appointment): the message and the confirm and
 * cancel buttons. It binds no variables.
 */
public abstract class AppointmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final TextView cancelButton;

  /**
   * The subclass passes 0 for _localFieldCount, since the layout observes no fields.
   */
  public AppointmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView messageText, TextView confirmButton, TextView cancelButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.messageText = messageText;
    this.confirmButton = confirmButton;
    this.cancelButton = cancelButton;
  }

  @NonNull
  public static AppointmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Through DataBindingUtil's default component, any app-wide DataBindingComponent also applies
    // to this layout.
    return ViewDataBinding.<AppointmentBinding>inflateInternal(inflater, R.layout.appointment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
