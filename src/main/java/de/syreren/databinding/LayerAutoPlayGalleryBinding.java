/*
 * Declares the typed binding for the layer_auto_play_gallery layout. It holds one bindable
 * LayerGalleryViewModel, and its static methods create the binding either by inflating the layout
 * or by attaching to a view already inflated from it. A subclass supplies setData and the view
 * updates, while getData only returns whatever model was stored, which is null until one is set.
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
import de.syreren.views.layer.views.LayerGalleryViewModel;

public abstract class LayerAutoPlayGalleryBinding extends ViewDataBinding {
  @Bindable
  protected LayerGalleryViewModel mData;

  protected LayerAutoPlayGalleryBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implementations must keep the model in mData, because getData reads only that field; null is
   * accepted.
   */
  public abstract void setData(@Nullable LayerGalleryViewModel data);

  @Nullable
  public LayerGalleryViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerAutoPlayGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default binding component of the data binding library, so callers without a
    // custom component can use this overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayerAutoPlayGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the returned root view is
    // not added to it.
    return ViewDataBinding.<LayerAutoPlayGalleryBinding>inflateInternal(inflater, R.layout.layer_auto_play_gallery, root, attachToRoot, component);
  }

  @NonNull
  public static LayerAutoPlayGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayerAutoPlayGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the inflated root is not attached and gets no layout parameters from
    // a parent.
    return ViewDataBinding.<LayerAutoPlayGalleryBinding>inflateInternal(inflater, R.layout.layer_auto_play_gallery, null, false, component);
  }

  public static LayerAutoPlayGalleryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayerAutoPlayGalleryBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a layer_auto_play_gallery layout, because the library looks up
    // the binding by that layout id and the cast assumes it is this type.
    return (LayerAutoPlayGalleryBinding)bind(component, view, R.layout.layer_auto_play_gallery);
  }
}
