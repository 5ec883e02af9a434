/*
 * Declares the binding type for the layer_selectbox layout. It exposes the layout's arrow image,
 * spinner and text views as final fields and holds the bindable LayerSelectBoxViewModel in mData.
 * Its static inflate and bind methods resolve to ViewDataBinding with that layout id, the
 * overloads without a component using DataBindingUtil's default component. setData is left to the
 * subclass.
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.syreren.R;
import de.syreren.views.layer.views.LayerSelectBoxViewModel;

public abstract class LayerSelectboxBinding extends ViewDataBinding {
  /**
   * The three views are handed in by the subclass constructor and fixed for the binding's
   * lifetime.
   */
  @NonNull
  public final ImageView arrow;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final TextView text;

  @Bindable
  protected LayerSelectBoxViewModel mData;

  /**
   * _localFieldCount tells ViewDataBinding how many observables the subclass may register; the
   * three views are stored as given.
   */
  protected LayerSelectboxBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView arrow, Spinner spinner, TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrow = arrow;
    this.spinner = spinner;
    this.text = text;
  }

  public abstract void setData(@Nullable LayerSelectBoxViewModel Data);

  @Nullable
  public LayerSelectBoxViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerSelectboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static LayerSelectboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false the inflated view is not added to root, which only provides
    // layout parameters.
    return ViewDataBinding.<LayerSelectboxBinding>inflateInternal(inflater, R.layout.layer_selectbox, root, attachToRoot, component);
  }
  @NonNull
  public static LayerSelectboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static LayerSelectboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so no layout parameters come from a container.
    return ViewDataBinding.<LayerSelectboxBinding>inflateInternal(inflater, R.layout.layer_selectbox, null, false, component);
  }
  public static LayerSelectboxBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static LayerSelectboxBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayerSelectboxBinding)bind(component, view, R.layout.layer_selectbox);
  }
}
