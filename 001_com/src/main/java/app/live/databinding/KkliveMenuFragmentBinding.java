/*
 * Holds final references to six views of the kklive_menu_fragment layout: a title and a content
 * VerticalGridView, a FrameLayout content container, a divider, an AboutUsView and a
 * SelfBuildView. It has no bindable variable, so it only gives typed view access, filled by the
 * subclass constructor from its mapBindings array during inflate.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.leanback.widget.VerticalGridView;

import com.audiovisual.live.R;
import com.quatetec.starryskylive.ui.maincontent.widget.SelfBuildView;
import com.quatetec.starryskylive.ui.widget.AboutUsView;

public abstract class KkliveMenuFragmentBinding extends ViewDataBinding {
  @NonNull
  public final AboutUsView aboutUsView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final SelfBuildView selfBuildView;

  @NonNull
  public final VerticalGridView contentGrid;

  @NonNull
  public final VerticalGridView titleGrid;

  @NonNull
  public final View dividerView;

  /**
   * Argument order is not slot order: aboutUsView comes from slot 2 and selfBuildView from slot 1.
   * The subclass casts each slot to the matching parameter type, so a mismatch throws
   * ClassCastException during inflate.
   */
  public KkliveMenuFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AboutUsView aboutUsView, FrameLayout contentContainer, SelfBuildView selfBuildView,
      VerticalGridView contentGrid, VerticalGridView titleGrid, View dividerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutUsView = aboutUsView;
    this.contentContainer = contentContainer;
    this.selfBuildView = selfBuildView;
    this.contentGrid = contentGrid;
    this.titleGrid = titleGrid;
    this.dividerView = dividerView;
  }

  @NonNull
  public static KkliveMenuFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KkliveMenuFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.kklive_menu_fragment through inflateInternal with the given component.
    return ViewDataBinding.<KkliveMenuFragmentBinding>inflateInternal(inflater, R.layout.kklive_menu_fragment, root, attachToRoot, component);
  }
}
