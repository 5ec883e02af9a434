/*
 * Keeps a LayerProgressBarView in step with a LayerProgressBarViewModel. Seven observable fields
 * of the model (visibility, background colour, max, min, progress, foreground colour, alpha) each
 * get a local field id 0–6 and the dirty bit of the same index. Bit 7 marks a new model and bit 8
 * a full invalidation. setData, invalidateAll and the onChange handlers only set bits and ask for
 * a rebind. executeBindings later snapshots and clears the bits, re-reads just the dirty fields,
 * re-registers listeners on them and pushes the values to the view, with mDirtyFlags as the state
 * shared under the instance lock.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.utils.ObservableDeltaDouble;
import de.syreren.utils.ObservableDeltaFloat;
import de.syreren.utils.ObservableDeltaInt;

public class LayerProgressBarBindingImpl extends LayerProgressBarBinding  {

    /**
     * Both tables are null, so mapBindings has no included layouts or extra id-bearing views to
     * find and only locates the root.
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
     * The layout's root view, taken from bindings[0]; it is the only view this binding writes to.
     */
    @NonNull
    private final de.syreren.views.layer.views.LayerProgressBarView mboundView0;

    public LayerProgressBarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings is asked for one slot, which receives the root view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private LayerProgressBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of observables this binding can watch, matching the local field ids 0–6
        // used by onFieldChange and updateRegistration.
        super(bindingComponent, root, 7
            );
        this.mboundView0 = (de.syreren.views.layer.views.LayerProgressBarView) bindings[0];
        // The root's tag is reset to null once it has been located, and setRootTag then records
        // this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial value of mDirtyFlags with the single invalidation bit and
        // schedules the first bind, so every field is read once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 8 alone is enough, because every mask in executeBindings contains 0x100,
                // e.g. 0x100 & 0x181 = 0x100, so all seven fields are re-read.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one set after the last executeBindings
            // snapshot.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.data is accepted; any other id returns false and changes nothing, and a value of
        // the wrong type fails the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerProgressBarViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable de.syreren.views.layer.views.LayerProgressBarViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 7 is part of every field mask, so a new model, or null, forces all seven
            // observables to be re-read and re-registered.
            mDirtyFlags |= 0x80L;
        }
        // Listeners of this binding hear about the new data property before the rebind is
        // scheduled.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings, so each case
        // casts to the type registered in that slot; an unknown id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataBackgroundColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 2 :
                return onChangeDataMax((de.syreren.utils.ObservableDeltaDouble) object, fieldId);
            case 3 :
                return onChangeDataMin((de.syreren.utils.ObservableDeltaDouble) object, fieldId);
            case 4 :
                return onChangeDataProgress((de.syreren.utils.ObservableDeltaDouble) object, fieldId);
            case 5 :
                return onChangeDataForegroundColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 6 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object change (BR._all) sets this field's bit and returns true to ask for a
     * rebind; notifications for any other property id are ignored, and the handlers below follow
     * the same pattern with their own bit.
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
    private boolean onChangeDataBackgroundColor(de.syreren.utils.ObservableDeltaInt DataBackgroundColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataMax(de.syreren.utils.ObservableDeltaDouble DataMax, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataMin(de.syreren.utils.ObservableDeltaDouble DataMin, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataProgress(de.syreren.utils.ObservableDeltaDouble DataProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataForegroundColor(de.syreren.utils.ObservableDeltaInt DataForegroundColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x40L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock, so a change reported while this pass
        // runs sets a fresh bit and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        final de.syreren.views.layer.views.LayerProgressBarViewModel Data = mData;
        // Defaults used when the model or a field is null: 0 for the ints, 0.0 for the doubles and
        // 0f for alpha.
        int dataIsVisibleGet = 0;
        int dataBackgroundColorGet = 0;
        double dataMaxGet = 0.0;
        double dataMinGet = 0.0;
        double dataProgressGet = 0.0;
        int dataForegroundColorGet = 0;
        float dataAlphaGet = 0f;

        // 0x1ff covers bits 0–8, so this block runs when any bit at all is dirty.
        if ((dirtyFlags & 0x1ffL) != 0) {

            // 0x181 is bit 0 plus bits 7 and 8; for example, dirtyFlags of 0x1 passes here but
            // gives 0 against 0x182, so only isVisible is re-read.
            if ((dirtyFlags & 0x181L) != 0) {
                ObservableDeltaInt dataIsVisible = null;
                if (Data != null) {
                    // read data.isVisible
                    dataIsVisible = Data.isVisible();
                }
                // Listens to the current observable under slot 0 so its later changes reach
                // onFieldChange case 0; passing null, as happens with no model, drops the earlier
                // listener.
                updateRegistration(0, dataIsVisible);
                if (dataIsVisible != null) {
                    dataIsVisibleGet = dataIsVisible.get();
                }
            }
            if ((dirtyFlags & 0x182L) != 0) {
                ObservableDeltaInt dataBackgroundColor = null;
                if (Data != null) {
                    // read data.backgroundColor
                    dataBackgroundColor = Data.getBackgroundColor();
                }
                updateRegistration(1, dataBackgroundColor);
                if (dataBackgroundColor != null) {
                    dataBackgroundColorGet = dataBackgroundColor.get();
                }
            }
            if ((dirtyFlags & 0x184L) != 0) {
                ObservableDeltaDouble dataMax = null;
                if (Data != null) {
                    // read data.max
                    dataMax = Data.getMax();
                }
                updateRegistration(2, dataMax);
                if (dataMax != null) {
                    dataMaxGet = dataMax.get();
                }
            }
            if ((dirtyFlags & 0x188L) != 0) {
                ObservableDeltaDouble dataMin = null;
                if (Data != null) {
                    // read data.min
                    dataMin = Data.getMin();
                }
                updateRegistration(3, dataMin);
                if (dataMin != null) {
                    dataMinGet = dataMin.get();
                }
            }
            if ((dirtyFlags & 0x190L) != 0) {
                ObservableDeltaDouble dataProgress = null;
                if (Data != null) {
                    // read data.progress
                    dataProgress = Data.getProgress();
                }
                updateRegistration(4, dataProgress);
                if (dataProgress != null) {
                    dataProgressGet = dataProgress.get();
                }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                ObservableDeltaInt dataForegroundColor = null;
                if (Data != null) {
                    // read data.foregroundColor
                    dataForegroundColor = Data.getForegroundColor();
                }
                updateRegistration(5, dataForegroundColor);
                if (dataForegroundColor != null) {
                    dataForegroundColorGet = dataForegroundColor.get();
                }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {
                ObservableDeltaFloat dataAlpha = null;
                if (Data != null) {
                    // read data.alpha
                    dataAlpha = Data.getAlpha();
                }
                updateRegistration(6, dataAlpha);
                if (dataAlpha != null) {
                    dataAlphaGet = dataAlpha.get();
                }
            }
        }
        // The apply phase uses the same masks as the read phase, so a setter runs only for a value
        // that was just read in this pass.
        if ((dirtyFlags & 0x1a0L) != 0) {
                    this.mboundView0.setForegroundColor(dataForegroundColorGet);
        }
        if ((dirtyFlags & 0x182L) != 0) {
                    this.mboundView0.setProgressBackgroundColor(dataBackgroundColorGet);
        }
        // Within one pass the view receives min, then max, then the progress value.
        if ((dirtyFlags & 0x188L) != 0) {
                    this.mboundView0.setProgressMin(dataMinGet);
        }
        if ((dirtyFlags & 0x184L) != 0) {
                    this.mboundView0.setProgressMax(dataMaxGet);
        }
        if ((dirtyFlags & 0x190L) != 0) {
                    this.mboundView0.setProgressValue(dataProgressGet);
        }
        if ((dirtyFlags & 0x181L) != 0) {
                    // The int goes straight to setVisibility; with no model it stays 0, which is
                    // View.VISIBLE.
                    this.mboundView0.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
                // setAlpha is called only on API 11 and above; with no model the value is 0f,
                // fully transparent.
                if(getBuildSdkInt() >= 11) {
                    this.mboundView0.setAlpha(dataAlphaGet);
                }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.backgroundColor
        flag 2 (0x4L): data.max
        flag 3 (0x8L): data.min
        flag 4 (0x10L): data.progress
        flag 5 (0x20L): data.foregroundColor
        flag 6 (0x40L): data.alpha
        flag 7 (0x80L): data
        flag 8 (0x100L): null
    flag mapping end*/
}
