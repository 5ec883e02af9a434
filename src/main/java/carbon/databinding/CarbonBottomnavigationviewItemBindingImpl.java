/*
 * Pushes a BottomNavigationView.Item into the inflated views. The icon drawable and tint list go
 * to the ImageView, and the title and that same tint list go to the TextView as text and text
 * color. Updates happen in two steps. First, setData or invalidateAll sets a bit in mDirtyFlags
 * under the object lock and requests a rebind. Later, executeBindings reads and clears the flags
 * and writes every value at once. When the item has no tint list, a secondary icon color list
 * built from the root's context is used for both views.
 */
package carbon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import carbon.BR;
import carbon.R;
import carbon.widget.BottomNavigationView;

public class CarbonBottomnavigationviewItemBindingImpl extends CarbonBottomnavigationviewItemBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Only the text marker is mapped by id, at index 3 of the bindings array. The constructor
     * reads the root from 0, the text from 1 and the icon from 2.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.carbon_bottomTextMarker, 3);
    }
    // views
    @NonNull
    private final carbon.widget.FrameLayout mboundView0;

    public CarbonBottomnavigationviewItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the size of the bindings array, one slot for each view index from 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CarbonBottomnavigationviewItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (carbon.widget.ImageView) bindings[2]
            , (carbon.widget.TextView) bindings[1]
            , (carbon.widget.TextMarker) bindings[3]
            );
        // Clears the tags left on these views when they were located, then stores this binding on
        // the root through setRootTag.
        this.carbonBottomIcon.setTag(null);
        this.carbonBottomText.setTag(null);
        this.mboundView0 = (carbon.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the whole binding dirty, so the first executeBindings pass fills every view even
        // if setData is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the whole-binding bit. executeBindings tests the mask 0x3, so this bit or
                // the setData bit 0x1 alone causes a full update.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The field starts as all ones, so a new binding reports pending work until its first
            // pass clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the data variable is handled. For any other id the value is dropped and false is
        // returned.
        if (BR.data == variableId) {
            setData((BottomNavigationView.Item) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable BottomNavigationView.Item Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 0x1 records the new item. The views change only later, when the rebind requested
            // below runs.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable field can make this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and zeroed under the lock. A setData that runs after this point
            // sets fresh bits and gets its own pass, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence dataTitle = null;
        android.graphics.drawable.Drawable dataIcon = null;
        android.content.res.ColorStateList dataIconTintList = null;
        boolean dataIconTintListNull = false;
        carbon.widget.BottomNavigationView.Item data = mData;

        // Example: after setData(null), dirtyFlags is 0x1 and 0x1 & 0x3 is nonzero. Every getter
        // is skipped, the null tint list is replaced by the secondary default, and the icon and
        // title are set to null.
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
                        // This fallback also becomes the title's text color below.
                        dataIconTintList = carbon.drawable.ColorStateListFactory.INSTANCE.makeIconSecondary(getRoot().getContext());
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.carbonBottomIcon, dataIcon);
            carbon.internal.BindingAdapters.setTint(this.carbonBottomIcon, dataIconTintList);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.carbonBottomText, dataTitle);
            // The text color reuses the icon tint, so the title and the icon change color together
            // across view states.
            this.carbonBottomText.setTextColor(dataIconTintList);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
