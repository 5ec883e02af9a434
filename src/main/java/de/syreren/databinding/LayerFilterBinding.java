/*
 * Abstract data-binding class for the layer_filter layout that exposes four views and a
 * SmartFilterModel variable. The constructor fills the view fields once from the views found in
 * the inflated layout, and mFilter is set only through the subclass's setFilter. The static
 * inflate and bind factories reach ViewDataBinding.inflateInternal or bind with the layer_filter
 * id, using the default binding component when none is given.
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.syreren.R;
import de.syreren.views.layer.views.SmartFilterModel;
import de.syreren.views.layer.views.SmartFilterView;

public abstract class LayerFilterBinding extends ViewDataBinding {
  /**
   * Bound variable returned by getFilter; null until setFilter is called.
   */
  @Bindable
  protected SmartFilterModel mFilter;

  /**
   * The view fields are final and set once in the constructor, so they stay valid for the
   * binding's lifetime.
   */
  @NonNull
  public final LinearLayout filterList;

  @NonNull
  public final HorizontalScrollView filterScroll;

  @NonNull
  public final SearchView search;

  @NonNull
  public final SmartFilterView smartFilter;

  /**
   * The subclass passes the views it matched from the inflated layout; this class only stores
   * them.
   */
  protected LayerFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout filterList, HorizontalScrollView filterScroll, SearchView search,
      SmartFilterView smartFilter) {
    super(_bindingComponent, _root, _localFieldCount);
    this.filterList = filterList;
    this.filterScroll = filterScroll;
    this.search = search;
    this.smartFilter = smartFilter;
  }

  public abstract void setFilter(@Nullable SmartFilterModel filter);

  @Nullable
  public SmartFilterModel getFilter() {
    return mFilter;
  }

  @NonNull
  public static LayerFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component, so a component set through DataBindingUtil applies.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on layer_filter's generated binding being this class.
    return (LayerFilterBinding)ViewDataBinding.inflateInternal(inflater, R.layout.layer_filter, root, attachToRoot, component);
  }

  @NonNull
  public static LayerFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must place the root view.
    return (LayerFilterBinding)ViewDataBinding.inflateInternal(inflater, R.layout.layer_filter, null, false, component);
  }

  @NonNull
  public static LayerFilterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerFilterBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated layer_filter view rather than inflating a new one.
    return (LayerFilterBinding)bind(component, view, R.layout.layer_filter);
  }
}
