/*
 * Declares the abstract binding for the layer_goniometer layout, holding one bindable
 * LayerGoniometerViewModel reference that subclasses set through setData. Static factories either
 * inflate that layout or attach to an already inflated view. Each factory goes through
 * ViewDataBinding with R.layout.layer_goniometer, uses the default binding component when none is
 * given, and casts the result to this type.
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

@SuppressWarnings({"unchecked","deprecation"})
public abstract class LayerGoniometerBinding extends ViewDataBinding {
    @Bindable
    protected de.syreren.views.layer.views.LayerGoniometerViewModel mData;
    // _localFieldCount is passed straight to the base class as the number of observable listener
    // slots the subclass uses.
    protected LayerGoniometerBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setData(@Nullable de.syreren.views.layer.views.LayerGoniometerViewModel Data);
    @Nullable
    public de.syreren.views.layer.views.LayerGoniometerViewModel getData() {
        return mData;
    }
    @NonNull
    public static LayerGoniometerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerGoniometerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast assumes the binding created for R.layout.layer_goniometer is a subclass of this
        // type.
        return (LayerGoniometerBinding) ViewDataBinding.<LayerGoniometerBinding>inflateInternal(inflater, R.layout.layer_goniometer, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayerGoniometerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerGoniometerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With no parent and attachToRoot false, the inflated root is returned unattached and its
        // layout params are not resolved against any parent.
        return (LayerGoniometerBinding) ViewDataBinding.<LayerGoniometerBinding>inflateInternal(inflater, R.layout.layer_goniometer, null, false, bindingComponent);
    }
    @NonNull
    public static LayerGoniometerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerGoniometerBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id selects which binding class is created, so the view must have been
        // inflated from layer_goniometer for the cast to succeed.
        return (LayerGoniometerBinding)bind(bindingComponent, view, R.layout.layer_goniometer);
    }
}
