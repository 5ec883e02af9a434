/*
 * Fills the navigation header. The item's icon goes to an ImageView, and its text and subtext go
 * to two TextViews inside a FrameLayout. setData and invalidateAll set a bit in mDirtyFlags under
 * the object lock and request a rebind. executeBindings then takes and clears the flags and writes
 * all three values. A null item leaves the icon and both texts null.
 */
package carbon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import carbon.BR;
import carbon.component.NavigationHeader;

public class CarbonNavigationHeaderBindingImpl extends CarbonNavigationHeaderBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final carbon.widget.FrameLayout mboundView0;
    @NonNull
    private final carbon.widget.ImageView mboundView1;
    @NonNull
    private final carbon.widget.TextView mboundView2;
    @NonNull
    private final carbon.widget.TextView mboundView3;

    public CarbonNavigationHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the frame at 0, the image at 1, the text at 2 and the subtext at 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CarbonNavigationHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        // Every located view has its tag cleared, and then the root is tagged with this binding.
        this.mboundView0 = (carbon.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (carbon.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (carbon.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (carbon.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 rebinds everything. Together with the setData bit 0x1, it forms the 0x3
                // mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The field starts as all ones, so a new header reports pending work until its first
            // pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Other variable ids leave the binding unchanged and return false.
        if (BR.data == variableId) {
            setData((NavigationHeader.Item) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable NavigationHeader.Item Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 0x1 records the new item. The views change when the rebind requested below runs.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so nothing here causes a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock keeps a concurrent setData from losing its bit.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataText = null;
        java.lang.String dataSubtext = null;
        android.graphics.drawable.Drawable dataIcon = null;
        carbon.component.NavigationHeader.Item data = mData;

        // Example: for an item with text but a null subtext and a null icon, the first TextView
        // shows the text, and the other TextView and the image are set to null.
        if ((dirtyFlags & 0x3L) != 0) {



                if (data != null) {
                    // read data.text
                    dataText = data.getText();
                    // read data.subtext
                    dataSubtext = data.getSubtext();
                    // read data.icon
                    dataIcon = data.getIcon();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            carbon.internal.BindingAdapters.setDrawable(this.mboundView1, dataIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, dataText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, dataSubtext);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
