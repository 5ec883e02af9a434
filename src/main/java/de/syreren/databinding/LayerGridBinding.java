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
import de.syreren.views.layer.views.LayerGridViewModel;

/**
 * Holds the grid view model that generated subclasses bind to layout R.layout.layer_grid.
 */
public abstract class LayerGridBinding extends ViewDataBinding {
    
    //region "FIELDS"
    @Bindable
    protected LayerGridViewModel mData;

    //endregion

    //region <<<<< CONSTRUCTION >>>>>

    protected LayerGridBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        // _localFieldCount is the number of observable fields the subclass tracks.
        super(_bindingComponent, _root, _localFieldCount);
    }

    //endregion

    //region <<<<< PROPERTY GETTER >>>>>

    public LayerGridViewModel getData() {
        return mData;
    }

    //endregion

    //region <<<<< PROPERTY SETTER >>>>>

    public abstract void setData(@Nullable LayerGridViewModel data);

    //endregion

    //region <<<<< INFLATE / BIND >>>>>


    /**
     * Inflates the view with its data binding component
     *
     * @param inflater
     *         the layout inflater
     * @param root
     *         root view
     * @param attachToRoot
     *         attach view to root
     *
     * @return LayerGridBinding
     */
    @NonNull
    public static LayerGridBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the view with its data binding component
     *
     * @param inflater
     *         the layout inflater
     * @param root
     *         root view
     * @param attachToRoot
     *         attach view to root
     * @param bindingComponent
     *         data binding component
     *
     * @return LayerGridBinding
     */
    @NonNull
    @Deprecated
    public static LayerGridBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast is valid only because R.layout.layer_grid produces a LayerGridBinding.
        return (LayerGridBinding)ViewDataBinding.inflateInternal(inflater, R.layout.layer_grid, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates the view with its data binding component
     *
     * @param inflater
     *         the layout inflater
     *
     * @return LayerGridBinding
     */
    @NonNull
    public static LayerGridBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the view with its data binding component
     *
     * @param inflater
     *         the layout inflater
     * @param bindingComponent
     *         data binding component
     *
     * @return LayerGridBinding
     */
    @NonNull
    @Deprecated
    public static LayerGridBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflated with no parent and never attached, so the caller must add the root view itself.
        return (LayerGridBinding)ViewDataBinding.inflateInternal(inflater, R.layout.layer_grid, null, false, bindingComponent);
    }

    /**
     * Binds the view with its data binding component
     *
     * @param view
     *         view to bind
     *
     * @return LayerGridBinding
     */
    @NonNull
    public static LayerGridBinding bind(@NonNull View view) {
        // The view must be the root of a layer_grid layout, or the cast in the two-argument bind
        // fails.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds the view with its data binding component
     *
     * @param view
     *         view to bind
     * @param bindingComponent
     *         data binding component
     *
     * @return LayerGridBinding
     */
    @Deprecated
    public static LayerGridBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id lets the binding lookup check that the view was inflated from layer_grid.
        return (LayerGridBinding)bind(bindingComponent, view, R.layout.layer_grid);
    }

    //endregion
}
