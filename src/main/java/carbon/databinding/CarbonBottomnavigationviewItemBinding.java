/*
 * Defines the binding for the bottom-navigation item layout. It exposes the layout's icon, text
 * and text-marker views as public final fields and holds one bindable BottomNavigationView.Item.
 * The static inflate and bind factories all end in ViewDataBinding.inflateInternal or bind with
 * R.layout.carbon_bottomnavigationview_item. The overloads without a component argument fill in
 * DataBindingUtil's default component. The concrete subclass implements setData and the view
 * updates.
 */
package carbon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import carbon.R;
import carbon.widget.BottomNavigationView;
import carbon.widget.ImageView;
import carbon.widget.TextMarker;
import carbon.widget.TextView;

@SuppressWarnings("unchecked")
public abstract class CarbonBottomnavigationviewItemBinding extends ViewDataBinding {

    public final ImageView carbonBottomIcon;
    public final TextView carbonBottomText;
    public final TextMarker carbonBottomTextMarker;

    // variables
    @Bindable
    protected BottomNavigationView.Item mData;

    /**
     * The subclass finds the views and passes them in. The fields are final, so the same views
     * stay bound for the life of the binding. _localFieldCount is handed to ViewDataBinding
     * unchanged.
     */
    protected CarbonBottomnavigationviewItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                                    ImageView dummy0, TextView dummy1, TextMarker dummy2) {
        super(_bindingComponent, _root, _localFieldCount);
        carbonBottomIcon = dummy0;
        carbonBottomText = dummy1;
        carbonBottomTextMarker = dummy2;
    }

    /**
     * In the shown subclass this stores the item, marks it dirty and requests a rebind. A null
     * item is accepted and clears the icon and title on the next pass.
     */
    public abstract void setData(@androidx.annotation.Nullable BottomNavigationView.Item data);

    @androidx.annotation.Nullable
    public BottomNavigationView.Item getData() {
        return mData;
    }


    /**
     * LayoutInflater adds the view to root only when attachToRoot is true. Otherwise root just
     * supplies the layout params.
     */
    public static CarbonBottomnavigationviewItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CarbonBottomnavigationviewItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (CarbonBottomnavigationviewItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.carbon_bottomnavigationview_item, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the caller must add the returned root to a hierarchy.
     */
    @NonNull
    public static CarbonBottomnavigationviewItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CarbonBottomnavigationviewItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        return (CarbonBottomnavigationviewItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.carbon_bottomnavigationview_item, null, false, component);
    }

    /**
     * Wraps a view that is already inflated instead of creating a new one. The view is expected to
     * be the root of carbon_bottomnavigationview_item.
     */
    public static CarbonBottomnavigationviewItemBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CarbonBottomnavigationviewItemBinding bind(@NonNull android.view.View view, @androidx.annotation.Nullable Object component) {
        return (CarbonBottomnavigationviewItemBinding) bind(component, view, R.layout.carbon_bottomnavigationview_item);
    }
}
