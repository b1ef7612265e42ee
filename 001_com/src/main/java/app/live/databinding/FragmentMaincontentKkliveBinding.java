/*
 * Holds typed, final references to the views of the fragment_maincontent_kklive layout, plus one
 * bindable BaseData field, and provides static inflate helpers that build it. The inflate
 * overloads pass the layout id to ViewDataBinding.inflateInternal, which inflates the layout and
 * returns the concrete binding. That subclass's constructor then casts each view from its slot and
 * passes it into this constructor. Each view field is set once in the constructor and never
 * reassigned, so callers can read the fields as soon as inflate returns.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.leanback.widget.VerticalGridView;

import com.audiovisual.live.R;
import com.norrovex.base.entity.BaseData;
import com.quatetec.starryskylive.ui.maincontent.widget.ChannelView;
import com.quatetec.starryskylive.ui.maincontent.widget.ProgramDateView;
import com.quatetec.starryskylive.ui.maincontent.widget.ProgramView;
import com.quatetec.starryskylive.ui.maincontent.widget.RegionView;
import com.quatetec.starryskylive.ui.widget.CarveLineLinearLayout;

public abstract class FragmentMaincontentKkliveBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout regionContainer;

  @NonNull
  public final FrameLayout channelContainer;

  @NonNull
  public final LinearLayout channelEmpty;

  @NonNull
  public final TextView channelEmptyText;

  @NonNull
  public final FrameLayout containerType;

  /**
   * The root view itself, slot 0 of the binding array; the subclass clears its tag after mapping.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout typeTip;

  @NonNull
  public final ChannelView channelView;

  @NonNull
  public final ProgramView programView;

  @NonNull
  public final LinearLayout programEmpty;

  @NonNull
  public final CarveLineLinearLayout programContainer;

  @NonNull
  public final ProgramDateView programDateView;

  @NonNull
  public final LinearLayout programTip;

  @NonNull
  public final RegionView regionView;

  @NonNull
  public final VerticalGridView typeGrid;

  /**
   * Public and bindable, but written only by the subclass setData; neither this class nor its
   * subclass reads it back when binding views.
   */
  @Bindable
  public BaseData data;

  /**
   * Each view argument arrives already cast by the subclass from the array that mapBindings
   * filled. _localFieldCount goes straight to ViewDataBinding, and the subclass passes 0 because
   * it tracks no observable fields.
   */
  public FragmentMaincontentKkliveBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout regionContainer, FrameLayout channelContainer, LinearLayout channelEmpty,
      TextView channelEmptyText, FrameLayout containerType, LinearLayout rootLayout,
      LinearLayout typeTip, ChannelView channelView, ProgramView programView,
      LinearLayout programEmpty, CarveLineLinearLayout programContainer,
      ProgramDateView programDateView, LinearLayout programTip, RegionView regionView,
      VerticalGridView typeGrid) {
    super(_bindingComponent, _root, _localFieldCount);
    this.regionContainer = regionContainer;
    this.channelContainer = channelContainer;
    this.channelEmpty = channelEmpty;
    this.channelEmptyText = channelEmptyText;
    this.containerType = containerType;
    this.rootLayout = rootLayout;
    this.typeTip = typeTip;
    this.channelView = channelView;
    this.programView = programView;
    this.programEmpty = programEmpty;
    this.programContainer = programContainer;
    this.programDateView = programDateView;
    this.programTip = programTip;
    this.regionView = regionView;
    this.typeGrid = typeGrid;
  }

  /**
   * Uses the default DataBindingComponent held by DataBindingUtil, which is null unless one has
   * been set; with attachToRoot true the inflated view is added to root.
   */
  @NonNull
  public static FragmentMaincontentKkliveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes the layout id to inflateInternal, which inflates through the given inflater and returns
   * the binding the library creates for that layout; with a null root the view is left unattached.
   */
  @NonNull
  @Deprecated
  public static FragmentMaincontentKkliveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMaincontentKkliveBinding>inflateInternal(inflater, R.layout.fragment_maincontent_kklive, root, attachToRoot, component);
  }
}
