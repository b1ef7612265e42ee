/*
 * Typed holder for the default variant of the main content layout. `inflate` has the runtime build
 * the concrete subclass, which locates twenty views and hands them to the constructor for storage
 * in final fields. Besides the type, region, channel and program columns shared with the audio
 * variant, it adds a setting entry (layout, icon and text), setting, detail, self-build and about
 * views. mData holds the data variable, but no binding pass reads it.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.quatetec.starryskylive.ui.maincontent.widget.MainContentDetailView;
import com.quatetec.starryskylive.ui.maincontent.widget.ProgramDateView;
import com.quatetec.starryskylive.ui.maincontent.widget.ProgramView;
import com.quatetec.starryskylive.ui.maincontent.widget.RegionView;
import com.quatetec.starryskylive.ui.maincontent.widget.SelfBuildView;
import com.quatetec.starryskylive.ui.maincontent.widget.SettingView;
import com.quatetec.starryskylive.ui.widget.AboutUsView;
import com.quatetec.starryskylive.ui.widget.CarveLineLFrameLayout;
import com.quatetec.starryskylive.ui.widget.CarveLineLinearLayout;

public abstract class MainContentDefBinding extends ViewDataBinding {
  /**
   * Written by setData in the subclass; changing it does not update any view.
   */
  @Bindable
  public BaseData mData;

  @NonNull
  public final AboutUsView aboutUsView;

  /**
   * The channel empty layout in slot 9, paired with channelEmptyText in slot 10.
   */
  @NonNull
  public final LinearLayout channelEmptyLayout;

  @NonNull
  public final TextView channelEmptyText;

  @NonNull
  public final LinearLayout typeContainer;

  /**
   * The layout root itself (slot 0), so it is the same view that getRoot returns.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final SelfBuildView selfBuildView;

  /**
   * ImageView in slot 4, inside the setting layout held in slot 3 along with settingText in slot
   * 5.
   */
  @NonNull
  public final ImageView settingIcon;

  @NonNull
  public final TextView settingText;

  @NonNull
  public final LinearLayout settingLayout;

  @NonNull
  public final ChannelView channelView;

  /**
   * Detail view in slot 17 of the id table.
   */
  @NonNull
  public final MainContentDetailView detailView;

  @NonNull
  public final ProgramView programView;

  @NonNull
  public final LinearLayout programEmptyLayout;

  @NonNull
  public final CarveLineLinearLayout programContainer;

  @NonNull
  public final ProgramDateView programDateView;

  @NonNull
  public final LinearLayout programTipLayout;

  @NonNull
  public final RegionView regionView;

  /**
   * Declared as CarveLineLFrameLayout, whereas the audio variant uses a plain FrameLayout; the
   * view at fl_region must be this type or the cast fails.
   */
  @NonNull
  public final CarveLineLFrameLayout regionContainer;

  @NonNull
  public final SettingView settingView;

  /**
   * A leanback VerticalGridView from slot 2, next to the type container in slot 1.
   */
  @NonNull
  public final VerticalGridView typeGrid;

  /**
   * Parameter order is fixed by the subclass call and differs from field order. For example,
   * channelEmptyLayout, typeContainer and rootLayout are all LinearLayouts, from slots 9, 1 and 0.
   * Reordering either side would silently swap same-typed views.
   */
  public MainContentDefBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CarveLineLFrameLayout regionContainer, AboutUsView aboutUsView,
      LinearLayout channelEmptyLayout, TextView channelEmptyText, LinearLayout typeContainer,
      LinearLayout rootLayout, SelfBuildView selfBuildView, ImageView settingIcon,
      TextView settingText, LinearLayout settingLayout, ChannelView channelView,
      MainContentDetailView detailView, ProgramView programView,
      LinearLayout programEmptyLayout, CarveLineLinearLayout programContainer,
      ProgramDateView programDateView, LinearLayout programTipLayout, RegionView regionView,
      SettingView settingView, VerticalGridView typeGrid) {
    // _localFieldCount is 0 from the subclass, since no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.regionContainer = regionContainer;
    this.aboutUsView = aboutUsView;
    this.channelEmptyLayout = channelEmptyLayout;
    this.channelEmptyText = channelEmptyText;
    this.typeContainer = typeContainer;
    this.rootLayout = rootLayout;
    this.selfBuildView = selfBuildView;
    this.settingIcon = settingIcon;
    this.settingText = settingText;
    this.settingLayout = settingLayout;
    this.channelView = channelView;
    this.detailView = detailView;
    this.programView = programView;
    this.programEmptyLayout = programEmptyLayout;
    this.programContainer = programContainer;
    this.programDateView = programDateView;
    this.programTipLayout = programTipLayout;
    this.regionView = regionView;
    this.settingView = settingView;
    this.typeGrid = typeGrid;
  }

  @NonNull
  public static MainContentDefBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, null unless one was set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MainContentDefBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_maincontent_def; with attachToRoot false, root only supplies layout
    // parameters.
    return ViewDataBinding.<MainContentDefBinding>inflateInternal(inflater, R.layout.fragment_maincontent_def, root, attachToRoot, component);
  }
}
