/*
 * Defines the binding for the navigation header layout. It holds one bindable
 * NavigationHeader.Item and exposes no views. Each static factory resolves to ViewDataBinding's
 * inflate or bind for R.layout.carbon_navigation_header, filling in DataBindingUtil's default
 * component where none is passed. The concrete subclass implements setData, which stores the item
 * and schedules a rebind.
 */
package carbon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import carbon.R;
import carbon.component.NavigationHeader;

@SuppressWarnings("unchecked")
public abstract class CarbonNavigationHeaderBinding extends ViewDataBinding {

    // variables
    @Bindable
    protected NavigationHeader.Item mData;

    /**
     * Forwards the component, the root and the tracked field count to ViewDataBinding. There are
     * no view fields to assign.
     */
    protected CarbonNavigationHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * Accepts null. The shown subclass then clears the header's icon and both texts on the next
     * pass.
     */
    public abstract void setData(@androidx.annotation.Nullable NavigationHeader.Item data);

    @androidx.annotation.Nullable
    public NavigationHeader.Item getData() {
        return mData;
    }


    /**
     * When attachToRoot is false, root only supplies layout params to the inflated header.
     */
    public static CarbonNavigationHeaderBinding inflate(@NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CarbonNavigationHeaderBinding inflate(@NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (CarbonNavigationHeaderBinding) ViewDataBinding.inflateInternal(inflater, R.layout.carbon_navigation_header, root, attachToRoot, component);
    }

    /**
     * Inflates without a parent, so the caller must add the header to a hierarchy.
     */
    @NonNull
    public static CarbonNavigationHeaderBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CarbonNavigationHeaderBinding inflate(@NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        return (CarbonNavigationHeaderBinding) ViewDataBinding.inflateInternal(inflater, R.layout.carbon_navigation_header, null, false, component);
    }

    /**
     * Wraps a header view already inflated from carbon_navigation_header.
     */
    public static CarbonNavigationHeaderBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CarbonNavigationHeaderBinding bind(@NonNull android.view.View view, @androidx.annotation.Nullable Object component) {
        return (CarbonNavigationHeaderBinding) bind(component, view, R.layout.carbon_navigation_header);
    }
}
