/*
 * Declares the binding type for the layer_spinner layout. It exposes the ProgressBar and the
 * LayerSpinnerViewModel, and offers static inflate and bind factories. A subclass implements
 * setData. Each overload without a component uses DataBindingUtil's default component and
 * delegates to a deprecated overload that names R.layout.layer_spinner.
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.syreren.R;
import de.syreren.views.layer.views.LayerSpinnerViewModel;

public abstract class LayerSpinnerBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar spinner;

  /**
   * Set only by the subclass's setData and exposed as the BR.data property.
   */
  @Bindable
  protected LayerSpinnerViewModel mData;

  /**
   * The subclass locates the ProgressBar and passes it in with its number of observable slots.
   */
  protected LayerSpinnerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar spinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.spinner = spinner;
  }

  public abstract void setData(@Nullable LayerSpinnerViewModel data);

  @Nullable
  public LayerSpinnerViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root.
    return ViewDataBinding.<LayerSpinnerBinding>inflateInternal(inflater, R.layout.layer_spinner, root, attachToRoot, component);
  }

  @NonNull
  public static LayerSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The returned view has no parent until the caller attaches it.
    return ViewDataBinding.<LayerSpinnerBinding>inflateInternal(inflater, R.layout.layer_spinner, null, false, component);
  }

  @NonNull
  public static LayerSpinnerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerSpinnerBinding bind(@NonNull View view, @Nullable Object component) {
    // Takes a view already inflated from layer_spinner.
    return (LayerSpinnerBinding)bind(component, view, R.layout.layer_spinner);
  }
}
