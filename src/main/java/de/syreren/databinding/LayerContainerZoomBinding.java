/*
 * Abstract data-binding class for the layer_container_zoom layout that holds one
 * LayerContainerViewModel variable in mData. Its static inflate and bind factories all end in
 * ViewDataBinding.inflateInternal or bind with that layout id, filling in the default binding
 * component when the caller gives none. A concrete subclass supplies setData and the logic that
 * pushes model values into the views.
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

import de.syreren.R;
import de.syreren.views.layer.views.LayerContainerViewModel;

public abstract class LayerContainerZoomBinding extends ViewDataBinding {
  /**
   * Bound variable read by getData; only the subclass's setData writes it, and that also marks the
   * binding dirty.
   */
  @Bindable
  protected LayerContainerViewModel mData;

  /**
   * _localFieldCount is how many observable fields the subclass watches; the implementing class
   * passes 12.
   */
  protected LayerContainerZoomBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setData(@Nullable LayerContainerViewModel data);

  @Nullable
  public LayerContainerViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerContainerZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component, so a component set through DataBindingUtil applies here
    // too.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerContainerZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The cast holds only because this layout id's generated binding is this class;
    // inflateInternal returns a plain ViewDataBinding.
    return (LayerContainerZoomBinding)ViewDataBinding.inflateInternal(inflater, R.layout.layer_container_zoom, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static LayerContainerZoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerContainerZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Root is null and attachToRoot is false, so the inflated view has no parent and the caller
    // must add it to one.
    return (LayerContainerZoomBinding)ViewDataBinding.inflateInternal(inflater, R.layout.layer_container_zoom, null, false, bindingComponent);
  }

  @NonNull
  public static LayerContainerZoomBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerContainerZoomBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Binds to a view that is already inflated instead of creating a new one, again keyed by the
    // layout id.
    return (LayerContainerZoomBinding)bind(bindingComponent, view, R.layout.layer_container_zoom);
  }
}
