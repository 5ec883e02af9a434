/*
 * Binds a LayerSpinnerViewModel to a LayerSpinnerView root, copying its visibility, tint color and
 * alpha. setData and changes to the three observed fields set bits in mDirtyFlags and request a
 * rebind. executeBindings takes and clears the bits under the lock, re-reads only the changed
 * fields and applies them to the root. Bits 0 to 2 are the fields, bit 3 the model and bit 4 a
 * full invalidation. The ProgressBar field is looked up but receives no values here.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.syreren.BR;
import de.syreren.R;

public class LayerSpinnerBindingImpl extends LayerSpinnerBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps R.id.spinner to slot 1 of the bindings array, so the ProgressBar is found by its
        // ID.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.spinner, 1);
    }
    // views
    @NonNull
    private final de.syreren.views.layer.views.LayerSpinnerView mboundView0;

    public LayerSpinnerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: index 0 is the LayerSpinnerView root and index 1 the ProgressBar from the ID
        // table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private LayerSpinnerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observable slots, matching cases 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.ProgressBar) bindings[1]
            );
        this.mboundView0 = (de.syreren.views.layer.views.LayerSpinnerView) bindings[0];
        // Only the root's tag is cleared, because the ProgressBar is found by ID rather than by
        // tag.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns bit 4 (0x10). Every field mask below includes 0x10, so all three values
                // are re-read and applied.
                mDirtyFlags = 0x10L;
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
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerSpinnerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable de.syreren.views.layer.views.LayerSpinnerViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 3 (0x8) is part of every field mask, so a new model, or null, refreshes all
            // three values.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 0 to 2 match the updateRegistration calls. Any other slot is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 2 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
        }
        return false;
    }
    /**
     * Sets a bit only for BR._all. Notifications for other property ids return false.
     */
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataColor(de.syreren.utils.ObservableDeltaInt DataColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags in one locked step, so changes made during the pass set new
        // bits for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int intDataColorGet = 0;
        int dataIsVisibleGet = 0;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        float dataAlphaGet = 0f;
        de.syreren.utils.ObservableDeltaInt dataColor = null;
        de.syreren.views.layer.views.LayerSpinnerViewModel data = mData;
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;

        // 0x1f covers all five bits.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is bit 0 (isVisible), bit 3 (data) and bit 4 (invalidate). With flags 0x2 from
            // a color change, this block and the alpha block are skipped.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (data != null) {
                        // read data.isVisible
                        dataIsVisible = data.isVisible();
                    }
                // Runs even with a null field, so the listener moves off the previous model's
                // field.
                updateRegistration(0, dataIsVisible);


                if (dataIsVisible != null) {
                    // read data.isVisible.get()
                    dataIsVisibleGet = dataIsVisible.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (data != null) {
                        // read data.Color
                        dataColor = data.getColor();
                    }
                updateRegistration(1, dataColor);


                if (dataColor != null) {
                    // read data.Color.get()
                    intDataColorGet = dataColor.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (data != null) {
                        // read data.Alpha
                        dataAlpha = data.getAlpha();
                    }
                updateRegistration(2, dataAlpha);


                if (dataAlpha != null) {
                    // read data.Alpha.get()
                    dataAlphaGet = dataAlpha.get();
                }
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // With no model, the tint color is the default 0.
            this.mboundView0.setTintColor(intDataColorGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // The default 0 equals View.VISIBLE, so the spinner shows when no model is set.
            this.mboundView0.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // Applied only on API 11 or later. The default 0f makes the root transparent.
            if (getBuildSdkInt() >= 11) {
                this.mboundView0.setAlpha(dataAlphaGet);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.Color
        flag 2 (0x4L): data.Alpha
        flag 3 (0x8L): data
        flag 4 (0x10L): null
    flag mapping end*/
}
