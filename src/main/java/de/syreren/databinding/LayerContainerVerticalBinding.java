/*
 * Declares the binding type for layout layer_container_vertical. It holds one bindable
 * LayerContainerViewModel, which subclasses store through setData and callers read through
 * getData. Its static methods either inflate that layout or bind an existing view. The overloads
 * without a component pass DataBindingUtil.getDefaultComponent().
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import de.syreren.R;

public abstract class LayerContainerVerticalBinding extends ViewDataBinding {
    // variables
    @Bindable
    protected de.syreren.views.layer.views.LayerContainerViewModel mData;

    protected LayerContainerVerticalBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @Nullable
    public de.syreren.views.layer.views.LayerContainerViewModel getData() {
        return mData;
    }

    /**
     * Subclasses decide how setting the model marks the binding dirty and schedules a rebind.
     */
    public abstract void setData(@Nullable de.syreren.views.layer.views.LayerContainerViewModel Data);

    @NonNull
    public static LayerContainerVerticalBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayerContainerVerticalBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // With a null parent and attachToRoot false, the inflated view is not added to any view
        // group.
        return androidx.databinding.ViewDataBinding.<LayerContainerVerticalBinding>inflateInternal(inflater, R.layout.layer_container_vertical, null, false, component);
    }

    @NonNull
    public static LayerContainerVerticalBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayerContainerVerticalBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<LayerContainerVerticalBinding>inflateInternal(inflater, R.layout.layer_container_vertical, root, attachToRoot, component);
    }

    @NonNull
    public static LayerContainerVerticalBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayerContainerVerticalBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // The layout id tells the library which layout the view belongs to, and the result is cast
        // to this type.
        return (LayerContainerVerticalBinding)bind(component, view, R.layout.layer_container_vertical);
    }
}
