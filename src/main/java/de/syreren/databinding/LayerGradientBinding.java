/*
 * Declares the binding type for the layer_gradient layout. It keeps a LayerGradientViewModel in
 * the bindable mData field, leaves setData to a concrete subclass, and offers static factories
 * that either inflate the layout or bind an existing view. Each factory without a component
 * argument forwards to its component-taking twin, passing DataBindingUtil's default component.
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
import de.syreren.views.layer.views.LayerGradientViewModel;

public abstract class LayerGradientBinding extends ViewDataBinding {
  @Bindable
  protected LayerGradientViewModel mData;

  protected LayerGradientBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setData(@Nullable LayerGradientViewModel data);

  public LayerGradientViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerGradientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null; when attachToRoot is true, the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerGradientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<LayerGradientBinding>inflateInternal(inflater, R.layout.layer_gradient, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the caller must attach the returned root
   * view itself.
   */
  @NonNull
  public static LayerGradientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerGradientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<LayerGradientBinding>inflateInternal(inflater, R.layout.layer_gradient, null, false, bindingComponent);
  }

  public static LayerGradientBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayerGradientBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (LayerGradientBinding)bind(bindingComponent, view, R.layout.layer_gradient);
  }
}
