/*
 * Declares the typed binding for the layer_container layout, which exposes no child views and
 * holds only the current LayerContainerViewModel. The static inflate overloads create the view
 * from R.layout.layer_container, with or without a parent, and bind wraps a view that was already
 * inflated. Overloads without a component argument use the default binding component. Subclasses
 * implement setData, which fills mData, and getData returns null until then.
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
import de.syreren.views.layer.views.LayerContainerViewModel;

public abstract class LayerContainerBinding extends ViewDataBinding {
    @Bindable
    protected LayerContainerViewModel mData;

    /**
     * Subclasses pass the number of observable slots they register.
     */
    protected LayerContainerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setData(@Nullable LayerContainerViewModel Data);

    @Nullable
    public LayerContainerViewModel getData() {
        return mData;
    }

    @NonNull
    public static LayerContainerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root supplies only layout parameters and the view is returned
        // unattached.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayerContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayerContainerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return ViewDataBinding.<LayerContainerBinding>inflateInternal(inflater, R.layout.layer_container, root, attachToRoot, bindingComponent);
    }

    @NonNull
    @Deprecated
    public static LayerContainerBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return ViewDataBinding.<LayerContainerBinding>inflateInternal(inflater, R.layout.layer_container, null, false, bindingComponent);
    }

    @Nullable
    public static LayerContainerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    @Deprecated
    public static LayerContainerBinding bind(View view, Object bindingComponent) {
        // The generic result is cast to this binding type, and the method is marked nullable.
        return (LayerContainerBinding)bind(bindingComponent, view, R.layout.layer_container);
    }
}
