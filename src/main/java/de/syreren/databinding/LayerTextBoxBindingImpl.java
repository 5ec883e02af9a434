/*
 * Keeps a LayerTextBoxView in step with a LayerTextBoxModel by watching 26 observable properties
 * of the model and pushing each property's current value into the matching view setter. Changes
 * arrive by three paths: setData or setVariable swaps the model, onFieldChange hears that one
 * watched property notified, and invalidateAll forces a full refresh. Each path only sets a bit in
 * mDirtyFlags and asks for a rebind. executeBindings later takes and clears those bits under the
 * object's lock. It re-reads and re-registers only the properties whose own bit, the model bit or
 * the full-refresh bit is set, then calls only the matching setters.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.R;
import de.syreren.views.layer.views.LayerTextBoxModel;

public class LayerTextBoxBindingImpl extends LayerTextBoxBinding {

    /**
     * Null because this layout hands no included layouts to mapBindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps the two child views that carry ids to slots 1 and 2 of the array that mapBindings
        // fills; slot 0 holds the root view, so three slots are needed in all.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.editText, 1);
        sViewsWithIds.put(R.id.clearButton, 2);
    }
    // views
    @NonNull
    private final de.syreren.views.layer.views.LayerTextBoxView boundView;
    /**
     * Bits 0 to 25 (0x1 to 0x2000000) stand for the 26 watched properties in onFieldChange order,
     * bit 26 (0x4000000) means the model was replaced, and bit 27 (0x8000000) means full refresh.
     * The -1 start value is overwritten with 0x8000000 by invalidateAll in the constructor before
     * any pass runs. Every read and write happens inside synchronized(this).
     */
    private long mDirtyFlags = -1L;

    public LayerTextBoxBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for three view slots (root plus the two ids in sViewsWithIds) and hands
        // the filled array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private LayerTextBoxBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 26 is the number of local field ids, 0 to 25, shared by updateRegistration and
        // onFieldChange. Slot 2 is cast to the clear button's ImageView and slot 1 to the edit
        // text, matching the slot numbers put into sViewsWithIds; changing one without the other
        // gives the wrong view or a ClassCastException.
        super(bindingComponent, root, 26
            , (android.widget.ImageView) bindings[2]
            , (de.syreren.custom.TWProofEditText) bindings[1]
            );
        // The layout root is slot 0 and must be a LayerTextBoxView, or this cast throws.
        this.boundView = (de.syreren.views.layer.views.LayerTextBoxView) bindings[0];
        // Clears the tag that mapBindings used to locate the root, so the view's tag is left free.
        this.boundView.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass sets every view property even when no model has
        // been set yet; with a null model each setter receives its default (0, false, 0f or null).
        invalidateAll();
    }

    /**
     * Assigns instead of ORing, so older bits are dropped. Nothing is lost, because every mask
     * tested in executeBindings contains 0x8000000, so all 26 reads and setters run on the next
     * pass.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8000000L;
        }
        requestRebind();
    }

    /**
     * Bits are cleared only at the start of executeBindings, so this stays true from any
     * invalidateAll, setData or property notification until the next pass begins.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.data is accepted. Any other id returns false and changes nothing, which lets the
     * caller see that the variable does not belong to this binding. A non-null value of another
     * type makes the cast throw ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((LayerTextBoxModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable LayerTextBoxModel Data) {
        // Stored before the dirty bit is set so that the pass triggered below reads the new model.
        // Null is accepted; the next pass then unregisters all 26 observables and pushes default
        // values into the view.
        this.mData = Data;
        synchronized(this) {
            // Bit 26 is part of all 26 masks in executeBindings, so replacing the model refreshes
            // every property.
            mDirtyFlags |= 0x4000000L;
        }
        // Tells anyone observing this binding that its data variable changed; the rebind request
        // below is separate and drives the view update.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    /**
     * The local field id is the slot number that executeBindings passed to updateRegistration for
     * that observable, so case 0 is the visibility holder and case 25 the font colour holder. A
     * true result means a dirty bit was set and a rebind is needed; an unknown id falls through to
     * false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataFocus((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 2 :
                return onChangeDataCloseKeyboard((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 3 :
                return onChangeDataKeyboardConfig((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerTextBoxModel.KeyboardConfig>) object, fieldId);
            case 4 :
                return onChangeDataNextListener((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<java.lang.Boolean>>) object, fieldId);
            case 5 :
                return onChangeDataDataListener((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>>) object, fieldId);
            case 6 :
                return onChangeDataHorizontalOffset((de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize>) object, fieldId);
            case 7 :
                return onChangeDataCloseKeyboardOnReturn((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 8 :
                return onChangeDataFont((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 10 :
                return onChangeDataAutocomplete((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerTextBoxModel.Autocomplete>) object, fieldId);
            case 11 :
                return onChangeDataSizeListener((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.Integer, java.lang.Integer, kotlin.Unit>>) object, fieldId);
            case 12 :
                return onChangeDataScaleToFit((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 13 :
                return onChangeDataReadOnly((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 14 :
                return onChangeDataHint((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 15 :
                return onChangeDataVerticalOffset((de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize>) object, fieldId);
            case 16 :
                return onChangeDataUseBackground((de.syreren.utils.ObservableDeltaField<java.lang.Boolean>) object, fieldId);
            case 17 :
                return onChangeDataValue((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 18 :
                return onChangeDataHintFontColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 19 :
                return onChangeDataLineBreak((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerTextBoxModel.LineBreak>) object, fieldId);
            case 20 :
                return onChangeDataGravity((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 21 :
                return onChangeDataHasClearButton((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 22 :
                return onChangeDataForceSelection((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 23 :
                return onChangeDataReturnListener((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>>) object, fieldId);
            case 24 :
                return onChangeDataFontSize((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 25 :
                return onChangeDataFontColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
        }
        return false;
    }
    /**
     * Sets bit 0x1, which gates setVisibility. Only a BR._all notification counts; any other field
     * id returns false, sets no bit and causes no rebind. The same rule holds for the 25 handlers
     * below.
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
    /**
     * Sets bit 0x2, which gates setFocus.
     */
    private boolean onChangeDataFocus(de.syreren.utils.ObservableDeltaInt DataFocus, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x4, which gates setCloseKeyboard.
     */
    private boolean onChangeDataCloseKeyboard(de.syreren.utils.ObservableDeltaInt DataCloseKeyboard, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x8, which gates setKeyboardConfiguration.
     */
    private boolean onChangeDataKeyboardConfig(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerTextBoxModel.KeyboardConfig> DataKeyboardConfig, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x10, which gates setNextListener.
     */
    private boolean onChangeDataNextListener(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<java.lang.Boolean>> DataNextListener, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x20, which gates setDataListener.
     */
    private boolean onChangeDataDataListener(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>> DataDataListener, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x40, which gates setHorizontalOffset.
     */
    private boolean onChangeDataHorizontalOffset(de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> DataHorizontalOffset, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x80, which gates setCloseKeyboardOnReturn.
     */
    private boolean onChangeDataCloseKeyboardOnReturn(de.syreren.utils.ObservableDeltaBoolean DataCloseKeyboardOnReturn, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x100, which gates setFont.
     */
    private boolean onChangeDataFont(de.syreren.utils.ObservableDeltaField<java.lang.String> DataFont, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x200, which gates setAlpha.
     */
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x400, which gates setAutoComplete.
     */
    private boolean onChangeDataAutocomplete(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerTextBoxModel.Autocomplete> DataAutocomplete, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x800, which gates setSizeListener.
     */
    private boolean onChangeDataSizeListener(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.Integer, java.lang.Integer, kotlin.Unit>> DataSizeListener, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x1000, which gates setScaleToFit.
     */
    private boolean onChangeDataScaleToFit(de.syreren.utils.ObservableDeltaBoolean DataScaleToFit, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x2000, which gates setReadOnly.
     */
    private boolean onChangeDataReadOnly(de.syreren.utils.ObservableDeltaBoolean DataReadOnly, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x4000, which gates setHint.
     */
    private boolean onChangeDataHint(de.syreren.utils.ObservableDeltaField<java.lang.String> DataHint, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x8000, which gates setVerticalOffset.
     */
    private boolean onChangeDataVerticalOffset(de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> DataVerticalOffset, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x10000, which gates setUseBackground.
     */
    private boolean onChangeDataUseBackground(de.syreren.utils.ObservableDeltaField<java.lang.Boolean> DataUseBackground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x20000, which gates setValue.
     */
    private boolean onChangeDataValue(de.syreren.utils.ObservableDeltaField<java.lang.String> DataValue, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x40000, which gates setHintTextColor.
     */
    private boolean onChangeDataHintFontColor(de.syreren.utils.ObservableDeltaInt DataHintFontColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x80000, which gates setLineBreak.
     */
    private boolean onChangeDataLineBreak(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerTextBoxModel.LineBreak> DataLineBreak, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x100000, which gates setGravity.
     */
    private boolean onChangeDataGravity(de.syreren.utils.ObservableDeltaInt DataGravity, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x200000, which gates setHasClearButton.
     */
    private boolean onChangeDataHasClearButton(de.syreren.utils.ObservableDeltaBoolean DataHasClearButton, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x400000, which gates setForceSelection.
     */
    private boolean onChangeDataForceSelection(de.syreren.utils.ObservableDeltaBoolean DataForceSelection, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x800000, which gates setReturnListener.
     */
    private boolean onChangeDataReturnListener(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> DataReturnListener, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x1000000, which gates setFontSize.
     */
    private boolean onChangeDataFontSize(de.syreren.utils.ObservableDeltaField<java.lang.String> DataFontSize, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x2000000, which gates setFontColor.
     */
    private boolean onChangeDataFontColor(de.syreren.utils.ObservableDeltaInt DataFontColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the flags and clears them in one locked step. A notification that lands while this
        // pass runs sets fresh bits and schedules another pass, so it is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each value starts at its type's default and keeps it when the model or its observable is
        // null, so those defaults are what the view receives in that case.
        int dataIsVisibleGet = 0;
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>> dataDataListener = null;
        de.syreren.utils.ObservableDeltaBoolean dataCloseKeyboardOnReturn = null;
        float dataAlphaGet = 0;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        de.syreren.views.layer.views.LayerTextBoxModel.KeyboardConfig dataKeyboardConfigGet = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> dataHorizontalOffset = null;
        boolean dataCloseKeyboardOnReturnGet = false;
        java.lang.String dataFontGet = null;
        kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit> dataDataListenerGet = null;
        de.syreren.utils.UnitSize dataHorizontalOffsetGet = null;
        kotlin.jvm.functions.Function2<java.lang.Integer, java.lang.Integer, kotlin.Unit> dataSizeListenerGet = null;
        de.syreren.utils.ObservableDeltaInt dataCloseKeyboard = null;
        java.lang.String dataValueGet = null;
        de.syreren.views.layer.views.LayerTextBoxModel.LineBreak dataLineBreakGet = null;
        int dataCloseKeyboardGet = 0;
        kotlin.jvm.functions.Function0<kotlin.Unit> dataReturnListenerGet = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> dataVerticalOffset = null;
        int dataGravityGet = 0;
        java.lang.String dataFontSizeGet = null;
        boolean dataReadOnlyGet = false;
        boolean dataForceSelectionGet = false;
        de.syreren.utils.ObservableDeltaBoolean dataHasClearButton = null;
        java.lang.String dataHintGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataFont = null;
        de.syreren.utils.ObservableDeltaBoolean dataScaleToFit = null;
        de.syreren.utils.ObservableDeltaInt dataFont_Color = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<java.lang.Boolean>> dataNextListener = null;
        boolean dataHasClearButtonGet = false;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerTextBoxModel.Autocomplete> dataAutocomplete = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.Integer, java.lang.Integer, kotlin.Unit>> dataSizeListener = null;
        de.syreren.views.layer.views.LayerTextBoxModel.Autocomplete dataAutocompleteGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataValue = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerTextBoxModel.LineBreak> dataLineBreak = null;
        // The model is read into a local once, so a setData call from elsewhere mid-pass cannot
        // mix two models within one pass.
        de.syreren.views.layer.views.LayerTextBoxModel mData = this.mData;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataFontSize = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerTextBoxModel.KeyboardConfig> dataKeyboardConfig = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Boolean> dataUseBackground = null;
        boolean dataScaleToFitGet = false;
        de.syreren.utils.ObservableDeltaBoolean dataForceSelection = null;
        int dataFontColorGet = 0;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataHint = null;
        int dataFocusGet = 0;
        de.syreren.utils.ObservableDeltaBoolean dataReadOnly = null;
        boolean dataUseBackgroundGet = false;
        int dataHintFontColor_Color = 0;
        de.syreren.utils.UnitSize dataVerticalOffsetGet = null;
        de.syreren.utils.ObservableDeltaInt dataHintFontColor = null;
        de.syreren.utils.ObservableDeltaInt dataGravity2 = null;
        de.syreren.utils.ObservableDeltaInt dataFocus = null;
        kotlin.jvm.functions.Function0<java.lang.Boolean> dataNextListenerGet = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> dataReturnListener = null;

        // 0xfffffffL covers bits 0 to 27. When none are set, all reads are skipped, and every
        // setter test below also fails, so the pass does nothing.
        if ((dirtyFlags & 0xfffffffL) != 0) {


            // Each mask is 0xc000000 plus the property's own bit, so the block runs when that
            // property notified, the model changed or a full refresh was asked. Example: only font
            // colour notified gives flags 0x2000000; 0x2000000 & 0xc000001 is 0, so this block is
            // skipped, while 0x2000000 & 0xe000000 is non-zero, so the font colour block runs.
            if ((dirtyFlags & 0xc000001L) != 0) {

                    if (mData != null) {
                        // read Data.isVisible()
                        dataIsVisible = mData.isVisible();
                    }
                    // Moves slot 0's listener onto the current holder, or drops it when the holder
                    // is null, so a replaced model's observable no longer triggers rebinds here.
                    updateRegistration(0, dataIsVisible);


                if (dataIsVisible != null) {
                    // read Data.isVisible().get()
                    dataIsVisibleGet = dataIsVisible.get();
                }
            }
            // Slot 1 and bit 0x2: focus value as an int.
            if ((dirtyFlags & 0xc000002L) != 0) {

                    if (mData != null) {
                        // read Data.getFocus()
                        dataFocus = mData.getFocus();
                    }
                    updateRegistration(1, dataFocus);


                if (dataFocus != null) {
                    // read Data.getFocus().get()
                    dataFocusGet = dataFocus.get();
                }
            }
            // Slot 2 and bit 0x4: close-keyboard value as an int.
            if ((dirtyFlags & 0xc000004L) != 0) {

                    if (mData != null) {
                        // read Data.getCloseKeyboard()
                        dataCloseKeyboard = mData.getCloseKeyboard();
                    }
                    updateRegistration(2, dataCloseKeyboard);


                if (dataCloseKeyboard != null) {
                    // read Data.getCloseKeyboard().get()
                    dataCloseKeyboardGet = dataCloseKeyboard.get();
                }
            }
            // Slot 3 and bit 0x8: keyboard configuration object, null by default.
            if ((dirtyFlags & 0xc000008L) != 0) {

                    if (mData != null) {
                        // read Data.getKeyboardConfig()
                        dataKeyboardConfig = mData.getKeyboardConfig();
                    }
                    updateRegistration(3, dataKeyboardConfig);


                if (dataKeyboardConfig != null) {
                    // read Data.getKeyboardConfig().get()
                    dataKeyboardConfigGet = dataKeyboardConfig.get();
                }
            }
            // Slot 4 and bit 0x10: a no-argument function returning Boolean, null by default.
            if ((dirtyFlags & 0xc000010L) != 0) {

                    if (mData != null) {
                        // read Data.getNextListener()
                        dataNextListener = mData.getNextListener();
                    }
                    updateRegistration(4, dataNextListener);


                if (dataNextListener != null) {
                    // read Data.getNextListener().get()
                    dataNextListenerGet = dataNextListener.get();
                }
            }
            // Slot 5 and bit 0x20: a function taking a String.
            if ((dirtyFlags & 0xc000020L) != 0) {

                    if (mData != null) {
                        // read Data.getDataListener()
                        dataDataListener = mData.getDataListener();
                    }
                    updateRegistration(5, dataDataListener);


                if (dataDataListener != null) {
                    // read Data.getDataListener().get()
                    dataDataListenerGet = dataDataListener.get();
                }
            }
            // Slot 6 and bit 0x40: horizontal offset as a UnitSize, null by default.
            if ((dirtyFlags & 0xc000040L) != 0) {

                    if (mData != null) {
                        // read Data.getHorizontalOffset()
                        dataHorizontalOffset = mData.getHorizontalOffset();
                    }
                    updateRegistration(6, dataHorizontalOffset);


                if (dataHorizontalOffset != null) {
                    // read Data.getHorizontalOffset().get()
                    dataHorizontalOffsetGet = dataHorizontalOffset.get();
                }
            }
            if ((dirtyFlags & 0xc000080L) != 0) {

                    if (mData != null) {
                        // read Data.getCloseKeyboardOnReturn()
                        dataCloseKeyboardOnReturn = mData.getCloseKeyboardOnReturn();
                    }
                    updateRegistration(7, dataCloseKeyboardOnReturn);


                if (dataCloseKeyboardOnReturn != null) {
                    // read Data.getCloseKeyboardOnReturn().get()
                    dataCloseKeyboardOnReturnGet = dataCloseKeyboardOnReturn.get();
                }
            }
            // Slot 8 and bit 0x100: font as a String.
            if ((dirtyFlags & 0xc000100L) != 0) {

                    if (mData != null) {
                        // read Data.getFont()
                        dataFont = mData.getFont();
                    }
                    updateRegistration(8, dataFont);


                if (dataFont != null) {
                    // read Data.getFont().get()
                    dataFontGet = dataFont.get();
                }
            }
            // Slot 9 and bit 0x200: alpha as a float, 0 when absent.
            if ((dirtyFlags & 0xc000200L) != 0) {

                    if (mData != null) {
                        // read Data.getAlpha()
                        dataAlpha = mData.getAlpha();
                    }
                    updateRegistration(9, dataAlpha);


                if (dataAlpha != null) {
                    // read Data.getAlpha().get()
                    dataAlphaGet = dataAlpha.get();
                }
            }
            if ((dirtyFlags & 0xc000400L) != 0) {

                    if (mData != null) {
                        // read Data.getAutocomplete()
                        dataAutocomplete = mData.getAutocomplete();
                    }
                    updateRegistration(10, dataAutocomplete);


                if (dataAutocomplete != null) {
                    // read Data.getAutocomplete().get()
                    dataAutocompleteGet = dataAutocomplete.get();
                }
            }
            // Slot 11 and bit 0x800: a function taking two Integers.
            if ((dirtyFlags & 0xc000800L) != 0) {

                    if (mData != null) {
                        // read Data.getSizeListener()
                        dataSizeListener = mData.getSizeListener();
                    }
                    updateRegistration(11, dataSizeListener);


                if (dataSizeListener != null) {
                    // read Data.getSizeListener().get()
                    dataSizeListenerGet = dataSizeListener.get();
                }
            }
            if ((dirtyFlags & 0xc001000L) != 0) {

                    if (mData != null) {
                        // read Data.getScaleToFit()
                        dataScaleToFit = mData.getScaleToFit();
                    }
                    updateRegistration(12, dataScaleToFit);


                if (dataScaleToFit != null) {
                    // read Data.getScaleToFit().get()
                    dataScaleToFitGet = dataScaleToFit.get();
                }
            }
            if ((dirtyFlags & 0xc002000L) != 0) {

                    if (mData != null) {
                        // read Data.getReadOnly()
                        dataReadOnly = mData.getReadOnly();
                    }
                    updateRegistration(13, dataReadOnly);


                if (dataReadOnly != null) {
                    // read Data.getReadOnly().get()
                    dataReadOnlyGet = dataReadOnly.get();
                }
            }
            if ((dirtyFlags & 0xc004000L) != 0) {

                    if (mData != null) {
                        // read Data.getHint()
                        dataHint = mData.getHint();
                    }
                    updateRegistration(14, dataHint);


                if (dataHint != null) {
                    // read Data.getHint().get()
                    dataHintGet = dataHint.get();
                }
            }
            // Slot 15 and bit 0x8000: vertical offset as a UnitSize.
            if ((dirtyFlags & 0xc008000L) != 0) {

                    if (mData != null) {
                        // read Data.getVerticalOffset()
                        dataVerticalOffset = mData.getVerticalOffset();
                    }
                    updateRegistration(15, dataVerticalOffset);


                if (dataVerticalOffset != null) {
                    // read Data.getVerticalOffset().get()
                    dataVerticalOffsetGet = dataVerticalOffset.get();
                }
            }
            // Slot 16 and bit 0x10000; this holder yields a boxed Boolean rather than a primitive.
            if ((dirtyFlags & 0xc010000L) != 0) {

                    if (mData != null) {
                        // read Data.getUseBackground()
                        dataUseBackground = mData.getUseBackground();
                    }
                    updateRegistration(16, dataUseBackground);


                if (dataUseBackground != null) {
                    // read Data.getUseBackground().get()
                    dataUseBackgroundGet = ViewDataBinding.safeUnbox(dataUseBackground.get());
                }
            }
            // Slot 17 and bit 0x20000: the text value as a String, null by default.
            if ((dirtyFlags & 0xc020000L) != 0) {

                    if (mData != null) {
                        // read Data.getValue()
                        dataValue = mData.getValue();
                    }
                    updateRegistration(17, dataValue);


                if (dataValue != null) {
                    // read Data.getValue().get()
                    dataValueGet = dataValue.get();
                }
            }
            // Slot 18 and bit 0x40000: hint colour as an int, 0 when absent.
            if ((dirtyFlags & 0xc040000L) != 0) {

                    if (mData != null) {
                        // read Data.getHintFontColor()
                        dataHintFontColor = mData.getHintFontColor();
                    }
                    updateRegistration(18, dataHintFontColor);


                if (dataHintFontColor != null) {
                    // read Data.getHintFontColor().get()
                    dataHintFontColor_Color = dataHintFontColor.get();
                }
            }
            if ((dirtyFlags & 0xc080000L) != 0) {

                    if (mData != null) {
                        // read Data.getLineBreak()
                        dataLineBreak = mData.getLineBreak();
                    }
                    updateRegistration(19, dataLineBreak);


                if (dataLineBreak != null) {
                    // read Data.getLineBreak().get()
                    dataLineBreakGet = dataLineBreak.get();
                }
            }
            // Slot 20 and bit 0x100000; the local is named dataGravity2 but holds the gravity
            // observable.
            if ((dirtyFlags & 0xc100000L) != 0) {

                    if (mData != null) {
                        // read Data.getGravity()
                        dataGravity2 = mData.getGravity();
                    }
                    updateRegistration(20, dataGravity2);


                if (dataGravity2 != null) {
                    // read Data.getGravity().get()
                    dataGravityGet = dataGravity2.get();
                }
            }
            if ((dirtyFlags & 0xc200000L) != 0) {

                    if (mData != null) {
                        // read Data.getHasClearButton()
                        dataHasClearButton = mData.getHasClearButton();
                    }
                    updateRegistration(21, dataHasClearButton);


                if (dataHasClearButton != null) {
                    // read Data.getHasClearButton().get()
                    dataHasClearButtonGet = dataHasClearButton.get();
                }
            }
            if ((dirtyFlags & 0xc400000L) != 0) {

                    if (mData != null) {
                        // read Data.getForceSelection()
                        dataForceSelection = mData.getForceSelection();
                    }
                    updateRegistration(22, dataForceSelection);


                if (dataForceSelection != null) {
                    // read Data.getForceSelection().get()
                    dataForceSelectionGet = dataForceSelection.get();
                }
            }
            // Slot 23 and bit 0x800000: a no-argument function returning Unit.
            if ((dirtyFlags & 0xc800000L) != 0) {

                    if (mData != null) {
                        // read Data.getReturnListener()
                        dataReturnListener = mData.getReturnListener();
                    }
                    updateRegistration(23, dataReturnListener);


                if (dataReturnListener != null) {
                    // read Data.getReturnListener().get()
                    dataReturnListenerGet = dataReturnListener.get();
                }
            }
            // 0xd000000 is 0xc000000 plus bit 24 (0x1000000), the font size slot.
            if ((dirtyFlags & 0xd000000L) != 0) {

                    if (mData != null) {
                        // read Data.getFontSize()
                        dataFontSize = mData.getFontSize();
                    }
                    updateRegistration(24, dataFontSize);


                if (dataFontSize != null) {
                    // read Data.getFontSize().get()
                    dataFontSizeGet = dataFontSize.get();
                }
            }
            // 0xe000000 is 0xc000000 plus bit 25 (0x2000000), the font colour slot.
            if ((dirtyFlags & 0xe000000L) != 0) {

                    if (mData != null) {
                        // read Data.getFontColor()
                        dataFont_Color = mData.getFontColor();
                    }
                    updateRegistration(25, dataFont_Color);


                if (dataFont_Color != null) {
                    // read Data.getFontColor().get()
                    dataFontColorGet = dataFont_Color.get();
                }
            }
        }
        // The setters reuse exactly the masks of the reads above. A setter runs only when its
        // value was just read; otherwise its local still holds a default that would wrongly
        // overwrite the view. Any mask change must be made in both places.
        if ((dirtyFlags & 0xc000020L) != 0) {
            this.boundView.setDataListener(dataDataListenerGet);
        }
        if ((dirtyFlags & 0xc000800L) != 0) {
            // Runs in the same pass as the other setters, in this fixed order; the view receives
            // its listeners before the text value.
            this.boundView.setSizeListener(dataSizeListenerGet);
        }
        if ((dirtyFlags & 0xc800000L) != 0) {
            this.boundView.setReturnListener(dataReturnListenerGet);
        }
        if ((dirtyFlags & 0xc020000L) != 0) {
            // A null model or holder passes null as the text value.
            this.boundView.setValue(dataValueGet);
        }
        if ((dirtyFlags & 0xc002000L) != 0) {
            this.boundView.setReadOnly(dataReadOnlyGet);
        }
        if ((dirtyFlags & 0xc200000L) != 0) {
            this.boundView.setHasClearButton(dataHasClearButtonGet);
        }
        if ((dirtyFlags & 0xc001000L) != 0) {
            this.boundView.setScaleToFit(dataScaleToFitGet);
        }
        if ((dirtyFlags & 0xc000100L) != 0) {
            this.boundView.setFont(dataFontGet);
        }
        if ((dirtyFlags & 0xd000000L) != 0) {
            // Font size reaches the view as a String, not a number.
            this.boundView.setFontSize(dataFontSizeGet);
        }
        if ((dirtyFlags & 0xc080000L) != 0) {
            this.boundView.setLineBreak(dataLineBreakGet);
        }
        if ((dirtyFlags & 0xe000000L) != 0) {
            // Font colour is passed as the raw int from its holder, 0 when absent.
            this.boundView.setFontColor(dataFontColorGet);
        }
        if ((dirtyFlags & 0xc100000L) != 0) {
            this.boundView.setGravity(dataGravityGet);
        }
        if ((dirtyFlags & 0xc000008L) != 0) {
            this.boundView.setKeyboardConfiguration(dataKeyboardConfigGet);
        }
        if ((dirtyFlags & 0xc000080L) != 0) {
            this.boundView.setCloseKeyboardOnReturn(dataCloseKeyboardOnReturnGet);
        }
        if ((dirtyFlags & 0xc004000L) != 0) {
            this.boundView.setHint(dataHintGet);
        }
        if ((dirtyFlags & 0xc040000L) != 0) {
            // Hint colour is passed as the raw int, 0 when absent.
            this.boundView.setHintTextColor(dataHintFontColor_Color);
        }
        if ((dirtyFlags & 0xc010000L) != 0) {
            // False when the holder is missing or holds null, because of safeUnbox above.
            this.boundView.setUseBackground(dataUseBackgroundGet);
        }
        if ((dirtyFlags & 0xc000400L) != 0) {
            this.boundView.setAutoComplete(dataAutocompleteGet);
        }
        if ((dirtyFlags & 0xc400000L) != 0) {
            this.boundView.setForceSelection(dataForceSelectionGet);
        }
        if ((dirtyFlags & 0xc000040L) != 0) {
            this.boundView.setHorizontalOffset(dataHorizontalOffsetGet);
        }
        if ((dirtyFlags & 0xc008000L) != 0) {
            this.boundView.setVerticalOffset(dataVerticalOffsetGet);
        }
        if ((dirtyFlags & 0xc000002L) != 0) {
            // Focus is pushed after both offsets and before the next-listener and close-keyboard
            // setters.
            this.boundView.setFocus(dataFocusGet);
        }
        if ((dirtyFlags & 0xc000010L) != 0) {
            this.boundView.setNextListener(dataNextListenerGet);
        }
        if ((dirtyFlags & 0xc000004L) != 0) {
            this.boundView.setCloseKeyboard(dataCloseKeyboardGet);
        }
        if ((dirtyFlags & 0xc000001L) != 0) {
            // The int from the isVisible holder goes straight to setVisibility, so a missing model
            // gives 0.
            this.boundView.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0xc000200L) != 0) {
            // Below API level 11 the alpha value is still read and its observable still
            // registered, but it is never applied to the view.
            if (getBuildSdkInt() >= 11) {
                this.boundView.setAlpha(dataAlphaGet);
            }
        }
    }
}
