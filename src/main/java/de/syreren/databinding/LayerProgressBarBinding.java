/*
 * Base type for binding a LayerProgressBarViewModel to the layer_progress_bar layout. It holds the
 * model in the bindable mData field and leaves setData to a subclass. It also offers static
 * inflate and bind factories. Each factory without a binding component passes the default
 * component to its overload that takes one, which inflates or binds the layout through
 * ViewDataBinding.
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
import de.syreren.views.layer.views.LayerProgressBarViewModel;

public abstract class LayerProgressBarBinding extends ViewDataBinding {

    @Bindable
    protected LayerProgressBarViewModel mData;

    /**
     * _localFieldCount is passed through unchanged and sets how many observable local fields a
     * subclass may register.
     */
    protected LayerProgressBarBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setData(LayerProgressBarViewModel Data);

    public LayerProgressBarViewModel getData() {
        return mData;
    }

    @NonNull
    public static LayerProgressBarBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayerProgressBarBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<LayerProgressBarBinding>inflateInternal(inflater, R.layout.layer_progress_bar, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayerProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayerProgressBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With no parent and attachToRoot false, the view is inflated detached, and the caller
        // must add it to a hierarchy.
        return ViewDataBinding.<LayerProgressBarBinding>inflateInternal(inflater, R.layout.layer_progress_bar, null, false, bindingComponent);
    }

    /**
     * Binds an already inflated view of layer_progress_bar instead of inflating a new one.
     */
    public static LayerProgressBarBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LayerProgressBarBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (LayerProgressBarBinding) bind(bindingComponent, view, R.layout.layer_progress_bar);
    }
}
