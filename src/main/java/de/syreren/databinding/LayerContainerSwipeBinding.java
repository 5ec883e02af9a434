/*
 * Declares the binding for the layer_container_swipe layout, which exposes its three container
 * views and a bindable LayerContainerViewModel. Every static inflate and bind overload ends in a
 * library call with that layout id and casts the result to this type. Overloads without a
 * component argument pass DataBindingUtil's default component. setData is left to a subclass,
 * which has to store mData and schedule the rebind.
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

public abstract class LayerContainerSwipeBinding extends ViewDataBinding {
    @NonNull
    public final de.syreren.views.layer.views.LayerContainerSwipeContainerView leftView;
    @NonNull
    public final de.syreren.views.layer.views.LayerContainerView mainView;
    @NonNull
    public final de.syreren.views.layer.views.LayerContainerSwipeContainerView rightView;
    /**
     * Written only by a subclass's setData; getData returns it without triggering any binding.
     */
    @Bindable
    protected de.syreren.views.layer.views.LayerContainerViewModel mData;

    protected LayerContainerSwipeBinding(Object _bindingComponent, View _root, int _localFieldCount,
        de.syreren.views.layer.views.LayerContainerSwipeContainerView leftView,
        de.syreren.views.layer.views.LayerContainerView mainView,
        de.syreren.views.layer.views.LayerContainerSwipeContainerView rightView) {
        // _localFieldCount is the number of observable slots the subclass will register.
        super(_bindingComponent, _root, _localFieldCount);
        this.leftView = leftView;
        this.mainView = mainView;
        this.rightView = rightView;
    }
    public abstract void setData(@Nullable de.syreren.views.layer.views.LayerContainerViewModel Data);
    @Nullable
    public de.syreren.views.layer.views.LayerContainerViewModel getData() {
        return mData;
    }
    @NonNull
    public static LayerContainerSwipeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerContainerSwipeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds because inflateInternal builds the binding mapped to
        // R.layout.layer_container_swipe.
        return (LayerContainerSwipeBinding)inflateInternal(inflater, R.layout.layer_container_swipe, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayerContainerSwipeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerContainerSwipeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // No parent and attachToRoot false: the inflated view is left unattached for the caller to
        // add.
        return (LayerContainerSwipeBinding)inflateInternal(inflater, R.layout.layer_container_swipe, null, false, bindingComponent);
    }
    @NonNull
    public static LayerContainerSwipeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerContainerSwipeBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must be the root of an inflated layer_container_swipe layout for the lookup and
        // cast to succeed.
        return (LayerContainerSwipeBinding)bind(bindingComponent, view, R.layout.layer_container_swipe);
    }
}
