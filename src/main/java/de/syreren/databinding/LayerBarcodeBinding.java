/*
 * Declares the typed binding for the layer_barcode layout, holding one bindable
 * LayerBarcodeRendererViewModel that a subclass stores through setData. Its static methods create
 * the binding either by inflating the layout, optionally under a parent, or by wrapping a view
 * already inflated from that layout.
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
import de.syreren.views.layer.views.LayerBarcodeRendererViewModel;

public abstract class LayerBarcodeBinding extends ViewDataBinding {
    @Bindable
    protected LayerBarcodeRendererViewModel mData;

    protected LayerBarcodeBinding(Object _bindingComponent, View _root,
        int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * Implementations must keep the model in mData, since getData reads only that field; null is
     * accepted.
     */
    public abstract void setData(@Nullable LayerBarcodeRendererViewModel data);

    @Nullable
    public LayerBarcodeRendererViewModel getData() {
        return mData;
    }

    @NonNull
    public static LayerBarcodeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Behaves like the four-argument form, using the library's default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static LayerBarcodeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, the parent only supplies layout parameters and the returned
        // view is not added to it.
        return ViewDataBinding.<LayerBarcodeBinding>inflateInternal(inflater, R.layout.layer_barcode, root, attachToRoot, component);
    }

    @NonNull
    public static LayerBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static LayerBarcodeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With a null root and no attaching, the inflated view has no parent and no layout
        // parameters derived from one.
        return ViewDataBinding.<LayerBarcodeBinding>inflateInternal(inflater, R.layout.layer_barcode, null, false, component);
    }

    public static LayerBarcodeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LayerBarcodeBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must come from layer_barcode, because the library resolves the binding by that
        // layout id and the cast assumes it is this type.
        return (LayerBarcodeBinding)bind(component, view, R.layout.layer_barcode);
    }
}
