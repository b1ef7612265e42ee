/*
 * Holds final references to the three id-bearing views of the fragment_menu layout, a focus View
 * and two HorizontalGridView rows, plus a bindable BaseData field, and provides inflate helpers.
 * The subclass fills the fields from its mapBindings array, so they are ready once inflate
 * returns.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.leanback.widget.HorizontalGridView;

import com.audiovisual.live.R;
import com.norrovex.base.entity.BaseData;

public abstract class FragmentMenuBinding extends ViewDataBinding {
  /**
   * The view at slot 1 (id mene_focus), typed as a plain View.
   */
  @NonNull
  public final View focusView;

  @NonNull
  public final HorizontalGridView screenGrid;

  @NonNull
  public final HorizontalGridView streamGrid;

  /**
   * Written only by the subclass setData; no binding pass reads it.
   */
  @Bindable
  public BaseData data;

  public FragmentMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View focusView, HorizontalGridView screenGrid, HorizontalGridView streamGrid) {
    super(_bindingComponent, _root, _localFieldCount);
    this.focusView = focusView;
    this.screenGrid = screenGrid;
    this.streamGrid = streamGrid;
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_menu through inflateInternal, using the given component rather
    // than the default one.
    return ViewDataBinding.<FragmentMenuBinding>inflateInternal(inflater, R.layout.fragment_menu, root, attachToRoot, component);
  }
}
