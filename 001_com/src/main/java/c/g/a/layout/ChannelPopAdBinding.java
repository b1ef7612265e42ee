/*
 * Data-binding holder for the popup ad layout that exposes the layout's four views as fields and
 * inflates the layout with DataBindingUtil's default component. AdDialogFragment loads the ad
 * image into img, adds the QR view to videoContainer and plays video in playerContainer.
 */
package c.g.a.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ChannelPopAdBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout qrContainer;

  @NonNull
  public final ImageView img;

  @NonNull
  public final RelativeLayout videoContainer;

  @NonNull
  public final FrameLayout playerContainer;

  public ChannelPopAdBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout qrContainer, ImageView img, RelativeLayout videoContainer,
      FrameLayout playerContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.qrContainer = qrContainer;
    this.img = img;
    this.videoContainer = videoContainer;
    this.playerContainer = playerContainer;
  }

  @NonNull
  public static ChannelPopAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChannelPopAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the fragment_channelpopad layout and returns its binding, cast to
    // this type.
    return (ChannelPopAdBinding)ViewDataBinding.inflateInternal(inflater, com.norrovex.base.R.layout.fragment_channelpopad, root, attachToRoot, component);
  }
}
