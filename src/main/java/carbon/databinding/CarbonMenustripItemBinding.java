/*
 * Defines the binding for the menu strip item layout. It holds one bindable MenuStrip.Item and
 * exposes no view fields. Every inflate and bind factory routes to ViewDataBinding with
 * R.layout.carbon_menustrip_item, and the overloads without a component pass DataBindingUtil's
 * default. The concrete subclass implements setData.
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
public abstract class CarbonMenustripItemBinding extends ViewDataBinding {

    // variables
    @Bindable
    protected MenuStrip.Item mData;

    /**
     * No views are exposed here, so the constructor only forwards the component, the root and the
     * tracked field count.
     */
    protected CarbonMenustripItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * In the shown subclass this stores the item, sets the dirty bit 0x1 and requests a rebind.
     */
    public abstract void setData(@androidx.annotation.Nullable MenuStrip.Item data);

    @androidx.annotation.Nullable
    public MenuStrip.Item getData() {
        return mData;
    }


    /**
     * When attachToRoot is false, root only supplies layout params to the inflated view.
     */
    public static CarbonMenustripItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CarbonMenustripItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (CarbonMenustripItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.carbon_menustrip_item, root, attachToRoot, component);
    }

    /**
     * The result has no parent and must be added to a hierarchy by the caller.
     */
    @NonNull
    public static CarbonMenustripItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CarbonMenustripItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        return (CarbonMenustripItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.carbon_menustrip_item, null, false, component);
    }

    /**
     * Reuses a view already inflated from carbon_menustrip_item instead of inflating a new one.
     */
    public static CarbonMenustripItemBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CarbonMenustripItemBinding bind(@NonNull android.view.View view, @androidx.annotation.Nullable Object component) {
        return (CarbonMenustripItemBinding) bind(component, view, R.layout.carbon_menustrip_item);
    }
}
