/*
 * Shows a MenuStrip.Item in a LinearLayout holding an ImageView and a Label. The icon and its tint
 * list go to the image, and the title goes to the label. setData and invalidateAll set bits in
 * mDirtyFlags under the object lock and request a rebind, and executeBindings then takes and
 * clears the flags and writes every value. When the item has no tint list, the label's color falls
 * back to a primary text color list from the root context. The image gets the tint list exactly as
 * the item returns it.
 */
package carbon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import carbon.BR;
import carbon.widget.MenuStrip;

public class CarbonMenustripItemBindingImpl extends CarbonMenustripItemBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * No view is mapped by id. All three views come back from mapBindings at indexes 0 to 2.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final carbon.widget.LinearLayout mboundView0;
    @NonNull
    private final carbon.widget.ImageView mboundView1;
    @NonNull
    private final carbon.widget.Label mboundView2;

    public CarbonMenustripItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the number of bound views: the container, the image and the label.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CarbonMenustripItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        // Each located view has its tag cleared before setRootTag stores this binding on the root.
        this.mboundView0 = (carbon.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (carbon.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (carbon.widget.Label) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 forces a full rebind. Like the setData bit 0x1, it falls inside the 0x3 mask
                // that executeBindings tests.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The all-ones starting value counts as pending work until the first pass clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id is rejected with false, and the value is not stored.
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
            // Bit 0x1 marks the item as changed. The label and image update only when the
            // requested rebind runs.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is tracked, so no field change can make this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and resetting under the lock means bits set by a later setData start another
            // pass and are not wiped here.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence dataTitle = null;
        android.graphics.drawable.Drawable dataIcon = null;
        android.content.res.ColorStateList dataIconTintList = null;
        android.content.res.ColorStateList dataIconTintListData = null;
        boolean dataIconTintListNull = false;
        carbon.widget.MenuStrip.Item data = mData;

        // Example: for an item with a title and an icon but no tint list, dataIconTintList stays
        // null. The image then gets a null tint, and the label gets the primary text color list.
        if ((dirtyFlags & 0x3L) != 0) {



                if (data != null) {
                    // read data.title
                    dataTitle = data.getTitle();
                    // read data.iconTintList
                    dataIconTintList = data.getIconTintList();
                    // read data.icon
                    dataIcon = data.getIcon();
                }


                // read data.iconTintList == null
                dataIconTintListNull = (dataIconTintList) == (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(dataIconTintListNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                if(dataIconTintListNull) {
                        // This default applies only to the label. The image still receives the raw
                        // tint list, which may be null.
                        dataIconTintListData = carbon.drawable.ColorStateListFactory.INSTANCE.makePrimaryText(getRoot().getContext());
                }
                else {
                        dataIconTintListData = dataIconTintList;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // All four writes run together whenever either of the two dirty bits is set.
            carbon.internal.BindingAdapters.setDrawable(this.mboundView1, dataIcon);
            carbon.internal.BindingAdapters.setTint(this.mboundView1, dataIconTintList);
            this.mboundView2.setText(dataTitle);
            this.mboundView2.setTextColor(dataIconTintListData);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
