/*
 * Keeps a LayerGradient view in step with a LayerGradientViewModel through Android data binding.
 * Five observable fields of the view model (visibility, radius flag, color, drawable, alpha) use
 * local field ids 0 to 4 and dirty bits 1, 2, 4, 8 and 16. A new view model sets bit 32 and a full
 * invalidation sets bit 64. Setters and change callbacks only OR bits into mDirtyFlags under the
 * object lock and request a rebind. executeBindings later takes and clears the flags, rereads only
 * the affected fields, re-registers their observers and pushes the values to the view.
 */
package de.syreren.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import de.syreren.BR;
import de.syreren.utils.ObservableDeltaBoolean;
import de.syreren.utils.ObservableDeltaField;
import de.syreren.utils.ObservableDeltaFloat;
import de.syreren.utils.ObservableDeltaInt;
import de.syreren.views.layer.views.LayerGradient;
import de.syreren.views.layer.views.LayerGradientViewModel;

public class LayerGradientBindingImpl extends LayerGradientBinding  {

    
    //region "INCLUDES"
    private static final IncludedLayouts sIncludes = null;
    //endregion

    //region "VIEW ID"
    private static final SparseIntArray sViewsWithIds = null;
    //endregion

    //region "META"
    // view binding
    private final LayerGradient mBoundView;
    // dirty flags
    private long mDirtyFlags = -1L;
    //endregion

    //region <<<<< CONSTRUCTION & FINISH >>>>>

    public LayerGradientBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A count of 1 means mapBindings collects only the root LayerGradient into bindings[0],
        // since there are no includes and no views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private LayerGradientBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
        // The 5 is the number of observable local fields, matching ids 0 to 4 used by
        // onFieldChange and updateRegistration.
        super(bindingComponent, root, 5);
        this.mBoundView = ((LayerGradient)bindings[0]);
        this.mBoundView.setTag(null);

        // Stores this binding on the root view so it can be found again from that view.
        this.setRootTag(root);

