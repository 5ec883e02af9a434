/*
 * Declares the abstract binding type for the layer_image layout, which keeps a LayerImageViewModel
 * in mData. The inflate and bind overloads without a component pass DataBindingUtil's default
 * component to their deprecated counterparts, which inflate R.layout.layer_image or bind an
 * existing view.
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
import de.syreren.views.layer.views.LayerImageViewModel;

public abstract class LayerImageBinding extends ViewDataBinding {
  @Bindable
  protected LayerImageViewModel mData;

  protected LayerImageBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setData(@Nullable LayerImageViewModel data);

  @Nullable
  public LayerImageViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayerImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object bindingComponent) {
    // root supplies layout parameters, and attachToRoot decides whether the inflated view is also
    // added to it.
    return ViewDataBinding.<LayerImageBinding>inflateInternal(inflater, R.layout.layer_image, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static LayerImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayerImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With no parent, the view is inflated detached and without parent layout parameters.
    return ViewDataBinding.<LayerImageBinding>inflateInternal(inflater, R.layout.layer_image, null, false, bindingComponent);
  }

  @NonNull
  public static LayerImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayerImageBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The result is cast to LayerImageBinding, so the view must come from the layer_image layout.
    return (LayerImageBinding)bind(bindingComponent, view, R.layout.layer_image);
  }
}
