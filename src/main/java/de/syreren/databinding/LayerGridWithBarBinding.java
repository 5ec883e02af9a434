/*
 * Declares the binding type for the layer_grid_with_bar layout, with a LayerGridViewModel in mData
 * that subclasses set through setData. The inflate and bind overloads that take no component pass
 * DataBindingUtil's default component on to the overloads that take one, which inflate or bind
 * that layout and cast the result.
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
import de.syreren.views.layer.views.LayerGridViewModel;

public abstract class LayerGridWithBarBinding extends ViewDataBinding {
  @Bindable
  protected LayerGridViewModel mData;

  protected LayerGridWithBarBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setData(@Nullable LayerGridViewModel data);

  @Nullable
  public LayerGridViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerGridWithBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayerGridWithBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (LayerGridWithBarBinding)ViewDataBinding.<LayerGridWithBarBinding>inflateInternal(inflater, R.layout.layer_grid_with_bar, root, attachToRoot, component);
  }

  @NonNull
  public static LayerGridWithBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayerGridWithBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller has to add the binding's root
    // view to a hierarchy itself.
    return (LayerGridWithBarBinding)ViewDataBinding.<LayerGridWithBarBinding>inflateInternal(inflater, R.layout.layer_grid_with_bar, null, false, component);
  }

  public static LayerGridWithBarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayerGridWithBarBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having come from layer_grid_with_bar, the layout id passed here.
    return (LayerGridWithBarBinding)bind(component, view, R.layout.layer_grid_with_bar);
  }
}
