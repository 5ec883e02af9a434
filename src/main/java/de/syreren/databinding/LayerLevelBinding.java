/*
 * Declares the binding type for the layer_level layout and holds a LayerLevelViewModel as a
 * bindable field that subclasses fill through setData. The static inflate and bind methods pass
 * R.layout.layer_level to ViewDataBinding.inflateInternal or bind, and when no component is given
 * they use DataBindingUtil's default component.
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

public abstract class LayerLevelBinding extends ViewDataBinding {
    @Bindable
    protected de.syreren.views.layer.views.LayerLevelViewModel mData;


    /**
     * _localFieldCount tells the base class how many observable registrations the subclass will
     * use.
     */
    protected LayerLevelBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
  }

    public abstract void setData(@Nullable de.syreren.views.layer.views.LayerLevelViewModel Data);

    @Nullable
    public de.syreren.views.layer.views.LayerLevelViewModel getData() {
        return mData;
    }


    @NonNull
    public static LayerLevelBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
      return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerLevelBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<LayerLevelBinding>inflateInternal(inflater, R.layout.layer_level, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayerLevelBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerLevelBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // Passes a null parent and false, so the layout is inflated without a parent and is not
        // attached.
        return ViewDataBinding.<LayerLevelBinding>inflateInternal(inflater, R.layout.layer_level, null, false, bindingComponent);
    }
    @NonNull
    public static LayerLevelBinding bind(@NonNull View view) {
      return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerLevelBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast assumes that the view belongs to the layer_level layout.
        return (LayerLevelBinding)bind(bindingComponent, view, R.layout.layer_level);
    }
}
