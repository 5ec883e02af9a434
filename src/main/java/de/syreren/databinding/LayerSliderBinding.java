/*
 * Declares the binding for the layer_slider layout: a Slider, a RangeSlider and a bindable
 * LayerSliderViewModel held in mData. The static inflate and bind methods create an instance
 * through ViewDataBinding, and a subclass supplies setData.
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

import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;

import de.syreren.R;
import de.syreren.views.layer.views.LayerSliderViewModel;

public abstract class LayerSliderBinding extends ViewDataBinding {

  // views
  @NonNull
  public final Slider slider;

  @NonNull
  public final RangeSlider sliderRange;

  // variables
  @Bindable
  protected LayerSliderViewModel mData;

  /**
   * The views arrive already resolved from the layout. _localFieldCount is passed through for the
   * superclass's observable tracking.
   */
  protected LayerSliderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Slider slider, RangeSlider sliderRange) {
    super(_bindingComponent, _root, _localFieldCount);
    this.slider = slider;
    this.sliderRange = sliderRange;
  }

  /**
   * Implementations are expected to store the model in mData, which getData returns.
   */
  public abstract void setData(@Nullable LayerSliderViewModel Data);

  public LayerSliderViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the application-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal inflates R.layout.layer_slider into root when attachToRoot is true and
    // returns its binding.
    return ViewDataBinding.<LayerSliderBinding>inflateInternal(inflater, R.layout.layer_slider, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static LayerSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates without a parent, so the view is not attached.
    return ViewDataBinding.<LayerSliderBinding>inflateInternal(inflater, R.layout.layer_slider, null, false, bindingComponent);
  }

  @NonNull
  public static LayerSliderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerSliderBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Binds an already inflated view. The cast assumes the view came from R.layout.layer_slider.
    return (LayerSliderBinding) bind(bindingComponent, view, R.layout.layer_slider);
  }
}
