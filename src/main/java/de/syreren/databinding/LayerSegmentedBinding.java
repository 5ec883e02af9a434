/*
 * Declares the binding type for the layer_segmented layout: it holds the bindable
 * LayerSegmentedViewModel in mData and offers static factories that inflate or bind that layout.
 * The overloads without a component pass DataBindingUtil's default component to their deprecated
 * counterparts, which hand the layout id to ViewDataBinding. setData is left to the subclass.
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
import de.syreren.views.layer.views.LayerSegmentedViewModel;

public abstract class LayerSegmentedBinding extends ViewDataBinding {
  @Bindable
  protected LayerSegmentedViewModel mData;

  /**
   * _localFieldCount is the number of observables the subclass will watch.
   */
  protected LayerSegmentedBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setData(@Nullable LayerSegmentedViewModel Data);

  @Nullable
  public LayerSegmentedViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerSegmentedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static LayerSegmentedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the new view is not added
    // to it.
    return ViewDataBinding.<LayerSegmentedBinding>inflateInternal(inflater, R.layout.layer_segmented, root, attachToRoot, component);
  }
  @NonNull
  public static LayerSegmentedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static LayerSegmentedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching.
    return ViewDataBinding.<LayerSegmentedBinding>inflateInternal(inflater, R.layout.layer_segmented, null, false, component);
  }
  public static LayerSegmentedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static LayerSegmentedBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayerSegmentedBinding)bind(component, view, R.layout.layer_segmented);
  }
}