        // Schedules the first full pass, so the view gets its values as soon as data is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 64 appears in every mask in executeBindings (97, 98, 100, 104, 112), so the next
            // pass rereads and reapplies all five fields.
            this.mDirtyFlags = 64L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings swaps the flags to zero.
            return this.mDirtyFlags != 0L;
        }
    }

    //endregion

    //region <<<<< EXECUTION >>>>>

    @Override
    public boolean setVariable(int variableId, @Nullable Object variableValue) {
        boolean variableSet = true;

            // Only BR.data belongs to this layout; any other id returns false. A value of the
            // wrong type fails the cast with a ClassCastException.
            if (BR.data == variableId) {
            setData((LayerGradientViewModel)variableValue);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable LayerGradientViewModel data) {
        this.mData = data;
        synchronized(this) {
            // Bit 32 is also in every field mask, so replacing the view model rereads all five
            // fields and moves each registration to the new observables.
            this.mDirtyFlags |= 32L;
        }
        // Tells listeners of this binding's bindable data property that it changed.
        this.notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateRegistration for that observable; an unknown id
        // returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataHasRadius((ObservableDeltaBoolean) object, fieldId);
            case 2 :
                return onChangeDataColor((ObservableDeltaInt) object, fieldId);
            case 3 :
                return onChangeDataDrawable((ObservableDeltaField<Drawable>) object, fieldId);
            case 4 :
                return onChangeDataAlpha((ObservableDeltaFloat) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataIsVisible(ObservableDeltaInt ObervableDeltaIntDataIsVisible, int fieldId) {
        // Only a whole-object notification marks the field dirty; returning true asks the base
        // class to rebind. The four handlers below follow the same rule with their own bit.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataHasRadius(ObservableDeltaBoolean ObervableDeltaBooleanDataHasRadius, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataColor(ObservableDeltaInt ObervableDeltaIntDataColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataDrawable(ObservableDeltaField<Drawable> ObervableDeltaFieldDataDrawable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(ObservableDeltaFloat ObervableDeltaFloatDataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 16L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags together under the lock means a change arriving during
        // this pass sets fresh bits and leads to another rebind, so it is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int dataIsVisibleGet = 0;
        LayerGradientViewModel data = mData;
        boolean dataHasRadiusGet = false;
        int dataColorGet = 0;
        ObservableDeltaFloat dataAlpha = null;
        float dataAlphaGet = 0f;
        Drawable dataDrawableGet = null;
        ObservableDeltaBoolean dataHasRadius = null;
        ObservableDeltaInt dataIsVisible = null;
        ObservableDeltaInt dataColor = null;
        ObservableDeltaField<Drawable> dataDrawable = null;

        // 127 is all seven bits, so this skips the reads when nothing is dirty.
        if ((dirtyFlags & 127L) != 0) {
            // 97 is 1|32|64: for example, if only the color fires (flags 4), 4 & 97 is 0 and
            // visibility is neither read nor reapplied.
            if((dirtyFlags & 97L) != 0) {

                    if (data != null) {
                        // read data.isVisible
                        dataIsVisible = data.isVisible();
                    }
                    // With data null this registers null, which drops the listener on the previous
                    // observable, and dataIsVisibleGet keeps its default of 0.
                    updateRegistration(0, dataIsVisible);
                    if (dataIsVisible != null) {
                        // read data.isVisible.get()
                        dataIsVisibleGet = dataIsVisible.get();
                    }
            }
            if((dirtyFlags & 98L) != 0) {

                    if (data != null) {
                        // read data.hasRadius
                        dataHasRadius = data.getHasRadius();
                    }
                    updateRegistration(1, dataHasRadius);
                    if (dataHasRadius != null) {
                        // read data.hasRadius.get()
                        dataHasRadiusGet = dataHasRadius.get();
                    }
            }
            if((dirtyFlags & 100L) != 0) {

                    if (data != null) {
                        // read data.color
                        dataColor = data.getColor();
                    }
                    updateRegistration(2, dataColor);
                    if (dataColor != null) {
                        // read data.color.get()
                        dataColorGet = dataColor.get();
                    }
            }
            if((dirtyFlags & 104L) != 0) {

                    if (data != null) {
                        // read data.drawable
                        dataDrawable = data.getDrawable();
                    }
                    // If data or its drawable field is null, dataDrawableGet stays null and null
                    // is passed to setDrawable below.
                    updateRegistration(3, dataDrawable);
                    if (dataDrawable != null) {
                        // read data.drawable.get()
                        dataDrawableGet = dataDrawable.get();
                    }
            }
            if((dirtyFlags & 112L) != 0) {

                    if (data != null) {
                        // read data.alpha
                        dataAlpha = data.getAlpha();
                    }
                    updateRegistration(4, dataAlpha);
                    if (dataAlpha != null) {
                        // read data.alpha.get()
                        dataAlphaGet = dataAlpha.get();
                    }
            }
        }
        // batch finished

            if ((dirtyFlags & 100L) != 0) {
                //api 1
                this.mBoundView.setBackgroundColor(dataColorGet);
            }
            // Each setter uses the same mask as its read above, so a view property is written only
            // when its value was actually reread.
            if ((dirtyFlags & 98L) != 0) {
                //api 1
                this.mBoundView.setHasRadius(dataHasRadiusGet);
            }
            if ((dirtyFlags & 104L) != 0) {
                //api 1
                this.mBoundView.setDrawable(dataDrawableGet);
            }
            // The int is passed straight to setVisibility, so the observable must hold one of
            // View's visibility constants.
            if ((dirtyFlags & 97L) != 0) {
                //api 1
                this.mBoundView.setVisibility(dataIsVisibleGet);
            }
            // The alpha bit has already been cleared, so on builds below API 11 the alpha change
            // is dropped without being retried.
            if ((dirtyFlags & 112L) != 0) {
                // api target 11
                if (getBuildSdkInt() >= 11) {
                    this.mBoundView.setAlpha(dataAlphaGet);
                }
            }
    }

    //endregion
}
