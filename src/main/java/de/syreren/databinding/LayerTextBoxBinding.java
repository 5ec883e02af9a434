/*
 * Declares the binding type for the layer_text_box layout. It exposes the layout's clear button
 * and TWProofEditText as final fields, holds the bound LayerTextBoxModel in mData and offers
 * static inflate and bind factories, leaving setData to a subclass.
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.syreren.R;
import de.syreren.custom.TWProofEditText;
import de.syreren.views.layer.views.LayerTextBoxModel;

public abstract class LayerTextBoxBinding extends ViewDataBinding {

    // views
    @NonNull
    public final ImageView clearButton;
    @NonNull
    public final TWProofEditText editText;
    // variables
    @Bindable
    protected LayerTextBoxModel mData;

    /**
     * Receives the two child views already found in the inflated layout and stores them.
     * _localFieldCount is passed to the base class as the number of observable slots.
     */
    protected LayerTextBoxBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView clearButton
        , TWProofEditText editText
    ) {
        super(_bindingComponent, _root, _localFieldCount
        );
        // views
        this.clearButton = clearButton;
        this.editText = editText;
    }

    public abstract void setData(@Nullable LayerTextBoxModel Data);

    @Nullable
    public LayerTextBoxModel getData() {
        return mData;
    }

    @NonNull
    public static LayerTextBoxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // This overload supplies DataBindingUtil.getDefaultComponent() and delegates to the
        // overload that takes a component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static LayerTextBoxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (LayerTextBoxBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layer_text_box, root, attachToRoot, component);
    }
    @NonNull
    public static LayerTextBoxBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static LayerTextBoxBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates layer_text_box with no parent and does not attach the result.
        return (LayerTextBoxBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layer_text_box, null, false, component);
    }

    @NonNull
    public static LayerTextBoxBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static LayerTextBoxBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps an existing view inflated from layer_text_box instead of inflating a new one, and
        // casts the result to this type.
        return (LayerTextBoxBinding)bind(component, view, R.layout.layer_text_box);
    }
}
