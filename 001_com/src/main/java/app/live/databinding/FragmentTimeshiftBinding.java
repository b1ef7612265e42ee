/*
 * Holds final references to nine views of the fragment_timeshift layout: two HorizontalGridView
 * rows, a SeekView and its FrameLayout, an action view and its container, a focus placeholder
 * image, and a SpinKitView with a TextView for loading. It declares no bindable variable, so it
 * only gives typed access to views. The inflate helpers build it, and the subclass constructor
 * fills every field from its mapBindings array before returning.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.leanback.widget.HorizontalGridView;

import com.audiovisual.live.R;
import com.github.ybq.android.spinkit.SpinKitView;
import com.quatetec.starryskylive.ui.fragment.timeshift.seekbar.SeekView;

public abstract class FragmentTimeshiftBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout actionContainer;

  @NonNull
  public final FrameLayout seekContainer;

  @NonNull
  public final ImageView focusPlaceholder;

  @NonNull
  public final HorizontalGridView programDatesGrid;

  @NonNull
  public final HorizontalGridView programsGrid;

  @NonNull
  public final SpinKitView epgLoadingView;

  @NonNull
  public final SeekView seekView;

  @NonNull
  public final TextView epgLoadingText;

  @NonNull
  public final View actionView;

  /**
   * Arguments come in the order the subclass casts them, which differs from slot order; for
   * example actionContainer is slot 6 and seekContainer is slot 4. Swapping two same-typed
   * arguments would still compile but bind the wrong view.
   */
  public FragmentTimeshiftBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout actionContainer, FrameLayout seekContainer, ImageView focusPlaceholder,
      HorizontalGridView programDatesGrid, HorizontalGridView programsGrid,
      SpinKitView epgLoadingView, SeekView seekView, TextView epgLoadingText, View actionView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionContainer = actionContainer;
    this.seekContainer = seekContainer;
    this.focusPlaceholder = focusPlaceholder;
    this.programDatesGrid = programDatesGrid;
    this.programsGrid = programsGrid;
    this.epgLoadingView = epgLoadingView;
    this.seekView = seekView;
    this.epgLoadingText = epgLoadingText;
    this.actionView = actionView;
  }

  @NonNull
  public static FragmentTimeshiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimeshiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_timeshift through inflateInternal with the given component.
    return ViewDataBinding.<FragmentTimeshiftBinding>inflateInternal(inflater, R.layout.fragment_timeshift, root, attachToRoot, component);
  }
}
