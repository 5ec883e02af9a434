/*
 * Gives typed access to the overlay_view layout. The static inflate and bind methods create a
 * binding for it, and the binding holds an OverlayViewModel in mData. Subclasses supply setData,
 * which stores the model and schedules the view update. No child view fields are exposed.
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
import de.syreren.views.layer.views.OverlayViewModel;

public abstract class OverlayViewBinding extends ViewDataBinding {
  @Bindable
  protected OverlayViewModel mData;

  protected OverlayViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setData(@Nullable OverlayViewModel data);

  @Nullable
  public OverlayViewModel getData() {
    return mData;
  }

  @NonNull
  public static OverlayViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, then delegates to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OverlayViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.overlay_view and returns the binding created for it.
    return ViewDataBinding.<OverlayViewBinding>inflateInternal(inflater, R.layout.overlay_view, root, attachToRoot, component);
  }

  @NonNull
  public static OverlayViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OverlayViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the new view detached.
    return ViewDataBinding.<OverlayViewBinding>inflateInternal(inflater, R.layout.overlay_view, null, false, component);
  }

  @NonNull
  public static OverlayViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OverlayViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from R.layout.overlay_view.
    return (OverlayViewBinding)bind(component, view, R.layout.overlay_view);
  }
}
