/*
 * Declares the binding type for the layer_text layout. It holds the bound LayerTextViewModel in
 * mData, leaves setData to the concrete subclass and offers static inflate and bind factories.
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
import de.syreren.views.layer.views.LayerTextViewModel;

public abstract class LayerTextBinding extends ViewDataBinding {

    @Bindable
    protected LayerTextViewModel mData;

    /**
     * _localFieldCount is the number of observable slots the subclass registers, and it is passed
     * to the base class unchanged.
     */
    protected LayerTextBinding(Object _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount
        );
    }

    public abstract void setData(@Nullable LayerTextViewModel Data);

    @Nullable
    public LayerTextViewModel getData() {
        return mData;
    }

    @NonNull
    public static LayerTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The non-deprecated overloads fill in DataBindingUtil.getDefaultComponent() and delegate
        // to the overloads that take a component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static LayerTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (LayerTextBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layer_text, root, attachToRoot, component);
    }
    @NonNull
    public static LayerTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static LayerTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the view is inflated detached and attachToRoot is false.
        return (LayerTextBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layer_text, null, false, component);
    }

    @NonNull
    public static LayerTextBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static LayerTextBinding bind(@NonNull View view, @Nullable Object component) {
        // Attaches to an already inflated layer_text view instead of inflating a new one.
        return (LayerTextBinding)bind(component, view, R.layout.layer_text);
    }
}
