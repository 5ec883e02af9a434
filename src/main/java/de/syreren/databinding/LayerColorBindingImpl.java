/*
 * Keeps a plain View's background color, visibility and alpha in step with a LayerColorViewModel.
 * The color comes from a LiveData watched with updateLiveDataRegistration, while visibility and
 * alpha come from observable fields watched with updateRegistration; onFieldChange maps each slot
 * id from 0 to 2 back to one dirty bit. setData sets bit 0x8 and invalidateAll sets 0x10, and
 * either one causes every value to be read again in executeBindings. The dirty bits are read and
 * written only under synchronized(this).
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.syreren.BR;

public class LayerColorBindingImpl extends LayerColorBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * The layout's root view and the only view whose properties are set.
     */
    @NonNull
    private final android.view.View mboundView0;

    public LayerColorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private LayerColorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observable slots: isVisible as 0, color as 1 and alpha as 2.
        super(bindingComponent, root, 3
        );
        this.mboundView0 = (android.view.View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets flag 0x10 so the first pass binds all three properties.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the initial -1 with just the full-invalidation bit, which masks 0x1a,
                // 0x19 and 0x1c all contain.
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
        // Any id other than data is rejected with false.
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerColorViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable de.syreren.views.layer.views.LayerColorViewModel Data) {
        // With a null model, the color unboxes to 0, visibility is 0 (View.VISIBLE) and alpha is
        // 0f, so the view is visible but fully transparent.
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Case 1 receives the LiveData registered by updateLiveDataRegistration, and cases 0 and 2
        // receive the observable fields.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataColor((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataColor(androidx.lifecycle.LiveData<java.lang.Integer> DataColor, int fieldId) {
        // Only BR._all marks bit 0x2, and the true return lets the base class schedule a rebind;
        // other field ids are ignored.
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
        long dirtyFlags = 0;
        // Snapshot and clear under one lock, so changes that arrive mid-binding are kept for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.syreren.views.layer.views.LayerColorViewModel data = mData;
        // localize variables for thread safety
        // data.color
        androidx.lifecycle.LiveData<java.lang.Integer> dataColor = null;
        // data.color.getValue() == null
        boolean dataColorValueJavaLangObjectNull = false;
        // data.alpha.get()
        float dataAlphaField = 0f;
        // data.alpha
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        // data.color.getValue()
        java.lang.Integer dataColorValue = null;
        // data.isVisible.get()
        int dataIsVisibleField = 0;
        // data.isVisible
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x1a is color 0x2 plus data 0x8 plus full invalidation 0x10. For example, a color
            // change alone leaves dirtyFlags at 0x2, which matches only this mask, so visibility
            // and alpha are not read or set.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (data != null) {
                        // read data.color
                        dataColor = data.getColor();
                    }
                    // LiveData is observed through the binding's lifecycle owner, so later color
                    // changes arrive only once one is set on the binding; a null argument clears
                    // the old registration in slot 1.
                    updateLiveDataRegistration(1, dataColor);


                    // getValue gives null while the LiveData holds no value yet.
                    if (dataColor != null) {
                        // read data.color.getValue()
                        dataColorValue = dataColor.getValue();
                    }


                    // read data.color.getValue() == null
                    dataColorValueJavaLangObjectNull = (dataColorValue) == (null);

                    if (dataColorValueJavaLangObjectNull) {
                        dirtyFlags |= 0x40L;
                    }
                    else {
                        dirtyFlags |= 0x20L;
                    }
            }
            if ((dirtyFlags & 0x19L) != 0) {

                    if (data != null) {
                        // read data.isVisible
                        dataIsVisible = data.isVisible();
                    }
                    updateRegistration(0, dataIsVisible);


                    if (dataIsVisible != null) {
                        // read data.isVisible.get()
                        dataIsVisibleField = dataIsVisible.get();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (data != null) {
                        // read data.alpha
                        dataAlpha = data.getAlpha();
                    }
                    updateRegistration(2, dataAlpha);


                    if (dataAlpha != null) {
                        // read data.alpha.get()
                        dataAlphaField = dataAlpha.get();
                    }
            }
        }

        // The color int is wrapped in a color drawable and set as the view's background.
        if ((dirtyFlags & 0x1aL) != 0) {
            // a missing color value gives a transparent background
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(androidx.databinding.ViewDataBinding.safeUnbox(dataColorValue)));
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // The int from isVisible is used directly as the visibility constant.
            this.mboundView0.setVisibility(dataIsVisibleField);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // Alpha is written only when the build SDK level is 11 or higher.
            if (getBuildSdkInt() >= 11) {
                this.mboundView0.setAlpha(dataAlphaField);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.color
        flag 2 (0x4L): data.alpha
        flag 3 (0x8L): data
        flag 4 (0x10L): null
        flag 5 (0x20L): data.color.getValue() != null
        flag 6 (0x40L): data.color.getValue() == null
    flag mapping end*/
}
