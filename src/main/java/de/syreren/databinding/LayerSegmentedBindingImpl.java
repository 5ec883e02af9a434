/*
 * Keeps a LayerSegmentedView in step with a LayerSegmentedViewModel. Nine observable fields
 * (visibility, the values list, button config, scale type, font size, font colour states, font,
 * value and alpha) use local field ids 0–8 and the dirty bit of the same index. Bit 9 marks a new
 * model and bit 10 a full invalidation. Setters and change handlers only raise bits and request a
 * rebind. executeBindings then clears the bits, re-reads and re-registers the dirty fields and
 * calls the matching view setters.
 */
package de.syreren.databinding;

import android.content.res.ColorStateList;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.enums.ScaleType;
import de.syreren.layers.Value;
import de.syreren.utils.ObservableDeltaField;
import de.syreren.utils.ObservableDeltaFloat;
import de.syreren.utils.ObservableDeltaInt;
import de.syreren.views.layer.views.LayerSegmentedViewModel;

import java.util.List;

public class LayerSegmentedBindingImpl extends LayerSegmentedBinding  {

    /**
     * With both tables null, mapBindings finds only the root view.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * The root of the layout and the single target of every setter in executeBindings.
     */
    @NonNull
    private final de.syreren.views.layer.views.LayerSegmentedView mboundView0;

