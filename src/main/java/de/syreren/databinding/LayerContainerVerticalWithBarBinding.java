/*
 * Abstract data-binding base for the layer_container_vertical_with_bar layout: it holds the
 * view-model variable and offers static inflate and bind factories. Each factory passes that
 * layout id to the library's inflateInternal or bind and casts the result, which is a concrete
 * subclass that supplies setData.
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

public abstract class LayerContainerVerticalWithBarBinding extends ViewDataBinding{
    // variables
    @Bindable
    protected de.syreren.views.layer.views.LayerContainerViewModel mData;

    protected LayerContainerVerticalWithBarBinding(Object _bindingComponent, View _root, int localFieldCount) {
        super(_bindingComponent, _root,  localFieldCount);
    }

    public abstract void setData(@Nullable de.syreren.views.layer.views.LayerContainerViewModel Data);

    @Nullable
    public de.syreren.views.layer.views.LayerContainerViewModel getData() {
        return mData;
    }
    @NonNull
    public static LayerContainerVerticalWithBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerContainerVerticalWithBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot decides whether the inflated tree is added to root; root may be null, which
        // only works with attachToRoot false.
        return (LayerContainerVerticalWithBarBinding)inflateInternal(inflater, de.syreren.R.layout.layer_container_vertical_with_bar, root, attachToRoot, component);
    }
    @NonNull
    public static LayerContainerVerticalWithBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerContainerVerticalWithBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes no parent and false, so the inflated root is left detached and the caller must
        // add it to a hierarchy.
        return (LayerContainerVerticalWithBarBinding)inflateInternal(inflater, de.syreren.R.layout.layer_container_vertical_with_bar, null, false, component);
    }
    @NonNull
    public static LayerContainerVerticalWithBarBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerContainerVerticalWithBarBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells the library which binding class to build for an already inflated
        // view; the result is cast to this type.
        return (LayerContainerVerticalWithBarBinding)bind(component, view, de.syreren.R.layout.layer_container_vertical_with_bar);
    }
}
