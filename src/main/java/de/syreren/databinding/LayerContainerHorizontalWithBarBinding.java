/*
 * Typed binding for the layer_container_horizontal_with_bar layout, with the same shape as the
 * plain horizontal binding. mData holds the LayerContainerViewModel, and setData is left to a
 * subclass. Every static inflate and bind overload ends in a ViewDataBinding call given this
 * layout's id. Overloads without a component fill in DataBindingUtil.getDefaultComponent().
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

import de.syreren.views.layer.views.LayerContainerViewModel;

public abstract class LayerContainerHorizontalWithBarBinding extends ViewDataBinding {
    @Bindable
    protected LayerContainerViewModel mData;

    /**
     * _localFieldCount is the number of observable slots the subclass will register with
     * updateRegistration.
     */
    protected LayerContainerHorizontalWithBarBinding(Object _bindingComponent, View _root,
        int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setData(@Nullable LayerContainerViewModel data);

    @Nullable
    public LayerContainerViewModel getData() {
        return mData;
    }

    @NonNull
    public static LayerContainerHorizontalWithBarBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot decides whether the inflated view is added to root or root only supplies
        // layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerContainerHorizontalWithBarBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        return ViewDataBinding.<LayerContainerHorizontalWithBarBinding>inflateInternal(inflater,
                de.syreren.R.layout.layer_container_horizontal_with_bar, root, attachToRoot,
                component);
    }
    @NonNull
    public static LayerContainerHorizontalWithBarBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerContainerHorizontalWithBarBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent and no attaching, so the caller must add the returned root to a view tree
        // itself.
        return ViewDataBinding.<LayerContainerHorizontalWithBarBinding>inflateInternal(inflater,
                de.syreren.R.layout.layer_container_horizontal_with_bar, null, false,
                component);
    }

    public static LayerContainerHorizontalWithBarBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static LayerContainerHorizontalWithBarBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The layout id ties the view to layer_container_horizontal_with_bar, and the result is
        // cast to this type.
        return (LayerContainerHorizontalWithBarBinding)bind(component, view, de.syreren.R.layout.layer_container_horizontal_with_bar);
    }
}
