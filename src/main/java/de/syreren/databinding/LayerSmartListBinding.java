/*
 * Declares the binding type for the layer_smart_list layout. It holds eight view references and
 * the LayerSmartListViewModel, and offers static factories that inflate the layout or attach to an
 * inflated view. A subclass implements setData. The overloads without a component pass
 * DataBindingUtil's default component to the deprecated overloads, which end in inflateInternal or
 * bind with R.layout.layer_smart_list.
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.syreren.R;
import de.syreren.views.layer.views.LayerSmartListView;
import de.syreren.views.layer.views.LayerSmartListViewModel;

public abstract class LayerSmartListBinding extends ViewDataBinding {
  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView noEntriesText;

  @NonNull
  public final LinearLayout sectionRightContainer;

  @NonNull
  public final AppBarLayout smartListAppBar;

  @NonNull
  public final LayerSmartListView smartListContent;

  @NonNull
  public final RecyclerView smartListList;

  @NonNull
  public final CollapsingToolbarLayout smartListToolbar;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @Bindable
  protected LayerSmartListViewModel mData;

  /**
   * The subclass passes in views it has already located. _localFieldCount is the number of
   * observable slots the subclass registers.
   */
  protected LayerSmartListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView errorText, TextView noEntriesText, LinearLayout sectionRightContainer,
      AppBarLayout smartListAppBar, LayerSmartListView smartListContent, RecyclerView smartListList,
      CollapsingToolbarLayout smartListToolbar, SwipeRefreshLayout swipeRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.errorText = errorText;
    this.noEntriesText = noEntriesText;
    this.sectionRightContainer = sectionRightContainer;
    this.smartListAppBar = smartListAppBar;
    this.smartListContent = smartListContent;
    this.smartListList = smartListList;
    this.smartListToolbar = smartListToolbar;
    this.swipeRefresh = swipeRefresh;
  }

  /**
   * The implementation stores the model and schedules a rebind of the views.
   */
  public abstract void setData(@Nullable LayerSmartListViewModel data);

  @Nullable
  public LayerSmartListViewModel getData() {
    return mData;
  }

  /**
   * With attachToRoot true, the inflated layout is added to root. With false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static LayerSmartListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerSmartListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and creates the binding for its root in one step.
    return ViewDataBinding.<LayerSmartListBinding>inflateInternal(inflater, R.layout.layer_smart_list, root, attachToRoot, component);
  }

  @NonNull
  public static LayerSmartListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerSmartListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned root view is unattached and the caller must
    // add it to a hierarchy.
    return ViewDataBinding.<LayerSmartListBinding>inflateInternal(inflater, R.layout.layer_smart_list, null, false, component);
  }

  @NonNull
  public static LayerSmartListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static LayerSmartListBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view that was already inflated from layer_smart_list.
    return (LayerSmartListBinding)bind(component, view, R.layout.layer_smart_list);
  }
}
