/*
 * Declares the binding type for the layer_stack_layout layout. It holds no view references, only
 * the LayerStackLayoutViewModel. Its static inflate and bind factories resolve a null component to
 * DataBindingUtil's default and delegate to deprecated overloads that name
 * R.layout.layer_stack_layout. A subclass implements setData and applies the model to the root.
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
import de.syreren.views.layer.views.LayerStackLayoutViewModel;

public abstract class LayerStackLayoutBinding extends ViewDataBinding {
  /**
   * Written by the subclass's setData and exposed as the BR.data property. getData returns null
   * until a model is set.
   */
  @Bindable
  protected LayerStackLayoutViewModel mData;

  /**
   * Takes only the root and the observable slot count, since this layout exposes no child views.
   */
  protected LayerStackLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * The implementation stores the model and schedules a rebind.
   */
  public abstract void setData(@Nullable LayerStackLayoutViewModel data);

  @Nullable
  public LayerStackLayoutViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerStackLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerStackLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated root is added to root, which may be null.
    return ViewDataBinding.<LayerStackLayoutBinding>inflateInternal(inflater, R.layout.layer_stack_layout, root, attachToRoot, component);
  }

  @NonNull
  public static LayerStackLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerStackLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must attach the returned root.
    return ViewDataBinding.<LayerStackLayoutBinding>inflateInternal(inflater, R.layout.layer_stack_layout, null, false, component);
  }

  @NonNull
  public static LayerStackLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerStackLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding found for a view already inflated from layer_stack_layout.
    return (LayerStackLayoutBinding)bind(component, view, R.layout.layer_stack_layout);
  }
}