    public LayerSegmentedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One binding slot is mapped, and it holds the root view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private LayerSegmentedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 9 observables can be watched, one per local field id 0–8 used in onFieldChange and
        // updateRegistration.
        super(bindingComponent, root, 9
            );
        this.mboundView0 = (de.syreren.views.layer.views.LayerSegmentedView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the invalidation bit over the all-ones initial value and schedules the first pass,
        // so each field is read once at start.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 10 (0x400) is part of every field mask, e.g. 0x400 & 0x601 = 0x400, so every
                // field is re-read.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True as long as any dirty bit is set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.data is handled; other ids return false, and a value that is not a
        // LayerSegmentedViewModel throws ClassCastException at the cast.
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerSegmentedViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable de.syreren.views.layer.views.LayerSegmentedViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 9 (0x200) is in every field mask, so swapping the model, even to null, re-reads
            // all nine observables and moves their listeners to the new ones.
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each slot's cast matches the observable type registered for that slot in
        // executeBindings; the generic casts are unchecked, and an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataValues((de.syreren.utils.ObservableDeltaField<List<Value>>) object, fieldId);
            case 2 :
                return onChangeDataButtonConfig((de.syreren.utils.ObservableDeltaField<LayerSegmentedViewModel.ButtonConfig>) object, fieldId);
            case 3 :
                return onChangeDataScaleType((de.syreren.utils.ObservableDeltaField<ScaleType>) object, fieldId);
            case 4 :
                return onChangeDataFontSize((de.syreren.utils.ObservableDeltaField<String>) object, fieldId);
            case 5 :
                return onChangeDataFontColorStates((de.syreren.utils.ObservableDeltaField<ColorStateList>) object, fieldId);
            case 6 :
                return onChangeDataFont((de.syreren.utils.ObservableDeltaField<String>) object, fieldId);
            case 7 :
                return onChangeDataValue((de.syreren.utils.ObservableDeltaField<String>) object, fieldId);
            case 8 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
        }
        return false;
    }
    /**
     * A bit is set and true returned only for a whole-object change (BR._all); other property ids
     * are ignored, and each handler below does the same with its own bit.
     */
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataValues(de.syreren.utils.ObservableDeltaField<List<Value>> DataValues, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataButtonConfig(de.syreren.utils.ObservableDeltaField<LayerSegmentedViewModel.ButtonConfig> DataButtonConfig, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataScaleType(de.syreren.utils.ObservableDeltaField<ScaleType> DataScaleType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataFontSize(de.syreren.utils.ObservableDeltaField<String> DataFontSize, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataFontColorStates(de.syreren.utils.ObservableDeltaField<ColorStateList> DataFontColorStates, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataFont(de.syreren.utils.ObservableDeltaField<String> DataFont, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x40L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataValue(de.syreren.utils.ObservableDeltaField<String> DataValue, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x80L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x100L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the bits under the lock means a change arriving during this pass
        // raises a new bit and triggers a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        final de.syreren.views.layer.views.LayerSegmentedViewModel Data = mData;
        int dataIsVisibleGet = 0;
        // Object-typed fields default to null and the others to 0, and these defaults reach the
        // view when the model or a field is missing.
        List<Value> dataValuesGet = null;
        LayerSegmentedViewModel.ButtonConfig dataButtonConfigGet = null;
        ScaleType dataScaleTypeGet = null;
        String dataFontSizeGet = null;
        ColorStateList dataFontColorStatesGet = null;
        String dataFontGet = null;
        String dataValueGet = null;
        float dataAlphaGet = 0f;

        // 0x7ff spans bits 0–10, so this block runs when any bit is dirty.
        if ((dirtyFlags & 0x7ffL) != 0) {

            // 0x601 is bit 0 plus bits 9 and 10; for example, a change of only the values list
            // gives dirtyFlags 0x2, which matches 0x602 but not 0x601, so isVisible is neither
            // re-read nor re-applied.
            if ((dirtyFlags & 0x601L) != 0) {
                ObservableDeltaInt dataIsVisible = null;
                if (Data != null) {
                    // read data.isVisible
                    dataIsVisible = Data.isVisible();
                }
                // Registers the current observable under slot 0 so its changes reach onFieldChange
                // case 0; with no model null is passed and the earlier listener is dropped.
                updateRegistration(0, dataIsVisible);
                if (dataIsVisible != null) {
                    dataIsVisibleGet = dataIsVisible.get();
                }
            }
            if ((dirtyFlags & 0x602L) != 0) {
                ObservableDeltaField<List<Value>> dataValues = null;
                if (Data != null) {
                    // read data.values
                    dataValues = Data.getValues();
                }
                // The list is read as the observable holds it and passed on unchanged to
                // setValues.
                updateRegistration(1, dataValues);
                if (dataValues != null) {
                    dataValuesGet = dataValues.get();
                }
            }
            if ((dirtyFlags & 0x604L) != 0) {
                ObservableDeltaField<LayerSegmentedViewModel.ButtonConfig> dataButtonConfig = null;
                if (Data != null) {
                    // read data.buttonConfig
                    dataButtonConfig = Data.getButtonConfig();
                }
                updateRegistration(2, dataButtonConfig);
                if (dataButtonConfig != null) {
                    dataButtonConfigGet = dataButtonConfig.get();
                }
            }
            if ((dirtyFlags & 0x608L) != 0) {
                ObservableDeltaField<ScaleType> dataScaleType = null;
                if (Data != null) {
                    // read data.scaleType
                    dataScaleType = Data.getScaleType();
                }
                updateRegistration(3, dataScaleType);
                if (dataScaleType != null) {
                    dataScaleTypeGet = dataScaleType.get();
                }
            }
            if ((dirtyFlags & 0x610L) != 0) {
                ObservableDeltaField<String> dataFontSize = null;
                if (Data != null) {
                    // read data.fontSize
                    dataFontSize = Data.getFontSize();
                }
                updateRegistration(4, dataFontSize);
                if (dataFontSize != null) {
                    dataFontSizeGet = dataFontSize.get();
                }
            }
            if ((dirtyFlags & 0x620L) != 0) {
                ObservableDeltaField<ColorStateList> dataFontColorStates = null;
                if (Data != null) {
                    // read data.fontColorStates
                    dataFontColorStates = Data.getFontColorStates();
                }
                updateRegistration(5, dataFontColorStates);
                if (dataFontColorStates != null) {
                    dataFontColorStatesGet = dataFontColorStates.get();
                }
            }
            if ((dirtyFlags & 0x640L) != 0) {
                ObservableDeltaField<String> dataFont = null;
                if (Data != null) {
                    // read data.font
                    dataFont = Data.getFont();
                }
                updateRegistration(6, dataFont);
                if (dataFont != null) {
                    dataFontGet = dataFont.get();
                }
            }
            if ((dirtyFlags & 0x680L) != 0) {
                ObservableDeltaField<String> dataValue = null;
                if (Data != null) {
                    // read data.value
                    dataValue = Data.getValue();
                }
                updateRegistration(7, dataValue);
                if (dataValue != null) {
                    dataValueGet = dataValue.get();
                }
            }
            if ((dirtyFlags & 0x700L) != 0) {
                ObservableDeltaFloat dataAlpha = null;
                if (Data != null) {
                    // read data.alpha
                    dataAlpha = Data.getAlpha();
                }
                updateRegistration(8, dataAlpha);
                if (dataAlpha != null) {
                    dataAlphaGet = dataAlpha.get();
                }
            }
        }
        // Setters run in this order within one pass: font colour states, font, font size, scale
        // type, value, button config, values list, visibility, alpha; each uses the same mask as
        // its read step.
        if ((dirtyFlags & 0x620L) != 0) {
                    this.mboundView0.setFontColorStates(dataFontColorStatesGet);
        }
        if ((dirtyFlags & 0x640L) != 0) {
                    this.mboundView0.setFont(dataFontGet);
        }
        if ((dirtyFlags & 0x610L) != 0) {
                    this.mboundView0.setFontSize(dataFontSizeGet);
        }
        if ((dirtyFlags & 0x608L) != 0) {
                    this.mboundView0.setScaleType(dataScaleTypeGet);
        }
        if ((dirtyFlags & 0x680L) != 0) {
                    // value is applied before the values list in the same pass.
                    this.mboundView0.setValue(dataValueGet);
        }
        if ((dirtyFlags & 0x604L) != 0) {
                    this.mboundView0.setButtonConfig(dataButtonConfigGet);
        }
        // With no model, setValues receives null.
        if ((dirtyFlags & 0x602L) != 0) {
                    this.mboundView0.setValues(dataValuesGet);
        }
        if ((dirtyFlags & 0x601L) != 0) {
                    // With no model the int is 0, which is View.VISIBLE.
                    this.mboundView0.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0x700L) != 0) {
                // setAlpha runs only on API 11 and above; with no model alpha is 0f.
                if(getBuildSdkInt() >= 11) {
                    this.mboundView0.setAlpha(dataAlphaGet);
                }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.values
        flag 2 (0x4L): data.buttonConfig
        flag 3 (0x8L): data.scaleType
        flag 4 (0x10L): data.fontSize
        flag 5 (0x20L): data.fontColorStates
        flag 6 (0x40L): data.font
        flag 7 (0x80L): data.value
        flag 8 (0x100L): data.alpha
        flag 9 (0x200L): data
        flag 10 (0x400L): null
    flag mapping end*/
}
