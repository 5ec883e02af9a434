/*
 * Binds the layer_map_list_entry layout, holding typed references to the content and right-hand
 * containers, the icon image and the title, subtitle, distance and vr text views, plus the model
 * kept in mData. The static inflate and bind methods build an instance from the layout or from an
 * existing view. Each overload forwards the default binding component to its Object-component
 * twin, and LayerMapListEntryBindingImpl supplies setData.
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.syreren.R;
import de.syreren.views.layer.views.LayerMapListEntryViewModel;

/**
 * LayerMapListEntryBindingImpl extends this class, and its constructor fills these fields from its
 * mapped view array.
 */
public abstract class LayerMapListEntryBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView distance;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout rightContainer;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView vr;

  /**
   * getData returns this field as is; LayerMapListEntryBindingImpl.setData writes it before it
   * flags a rebind.
   */
  @Bindable
  protected LayerMapListEntryViewModel mData;

  protected LayerMapListEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout content, TextView distance, ImageView icon, LinearLayout rightContainer,
      TextView subtitle, TextView title, TextView vr) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.distance = distance;
    this.icon = icon;
    this.rightContainer = rightContainer;
    this.subtitle = subtitle;
    this.title = title;
    this.vr = vr;
  }

  public abstract void setData(@Nullable LayerMapListEntryViewModel data);

  @Nullable
  public LayerMapListEntryViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerMapListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the row is added to root at once; with false, root only supplies
    // layout parameters for the row's root view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static LayerMapListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayerMapListEntryBinding>inflateInternal(inflater, R.layout.layer_map_list_entry, root, attachToRoot, component);
  }

  @NonNull
  public static LayerMapListEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static LayerMapListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the inflated root is not attached and gets no layout parameters from
    // a parent.
    return ViewDataBinding.<LayerMapListEntryBinding>inflateInternal(inflater, R.layout.layer_map_list_entry, null, false, component);
  }

  @NonNull
  public static LayerMapListEntryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static LayerMapListEntryBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a layer_map_list_entry layout, since the cast depends on the
    // library returning this binding type for that layout id.
    return (LayerMapListEntryBinding)bind(component, view, R.layout.layer_map_list_entry);
  }
}
