/*
 * Binds a LayerSelectBoxViewModel to a LayerSelectBoxView root that holds a spinner, a text view
 * and an arrow image. Calling setData stores the model and marks it dirty. Each of eleven
 * observable fields on the model is registered under a local id from 0 to 10, and a change to one
 * of them sets its own bit in mDirtyFlags. executeBindings takes and clears those bits under the
 * lock, then re-reads and pushes to the root view only the values whose bits, or the model and
 * full-refresh bits, are set. All dirty-flag reads and writes are synchronized on the instance, so
 * setters on other threads and the rebind pass can share the field.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.syreren.BR;
import de.syreren.R;

public class LayerSelectboxBindingImpl extends LayerSelectboxBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Keys are view ids and values are slots in the bindings array passed to the private
        // constructor. Slot 0 is always the root view, so these three views take slots 1 to 3.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.spinner, 1);
        sViewsWithIds.put(R.id.text, 2);
        sViewsWithIds.put(R.id.arrow, 3);
    }
    // views
    @NonNull
    private final de.syreren.views.layer.views.LayerSelectBoxView mboundView0;

    public LayerSelectboxBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 4 sizes the bindings array: the root plus the three views mapped in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LayerSelectboxBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 11 is the number of local observable slots, one for each registration id 0 to 10
        // used in onFieldChange and executeBindings. The casts follow the sViewsWithIds slots: 3
        // is the arrow, 1 is the spinner and 2 is the text.
        super(bindingComponent, root, 11
            , (android.widget.ImageView) bindings[3]
            , (android.widget.Spinner) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (de.syreren.views.layer.views.LayerSelectBoxView) bindings[0];
        // The root's tag is cleared before setRootTag stores this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Running this last schedules the first full binding pass once every view field has been
        // assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning the value, rather than OR-ing it in, leaves only bit 12 set. Every
                // mask tested in executeBindings includes 0x1000, so every value is re-read and
                // re-applied on the next pass.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, whether it comes from one observable, the model or a
            // full refresh.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.data is accepted. Any other id leaves the binding unchanged and returns false,
        // so the caller can tell that the variable does not belong to this layout.
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerSelectBoxViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable de.syreren.views.layer.views.LayerSelectBoxViewModel Data) {
        // The model is stored before its bit is set, so a rebind triggered by this call always
        // reads the new value.
        this.mData = Data;
        synchronized(this) {
            // Bit 11 (0x800) is part of every mask in executeBindings, so a new model, or null,
            // re-reads and re-applies all eleven fields and the state.
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(BR.data);
        // The bits are set before the rebind is requested, so the scheduled pass sees them.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id that executeBindings passed to updateRegistration for that
        // observable. It selects which field's bit to set. Ids outside 0 to 10 return false and
        // mark nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataValues((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.Value>>) object, fieldId);
            case 2 :
                return onChangeDataScaleType((de.syreren.utils.ObservableDeltaField<de.syreren.enums.ScaleType>) object, fieldId);
            case 3 :
                return onChangeDataFont((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeDataArrowIndicator((de.syreren.utils.ObservableDeltaField<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 6 :
                return onChangeDataLineBreakInfo((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerSelectBoxViewModel.LineBreakInfo>) object, fieldId);
            case 7 :
                return onChangeDataFontSize((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeDataDataCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>>) object, fieldId);
            case 9 :
                return onChangeDataFontColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 10 :
                return onChangeDataIndex((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
        // Only a whole-object change notification (BR._all) marks the field dirty. A notification
        // for any other property id is ignored and returns false. The other ten handlers below
        // follow the same pattern and differ only in their bit.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataValues(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.Value>> DataValues, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataScaleType(de.syreren.utils.ObservableDeltaField<de.syreren.enums.ScaleType> DataScaleType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataFont(de.syreren.utils.ObservableDeltaField<java.lang.String> DataFont, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataArrowIndicator(de.syreren.utils.ObservableDeltaField<java.lang.Boolean> DataArrowIndicator, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLineBreakInfo(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerSelectBoxViewModel.LineBreakInfo> DataLineBreakInfo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataFontSize(de.syreren.utils.ObservableDeltaField<java.lang.String> DataFontSize, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataDataCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>> DataDataCallback, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataFontColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataFontColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataIndex(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataIndex, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 10 feeds the 0x1c00 mask in executeBindings, so only index is re-read
                    // and passed to setIndex unless the model or full-refresh bit is also set.
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed in one locked step. A change that arrives during the
        // pass sets fresh bits for a later pass and is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.List<de.syreren.layers.Value> DataValues = null;
        de.syreren.views.layer.views.LayerSelectBoxViewModel.State dataState = null;
        java.lang.String DataFont = null;
        kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit> DataDataCallback = null;
        java.lang.Boolean DataArrowIndicator = null;
        java.lang.Integer DataFontColor = null;
        float DataAlpha = 0f;
        java.lang.Integer DataIndex = null;
        java.lang.String DataFontSize = null;
        int dataIsVisibleGet = 0;
        de.syreren.utils.ObservableDeltaInt DataIsVisible = null;
        de.syreren.enums.ScaleType DataScaleType = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.Value>> DataValues1 = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.enums.ScaleType> DataScaleType1 = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> DataFont1 = null;
        de.syreren.views.layer.views.LayerSelectBoxViewModel Data = mData;
        de.syreren.views.layer.views.LayerSelectBoxViewModel.LineBreakInfo DataLineBreakInfoGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Boolean> DataArrowIndicator1 = null;
        de.syreren.utils.ObservableDeltaFloat DataAlpha1 = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> DataFontSize1 = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>> DataDataCallback1 = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerSelectBoxViewModel.LineBreakInfo> DataLineBreakInfo1 = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataFontColor1 = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataIndex1 = null;

        // 0x1fff covers bits 0 to 12, so any pending change reads from the model.
        if ((dirtyFlags & 0x1fffL) != 0) {


            // Each mask is the field's own bit OR-ed with 0x1800 (the model and full-refresh
            // bits). For example, if only alpha changed, dirtyFlags is 0x20: 0x20 & 0x1801 is 0,
            // so isVisible is skipped, while 0x20 & 0x1820 is nonzero, so alpha is read.
            if ((dirtyFlags & 0x1801L) != 0) {
                    if (Data != null) {
                        // read Data.isVisible
                        DataIsVisible = Data.isVisible();
                    }
                    // Runs even when the observable is null. The slot then tracks the current
                    // model's field, and a replaced model's observable stops marking slot 0 dirty.
                    updateRegistration(0, DataIsVisible);


                    // If the model or its observable is null, dataIsVisibleGet keeps its default
                    // of 0 and is later passed to setVisibility.
                    if (DataIsVisible != null) {
                        // read Data.isVisible.get()
                        dataIsVisibleGet = DataIsVisible.get();
                    }
            }
            if ((dirtyFlags & 0x1802L) != 0) {
                    if (Data != null) {
                        // read Data.values
                        DataValues1 = Data.getValues();
                    }
                    updateRegistration(1, DataValues1);


                    if (DataValues1 != null) {
                        // read Data.values.get()
                        DataValues = DataValues1.get();
                    }
            }
            if ((dirtyFlags & 0x1804L) != 0) {
                    if (Data != null) {
                        // read Data.scaleType
                        DataScaleType1 = Data.getScaleType();
                    }
                    updateRegistration(2, DataScaleType1);


                    if (DataScaleType1 != null) {
                        // read Data.scaleType.get()
                        DataScaleType = DataScaleType1.get();
                    }
            }
            if ((dirtyFlags & 0x1808L) != 0) {
                    if (Data != null) {
                        // read Data.font
                        DataFont1 = Data.getFont();
                    }
                    updateRegistration(3, DataFont1);


                    if (DataFont1 != null) {
                        // read Data.font.get()
                        DataFont = DataFont1.get();
                    }
            }
            if ((dirtyFlags & 0x1810L) != 0) {
                    if (Data != null) {
                        // read Data.arrowIndicator
                        DataArrowIndicator1 = Data.getArrowIndicator();
                    }
                    updateRegistration(4, DataArrowIndicator1);


                    if (DataArrowIndicator1 != null) {
                        // read Data.arrowIndicator.get()
                        DataArrowIndicator = DataArrowIndicator1.get();
                    }
            }
            if ((dirtyFlags & 0x1820L) != 0) {
                    if (Data != null) {
                        // read Data.alpha
                        DataAlpha1 = Data.getAlpha();
                    }
                    updateRegistration(5, DataAlpha1);


                    // With no model or observable, DataAlpha stays 0f and that value is applied to
                    // the view.
                    if (DataAlpha1 != null) {
                        // read Data.alpha.get()
                        DataAlpha = DataAlpha1.get();
                    }
            }
            // State is not registered as an observable, so it is re-read only when the model is
            // set or a full refresh runs. A change inside it alone triggers no pass.
            if ((dirtyFlags & 0x1800L) != 0) {


                    if (Data != null) {
                        // read Data.state
                        dataState = Data.getState();
                    }
            }
            if ((dirtyFlags & 0x1840L) != 0) {
                    if (Data != null) {
                        // read Data.lineBreakInfo
                        DataLineBreakInfo1 = Data.getLineBreakInfo();
                    }
                    updateRegistration(6, DataLineBreakInfo1);


                    if (DataLineBreakInfo1 != null) {
                        // read Data.lineBreakInfo.get()
                        DataLineBreakInfoGet = DataLineBreakInfo1.get();
                    }
            }
            if ((dirtyFlags & 0x1880L) != 0) {
                    if (Data != null) {
                        // read Data.fontSize
                        DataFontSize1 = Data.getFontSize();
                    }
                    updateRegistration(7, DataFontSize1);


                    if (DataFontSize1 != null) {
                        // read Data.fontSize.get()
                        DataFontSize = DataFontSize1.get();
                    }
            }
            if ((dirtyFlags & 0x1900L) != 0) {
                    if (Data != null) {
                        // read Data.dataCallback
                        DataDataCallback1 = Data.getDataCallback();
                    }
                    updateRegistration(8, DataDataCallback1);


                    if (DataDataCallback1 != null) {
                        // read Data.dataCallback.get()
                        DataDataCallback = DataDataCallback1.get();
                    }
            }
            if ((dirtyFlags & 0x1a00L) != 0) {
                    if (Data != null) {
                        // read Data.fontColor
                        DataFontColor1 = Data.getFontColor();
                    }
                    updateRegistration(9, DataFontColor1);


                    if (DataFontColor1 != null) {
                        // read Data.fontColor.get()
                        DataFontColor = DataFontColor1.get();
                    }
            }
            if ((dirtyFlags & 0x1c00L) != 0) {
                    if (Data != null) {
                        // read Data.index
                        DataIndex1 = Data.getIndex();
                    }
                    // Index takes the highest slot, 10, which matches the last case in
                    // onFieldChange and the 11 passed to the superclass constructor.
                    updateRegistration(10, DataIndex1);


                    if (DataIndex1 != null) {
                        // read Data.index.get()
                        DataIndex = DataIndex1.get();
                    }
            }
        }
        // Only values whose masks matched above are pushed, each through a setter on the root
        // view. Fields left at their null or zero defaults are passed as they are, so the view
        // receives null when the model is absent.
        if ((dirtyFlags & 0x1800L) != 0) {

            this.mboundView0.setState(dataState);
        }
        if ((dirtyFlags & 0x1900L) != 0) {

            this.mboundView0.setDataCallback(DataDataCallback);
        }
        if ((dirtyFlags & 0x1a00L) != 0) {

            this.mboundView0.setFontColor(DataFontColor);
        }
        if ((dirtyFlags & 0x1808L) != 0) {

            this.mboundView0.setFont(DataFont);
        }
        if ((dirtyFlags & 0x1880L) != 0) {

            this.mboundView0.setFontSize(DataFontSize);
        }
        if ((dirtyFlags & 0x1804L) != 0) {

            this.mboundView0.setScaleType(DataScaleType);
        }
        if ((dirtyFlags & 0x1802L) != 0) {

            this.mboundView0.setValues(DataValues);
        }
        if ((dirtyFlags & 0x1c00L) != 0) {

            this.mboundView0.setIndex(DataIndex);
        }
        if ((dirtyFlags & 0x1840L) != 0) {

            this.mboundView0.setLineBreakInfo(DataLineBreakInfoGet);
        }
        if ((dirtyFlags & 0x1810L) != 0) {

            this.mboundView0.setArrowIndicator(DataArrowIndicator);
        }
        if ((dirtyFlags & 0x1801L) != 0) {

            // The int read from isVisible is passed straight to setVisibility, so it must hold one
            // of the View visibility constants.
            this.mboundView0.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0x1820L) != 0) {

            // Alpha is set only when getBuildSdkInt() reports API level 11 or higher.
            if (getBuildSdkInt() >= 11) {
                this.mboundView0.setAlpha(DataAlpha);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.values
        flag 2 (0x4L): data.scaleType
        flag 3 (0x8L): data.font
        flag 4 (0x10L): data.arrowIndicator
        flag 5 (0x20L): data.alpha
        flag 6 (0x40L): data.lineBreakInfo
        flag 7 (0x80L): data.fontSize
        flag 8 (0x100L): data.dataCallback
        flag 9 (0x200L): data.fontColor
        flag 10 (0x400L): data.index
        flag 11 (0x800L): data
        flag 12 (0x1000L): null
    flag mapping end*/
}
