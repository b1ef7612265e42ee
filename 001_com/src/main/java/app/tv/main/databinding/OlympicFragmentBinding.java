/*
 * Declares the typed view fields of the olympic_fragment layout and its inflate entry point.
 * inflate goes through ViewDataBinding.inflateInternal with the default binding component, which
 * inflates the layout and returns its binding. The subclass constructor fills the three fields.
 */
package app.tv.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;

import com.audiovisual.live.R;

/**
 * View holder for the Olympic schedule / medal dialog (layout olympic_fragment): the tab row, the
 * list and the empty view. It binds no variables.
 */
public abstract class OlympicFragmentBinding extends ViewDataBinding {
  @NonNull
  public final HorizontalGridView tabList;

  @NonNull
  public final VerticalGridView scheduleList;

  @NonNull
  public final View emptyView;

  public OlympicFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HorizontalGridView tabList, VerticalGridView scheduleList, View emptyView) {
    // _localFieldCount is the number of observed fields the base class tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.tabList = tabList;
    this.scheduleList = scheduleList;
    this.emptyView = emptyView;
  }

  @NonNull
  public static OlympicFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root; root may be null when the view is
    // attached later.
    return ViewDataBinding.<OlympicFragmentBinding>inflateInternal(inflater, R.layout.olympic_fragment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
