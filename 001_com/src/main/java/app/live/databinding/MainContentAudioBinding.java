/*
 * Typed holder for the audio variant of the main content layout. `inflate` has the runtime build
 * the concrete subclass, which finds twenty views and passes them to the constructor for storage
 * in final fields. The views form type, region, channel and program columns, with their tip and
 * empty layouts, plus several frame containers. The data variable is stored in mData, but no
 * binding pass reads it, so views change only through direct calls on these fields.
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
import com.quatetec.starryskylive.ui.maincontent.widget.SelfBuildView;
import com.quatetec.starryskylive.ui.maincontent.widget.ChannelView;
import com.quatetec.starryskylive.ui.maincontent.widget.ProgramDateView;
import com.quatetec.starryskylive.ui.maincontent.widget.ProgramView;
import com.quatetec.starryskylive.ui.maincontent.widget.RegionView;
import com.quatetec.starryskylive.ui.widget.CarveLineLinearLayout;

public abstract class MainContentAudioBinding extends ViewDataBinding {
  /**
   * Written by setData in the subclass; changing it alone never updates a view.
   */
  @Bindable
  public BaseData mData;

  @NonNull
  public final FrameLayout channelContainer;

  @NonNull
  public final LinearLayout channelEmptyLayout;

  @NonNull
  public final TextView channelEmptyText;

  /**
   * The self-build view, taken from slot 10 of the id table.
   */
  @NonNull
  public final SelfBuildView llSelfBuild;

  @NonNull
  public final ChannelView channelView;

  @NonNull
  public final ProgramView programView;

  @NonNull
  public final LinearLayout programEmptyLayout;

  /**
   * A CarveLineLinearLayout in slot 11; its cast fails if the layout's view at that id is another
   * type.
   */
  @NonNull
  public final CarveLineLinearLayout programContainer;

  @NonNull
  public final ProgramDateView programDateView;

  @NonNull
  public final LinearLayout programTipLayout;

  @NonNull
  public final RegionView regionView;

  @NonNull
  public final FrameLayout regionContainer;

  /**
   * The layout root itself (slot 0), so it is the same view that getRoot returns.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final FrameLayout typeContainer;

  @NonNull
  public final LinearLayout typeTipLayout;

  /**
   * A leanback VerticalGridView in slot 2, next to the type container in slot 1.
   */
  @NonNull
  public final VerticalGridView typeGrid;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final FrameLayout advContainer;

  @NonNull
  public final FrameLayout loginContainer;

  @NonNull
  public final FrameLayout qrContainer;

  /**
   * Parameter order is fixed by the subclass call and differs from field order. For example,
   * regionContainer and channelContainer are both FrameLayouts, from slots 4 and 6. Reordering
   * either side would silently swap views of the same type.
   */
  public MainContentAudioBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout regionContainer, FrameLayout channelContainer, LinearLayout channelEmptyLayout,
      TextView channelEmptyText, FrameLayout typeContainer, LinearLayout rootLayout,
      SelfBuildView llSelfBuild, LinearLayout typeTipLayout, ChannelView channelView,
      ProgramView programView, LinearLayout programEmptyLayout,
      CarveLineLinearLayout programContainer, ProgramDateView programDateView,
      LinearLayout programTipLayout, RegionView regionView, VerticalGridView typeGrid,
      FrameLayout contentContainer, FrameLayout advContainer, FrameLayout loginContainer,
      FrameLayout qrContainer) {
    // _localFieldCount is 0 from the subclass, as no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.channelContainer = channelContainer;
    this.channelEmptyLayout = channelEmptyLayout;
    this.channelEmptyText = channelEmptyText;
    this.llSelfBuild = llSelfBuild;
    this.channelView = channelView;
    this.programView = programView;
    this.programEmptyLayout = programEmptyLayout;
    this.programContainer = programContainer;
    this.programDateView = programDateView;
    this.programTipLayout = programTipLayout;
    this.regionView = regionView;
    this.regionContainer = regionContainer;
    this.rootLayout = rootLayout;
    this.typeContainer = typeContainer;
    this.typeTipLayout = typeTipLayout;
    this.typeGrid = typeGrid;
    this.contentContainer = contentContainer;
    this.advContainer = advContainer;
    this.loginContainer = loginContainer;
    this.qrContainer = qrContainer;
  }

  @NonNull
  public static MainContentAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, null unless one was set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MainContentAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_maincontent_audiov; with attachToRoot false, root only supplies layout
    // parameters.
    return ViewDataBinding.<MainContentAudioBinding>inflateInternal(inflater, R.layout.fragment_maincontent_audiov, root, attachToRoot, component);
  }
}
