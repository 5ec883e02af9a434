/*
 * Declares the typed binding for the layer_color layout, which exposes no child views and holds
 * only the current LayerColorViewModel. Static factories inflate R.layout.layer_color or bind an
 * existing view, and the overloads without a component argument fall back to the default binding
 * component. setData is left to a subclass.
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
import de.syreren.views.layer.views.LayerColorViewModel;

public abstract class LayerColorBinding extends ViewDataBinding {
    @Bindable
    protected LayerColorViewModel mData;

    /**
     * _localFieldCount is the number of observable slots the subclass will register.
     */
    protected LayerColorBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setData(@Nullable LayerColorViewModel Data);

    @Nullable
    public LayerColorViewModel getData() {
        return mData;
    }

    @NonNull
    public static LayerColorBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayerColorBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the inflated view is returned unattached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayerColorBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return ViewDataBinding.<LayerColorBinding>inflateInternal(inflater, R.layout.layer_color, root, attachToRoot, bindingComponent);
    }

    @NonNull
    @Deprecated
    public static LayerColorBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return ViewDataBinding.<LayerColorBinding>inflateInternal(inflater, R.layout.layer_color, null, false, bindingComponent);
    }

    @Nullable
    public static LayerColorBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    @Deprecated
    public static LayerColorBinding bind(View view, Object bindingComponent) {
        // Casts the generic binding result to this layout's binding type.
        return (LayerColorBinding)bind(bindingComponent, view, R.layout.layer_color);
    }
}
