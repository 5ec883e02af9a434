/*
 * Holds the LayerGalleryViewModel bound to the layer_gallery layout in mData and leaves setData to
 * a concrete subclass. The inflate and bind factories all end in ViewDataBinding.inflateInternal
 * or bind with that layout id. When no component is passed, they use DataBindingUtil's default
 * component.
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
import de.syreren.views.layer.views.LayerGalleryViewModel;

public abstract class LayerGalleryBinding extends ViewDataBinding {
    @Bindable 
    protected de.syreren.views.layer.views.LayerGalleryViewModel mData;

    protected LayerGalleryBinding(@Nullable Object _bindingComponent, @NonNull View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setData(@Nullable de.syreren.views.layer.views.LayerGalleryViewModel Data);

    @Nullable
    public de.syreren.views.layer.views.LayerGalleryViewModel getData() {
        return mData;
    }

    @NonNull
    public static LayerGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayerGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<LayerGalleryBinding>inflateInternal(inflater, de.syreren.R.layout.layer_gallery, root, attachToRoot, component);
    }
    @NonNull
    public static LayerGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and without attaching.
     */
    @NonNull
    @Deprecated
    public static LayerGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<LayerGalleryBinding>inflateInternal(inflater, de.syreren.R.layout.layer_gallery, null, false, component);
    }
    public static LayerGalleryBinding bind(@NonNull View root) {
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Returns a binding for a view already inflated from layer_gallery. The cast assumes the
     * layout id resolves to this binding type.
     */
    @Nullable
    @Deprecated
    public static LayerGalleryBinding bind(@NonNull View root, @Nullable Object component) {
        return (LayerGalleryBinding)bind(component, root, de.syreren.R.layout.layer_gallery);
    }
}
