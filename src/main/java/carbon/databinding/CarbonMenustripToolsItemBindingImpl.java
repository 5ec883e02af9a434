/*
 * Binds a layout that is a single ImageView, showing the icon and tint list of a MenuStrip.Item.
 * setData and invalidateAll set a bit in mDirtyFlags under the object lock and request a rebind,
 * and executeBindings takes and clears the flags and writes both values. There is no fallback
 * color here. A null item or a null tint list is passed straight to the adapters.
 */
package carbon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import carbon.BR;
import carbon.widget.MenuStrip;

public class CarbonMenustripToolsItemBindingImpl extends CarbonMenustripToolsItemBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final carbon.widget.ImageView mboundView0;

    public CarbonMenustripToolsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 1 means the root ImageView is the only bound view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private CarbonMenustripToolsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        // The root is itself the bound image. Its tag is cleared before setRootTag stores this
        // binding on it.
        this.mboundView0 = (carbon.widget.ImageView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is the whole-binding bit, one of the two bits in the 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the data variable is accepted. Any other id returns false.
        if (BR.data == variableId) {
            setData((MenuStrip.Item) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable MenuStrip.Item Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 0x1 marks the item as changed, so the next pass rewrites the image.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock means a later setData starts a fresh
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable dataIcon = null;
        android.content.res.ColorStateList dataIconTintList = null;
        carbon.widget.MenuStrip.Item data = mData;

        // Example: setData(null) sets 0x1, which passes the mask. Both getters are skipped, and
        // the image receives a null drawable and a null tint.
        if ((dirtyFlags & 0x3L) != 0) {



                if (data != null) {
                    // read data.iconTintList
                    dataIconTintList = data.getIconTintList();
                    // read data.icon
                    dataIcon = data.getIcon();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            carbon.internal.BindingAdapters.setDrawable(this.mboundView0, dataIcon);
            carbon.internal.BindingAdapters.setTint(this.mboundView0, dataIconTintList);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
