/*
 * Declares the binding for the layer_map layout. It exposes the nested LayerFilterBinding and a
 * FragmentContainerView as fields and holds a LayerMapViewModel that a concrete subclass applies
 * in setData. Each inflate and bind overload ends in ViewDataBinding.inflateInternal or bind with
 * R.layout.layer_map, and the overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import de.syreren.R;
import de.syreren.views.layer.views.LayerMapViewModel;

public abstract class LayerMapBinding extends ViewDataBinding {
  @NonNull
  public final LayerFilterBinding filterContainer;

  @NonNull
  public final FragmentContainerView mapLayer;

  @Bindable
  protected LayerMapViewModel mData;

  protected LayerMapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayerFilterBinding filterContainer, FragmentContainerView mapLayer) {
    // The superclass receives the local field count, which sets how many observable slots the
    // subclass may use.
    super(_bindingComponent, _root, _localFieldCount);
    this.filterContainer = filterContainer;
    this.mapLayer = mapLayer;
  }

  public abstract void setData(@Nullable LayerMapViewModel Data);

  @Nullable
  public LayerMapViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true and root is not null, the inflated layout is added to root.
    return ViewDataBinding.<LayerMapBinding>inflateInternal(inflater, R.layout.layer_map, root, attachToRoot, component);
  }

  @NonNull
  public static LayerMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so layout params from a parent are not applied.
    return ViewDataBinding.<LayerMapBinding>inflateInternal(inflater, R.layout.layer_map, null, false, component);
  }

  @NonNull
  public static LayerMapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerMapBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast requires the view to come from layer_map; a view from another layout yields a
    // binding that does not fit this type.
    return (LayerMapBinding)bind(component, view, R.layout.layer_map);
  }
}
