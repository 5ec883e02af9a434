/*
 * Exposes a typed binding for the layer_video layout that holds the overlay text, progress bar and
 * video holder views plus one bindable view model. Each inflate and bind overload ends in a
 * ViewDataBinding call with the layer_video layout id. Unless a component is passed, the
 * DataBindingUtil default component is used. The concrete subclass supplies setData and pushes the
 * model's values into the views.
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.syreren.R;
import de.syreren.views.layer.views.LayerVideoViewModel;

/**
 * Abstract so that the subclass decides how view model changes reach the views; callers see only
 * the three view fields and the data accessors.
 */
public abstract class LayerVideoBinding extends ViewDataBinding {
  @NonNull
  public final TextView overlay;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout videoHolder;

  /**
   * Written by setData in the subclass; getData returns it as last set, or null before any call.
   */
  @Bindable
  protected LayerVideoViewModel mData;

  /**
   * The caller resolves the three views from the inflated hierarchy, and they are stored final, so
   * they stay the same for the binding's life.
   */
  protected LayerVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView overlay, ProgressBar progress, FrameLayout videoHolder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.overlay = overlay;
    this.progress = progress;
    this.videoHolder = videoHolder;
  }

  public abstract void setData(@Nullable LayerVideoViewModel data);

  @Nullable
  public LayerVideoViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards the DataBindingUtil default component to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The DataBindingComponent instance is passed as type Object.
   */
  @NonNull
  @Deprecated
  public static LayerVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayerVideoBinding>inflateInternal(inflater, R.layout.layer_video, root, attachToRoot, component);
  }

  @NonNull
  public static LayerVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The DataBindingComponent instance is passed as type Object.
   */
  @NonNull
  @Deprecated
  public static LayerVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false yields a detached hierarchy that the caller must add
    // to a container itself.
    return ViewDataBinding.<LayerVideoBinding>inflateInternal(inflater, R.layout.layer_video, null, false, component);
  }

  public static LayerVideoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The DataBindingComponent instance is passed as type Object.
   */
  @Deprecated
  public static LayerVideoBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from the layer_video layout, whose id is
    // passed here for the lookup.
    return (LayerVideoBinding)bind(component, view, R.layout.layer_video);
  }
}
