/*
 * Declares the binding for the layer_pagination layout. It exposes no child views and holds only a
 * LayerPagingIndicatorViewModel that a concrete subclass applies in setData. Each inflate and bind
 * overload ends in ViewDataBinding.inflateInternal or bind with R.layout.layer_pagination, and the
 * overloads without a component pass DataBindingUtil.getDefaultComponent().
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
import de.syreren.views.layer.views.LayerPagingIndicatorViewModel;

public abstract class LayerPaginationBinding extends ViewDataBinding {
  /**
   * Holds the model last given to setData and returned by getData; it stays null until setData is
   * called.
   */
  @Bindable
  protected LayerPagingIndicatorViewModel mData;

  protected LayerPaginationBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setData(@Nullable LayerPagingIndicatorViewModel Data);

  @Nullable
  public LayerPagingIndicatorViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerPaginationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerPaginationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true and root is not null, the inflated layout is added to root.
    return ViewDataBinding.<LayerPaginationBinding>inflateInternal(inflater, R.layout.layer_pagination, root, attachToRoot, component);
  }

  @NonNull
  public static LayerPaginationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerPaginationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent and false means no parent layout params are applied.
    return ViewDataBinding.<LayerPaginationBinding>inflateInternal(inflater, R.layout.layer_pagination, null, false, component);
  }

  @NonNull
  public static LayerPaginationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerPaginationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast works only if the view was inflated from layer_pagination.
    return (LayerPaginationBinding)bind(component, view, R.layout.layer_pagination);
  }
}
