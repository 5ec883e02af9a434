/*
 * Binds the layer_map_list layout, holding typed references to its app bar, collapsing toolbar,
 * filter row, list, map container, map placeholder and progress bar, plus the view model kept in
 * mData. The static inflate and bind methods build an instance from the layout resource or from an
 * existing view. Each overload without a component forwards DataBindingUtil.getDefaultComponent()
 * to its Object-component twin, so both paths end in the same library call.
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.syreren.R;
import de.syreren.views.layer.views.LayerMapListViewModel;

/**
 * Abstract because setData has no body here; the static factories return the concrete instance the
 * library creates for this layout.
 */
public abstract class LayerMapListBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CollapsingToolbarLayout collapsingLayout;

  @NonNull
  public final LinearLayout filter;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final FragmentContainerView mapListMap;

  @NonNull
  public final FrameLayout mapListMapPlaceholder;

  @NonNull
  public final ProgressBar progress;

  /**
   * Read directly by getData, and null until a model is assigned.
   */
  @Bindable
  protected LayerMapListViewModel mData;

  protected LayerMapListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, CollapsingToolbarLayout collapsingLayout, LinearLayout filter,
      RecyclerView list, FragmentContainerView mapListMap, FrameLayout mapListMapPlaceholder,
      ProgressBar progress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.collapsingLayout = collapsingLayout;
    this.filter = filter;
    this.list = list;
    this.mapListMap = mapListMap;
    this.mapListMapPlaceholder = mapListMapPlaceholder;
    this.progress = progress;
  }

  /**
   * Implementations must store the model in mData, because getData returns that field directly.
   */
  public abstract void setData(@Nullable LayerMapListViewModel data);

  @Nullable
  public LayerMapListViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerMapListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout parameters for the inflated root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static LayerMapListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayerMapListBinding>inflateInternal(inflater, R.layout.layer_map_list, root, attachToRoot, component);
  }

  @NonNull
  public static LayerMapListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static LayerMapListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the inflated root is not attached anywhere and gets no layout
    // parameters from a parent.
    return ViewDataBinding.<LayerMapListBinding>inflateInternal(inflater, R.layout.layer_map_list, null, false, component);
  }

  @NonNull
  public static LayerMapListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static LayerMapListBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a layer_map_list layout, since the cast relies on the library
    // returning this binding type for that layout id.
    return (LayerMapListBinding)bind(component, view, R.layout.layer_map_list);
  }
}
