/*
 * Defines the binding for the menu strip tools item layout. It holds one bindable MenuStrip.Item
 * and exposes no views. The static factories differ only in whether they inflate with or without a
 * parent and whether a component is supplied. Those without a component use DataBindingUtil's
 * default, and all of them cast the result of ViewDataBinding's inflate or bind for
 * R.layout.carbon_menustrip_tools_item.
 */
package carbon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import carbon.R;
import carbon.widget.MenuStrip;

@SuppressWarnings("unchecked")
public abstract class CarbonMenustripToolsItemBinding extends ViewDataBinding {

    // variables
    @Bindable
    protected MenuStrip.Item mData;

    /**
     * Forwards the binding component, the root view and the tracked field count to
     * ViewDataBinding.
     */
    protected CarbonMenustripToolsItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * In the shown subclass this stores the item, marks it dirty and schedules a rebind.
     */
    public abstract void setData(@androidx.annotation.Nullable MenuStrip.Item data);

    @androidx.annotation.Nullable
    public MenuStrip.Item getData() {
        return mData;
    }


    /**
     * The inflated view is added to root only when attachToRoot is true. Otherwise root just
     * supplies layout params.
     */
    public static CarbonMenustripToolsItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CarbonMenustripToolsItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (CarbonMenustripToolsItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.carbon_menustrip_tools_item, root, attachToRoot, component);
    }

    /**
     * The returned view has no parent, so the caller must attach it.
     */
    @NonNull
    public static CarbonMenustripToolsItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CarbonMenustripToolsItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        return (CarbonMenustripToolsItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.carbon_menustrip_tools_item, null, false, component);
    }

    /**
     * Wraps an existing view, which is expected to be the root of carbon_menustrip_tools_item.
     */
    public static CarbonMenustripToolsItemBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CarbonMenustripToolsItemBinding bind(@NonNull android.view.View view, @androidx.annotation.Nullable Object component) {
        return (CarbonMenustripToolsItemBinding) bind(component, view, R.layout.carbon_menustrip_tools_item);
    }
}
