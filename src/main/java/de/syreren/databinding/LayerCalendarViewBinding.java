/*
 * Declares the binding type for the layer_calendar_view layout, which exposes no view fields and
 * only the LayerCalendarViewModel it holds. Static inflate and bind methods build an instance from
 * R.layout.layer_calendar_view, and a subclass implements setData.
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
import de.syreren.views.layer.views.LayerCalendarViewModel;

public abstract class LayerCalendarViewBinding extends ViewDataBinding {
  /**
   * Set through the subclass's setData and returned by getData, null until then.
   */
  @Bindable
  protected LayerCalendarViewModel mData;

  protected LayerCalendarViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    // _localFieldCount sizes the observer slots of the base class.
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setData(@Nullable LayerCalendarViewModel Data);

  @Nullable
  public LayerCalendarViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerCalendarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayerCalendarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id decides which binding subclass is created.
    return ViewDataBinding.<LayerCalendarViewBinding>inflateInternal(inflater, R.layout.layer_calendar_view, root, attachToRoot, component);
  }

  @NonNull
  public static LayerCalendarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayerCalendarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayerCalendarViewBinding>inflateInternal(inflater, R.layout.layer_calendar_view, null, false, component);
  }

  @NonNull
  public static LayerCalendarViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayerCalendarViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Maps an existing view instead of inflating one; the cast depends on the layout id resolving
    // to a subclass of this type.
    return (LayerCalendarViewBinding)bind(component, view, R.layout.layer_calendar_view);
  }
}
