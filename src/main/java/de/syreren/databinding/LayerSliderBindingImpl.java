/*
 * Binds a LayerSliderViewModel to a LayerSliderView root and its two Material sliders, copying
 * each observable value of the model into the views. Setting the model, or a change to any of its
 * eight observed fields, sets one bit in mDirtyFlags and asks for a rebind. executeBindings later
 * takes and clears those bits under the object lock, re-reads only the fields whose bits are set,
 * re-registers listeners on them, and calls the matching view setters. Bits 0 to 7 stand for the
 * eight fields, bit 8 for the model itself and bit 9 for a full invalidation, so a new model or
 * invalidateAll refreshes every view property.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.syreren.BR;

public class LayerSliderBindingImpl extends LayerSliderBinding {

    /**
     * With no included layouts, mapBindings has no nested bindings to set up.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * With no ID table, the three views in the bindings array come only from the views the layout
     * marks for binding, not from view IDs.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final de.syreren.views.layer.views.LayerSliderView mboundView0;

    public LayerSliderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The bindings array has three slots: index 0 is the LayerSliderView root, 1 the Slider
        // and 2 the RangeSlider, and the private constructor casts them in that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private LayerSliderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the number of observable slots, matching cases 0 to 7 in onFieldChange and the slot
        // numbers passed to updateRegistration.
        super(bindingComponent, root, 8
            , (com.google.android.material.slider.Slider) bindings[1]
            , (com.google.android.material.slider.RangeSlider) bindings[2]
            );
        this.mboundView0 = (de.syreren.views.layer.views.LayerSliderView) bindings[0];
        // Clears the tags on the three views once they are held in fields.
        this.mboundView0.setTag(null);
        this.slider.setTag(null);
        this.sliderRange.setTag(null);
        // Stores this binding on the root view so a later bind on the same view can find it.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pushes every value, using defaults
        // of 0, null and 0f while no model is set.
        invalidateAll();
    }

    /**
     * Assigns 0x200 (bit 9) instead of OR-ing it in. Every field mask in executeBindings includes
     * 0x200, so this one bit triggers all eight reads and setters.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    /**
     * Any set bit, including one left by a change that arrived during a pass, counts as pending.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.data is accepted; any other id returns false and changes nothing. A variable of the
     * wrong type fails at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerSliderViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the model, sets bit 8 (0x100), notifies observers of BR.data and schedules a rebind.
     * A null model is allowed: the next pass unregisters every field and pushes the defaults 0,
     * null and 0f.
     */
    @Override
    public void setData(@Nullable de.syreren.views.layer.views.LayerSliderViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateRegistration in executeBindings. An id outside 0 to
     * 7 is ignored and returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataFilledColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeDataUnfilledColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeDataConfig((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerSliderViewModel.SliderConfig>) object, fieldId);
            case 4 :
                return onChangeDataDataCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.Integer,java.lang.Integer,kotlin.Unit>>) object, fieldId);
            case 5 :
                return onChangeDataSliderRangeVisibility((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 6 :
                return onChangeDataSliderVisibility((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 7 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler sets its bit only for BR._all, meaning the whole observable changed.
     * Notifications for any other property id return false and leave mDirtyFlags unchanged. Here
     * slot 0 sets bit 0x1.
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
    private boolean onChangeDataFilledColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataFilledColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataUnfilledColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataUnfilledColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataConfig(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerSliderViewModel.SliderConfig> DataConfig, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 holds the callback field, so a new callback value sets bit 0x10 and only
     * setDataCallback is re-run.
     */
    private boolean onChangeDataDataCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.Integer,java.lang.Integer,kotlin.Unit>> DataDataCallback, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataSliderRangeVisibility(de.syreren.utils.ObservableDeltaInt DataSliderRangeVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataSliderVisibility(de.syreren.utils.ObservableDeltaInt DataSliderVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 7 sets bit 0x80, the highest field bit. Bits 0x100 and 0x200 are left for setData and
     * invalidateAll.
     */
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and clears the flags in one locked step. A change that arrives during the pass sets a
     * fresh bit for the next pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These locals keep their defaults when the model or a field is null, and those defaults
        // are what the setters below apply.
        kotlin.jvm.functions.Function2<java.lang.Integer,java.lang.Integer,kotlin.Unit> dataDataCallbackGet = null;
        int dataSliderRangeVisibilityGet = 0;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataFilledColor = null;
        int dataIsVisibleGet = 0;
        int dataSliderVisibilityGet = 0;
        de.syreren.views.layer.views.LayerSliderViewModel data = mData;
        float dataAlphaGet = 0f;
        de.syreren.utils.ObservableDeltaInt dataSliderRangeVisibility = null;
        de.syreren.utils.ObservableDeltaInt dataSliderVisibility = null;
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataUnfilledColor = null;
        java.lang.Integer dataUnfilledColorGet = null;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        java.lang.Integer dataFilledColorGet = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerSliderViewModel.SliderConfig> dataConfig = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.Integer,java.lang.Integer,kotlin.Unit>> dataDataCallback = null;
        de.syreren.views.layer.views.LayerSliderViewModel.SliderConfig dataConfigGet = null;

        // 0x3ff covers all ten bits, so the reads are skipped only when nothing is dirty.
        if ((dirtyFlags & 0x3ffL) != 0) {


            // 0x301 is bit 0 (isVisible), bit 8 (data) and bit 9 (invalidate). With flags 0x1,
            // only this block runs. With flags 0x100 from setData, every block runs.
            if ((dirtyFlags & 0x301L) != 0) {

                    if (data != null) {
                        // read data.isVisible
                        dataIsVisible = data.isVisible();
                    }
                // Runs even when dataIsVisible is null, so the listener on the previous model's
                // field is dropped and slot 0 follows the current field.
                updateRegistration(0, dataIsVisible);


                if (dataIsVisible != null) {
                    // read data.isVisible.get()
                    dataIsVisibleGet = dataIsVisible.get();
                }
            }
            if ((dirtyFlags & 0x302L) != 0) {

                    if (data != null) {
                        // read data.FilledColor
                        dataFilledColor = data.getFilledColor();
                    }
                updateRegistration(1, dataFilledColor);


                if (dataFilledColor != null) {
                    // read data.FilledColor.get()
                    dataFilledColorGet = dataFilledColor.get();
                }
            }
            if ((dirtyFlags & 0x304L) != 0) {

                    if (data != null) {
                        // read data.UnfilledColor
                        dataUnfilledColor = data.getUnfilledColor();
                    }
                updateRegistration(2, dataUnfilledColor);


                if (dataUnfilledColor != null) {
                    // read data.UnfilledColor.get()
                    dataUnfilledColorGet = dataUnfilledColor.get();
                }
            }
            if ((dirtyFlags & 0x308L) != 0) {

                    if (data != null) {
                        // read data.Config
                        dataConfig = data.getConfig();
                    }
                updateRegistration(3, dataConfig);


                if (dataConfig != null) {
                    // read data.Config.get()
                    dataConfigGet = dataConfig.get();
                }
            }
            if ((dirtyFlags & 0x310L) != 0) {

                    if (data != null) {
                        // read data.DataCallback
                        dataDataCallback = data.getDataCallback();
                    }
                updateRegistration(4, dataDataCallback);


                if (dataDataCallback != null) {
                    // read data.DataCallback.get()
                    dataDataCallbackGet = dataDataCallback.get();
                }
            }
            if ((dirtyFlags & 0x320L) != 0) {

                    if (data != null) {
                        // read data.SliderRangeVisibility
                        dataSliderRangeVisibility = data.getSliderRangeVisibility();
                    }
                updateRegistration(5, dataSliderRangeVisibility);


                if (dataSliderRangeVisibility != null) {
                    // read data.SliderRangeVisibility.get()
                    dataSliderRangeVisibilityGet = dataSliderRangeVisibility.get();
                }
            }
            if ((dirtyFlags & 0x340L) != 0) {

                    if (data != null) {
                        // read data.SliderVisibility
                        dataSliderVisibility = data.getSliderVisibility();
                    }
                updateRegistration(6, dataSliderVisibility);


                if (dataSliderVisibility != null) {
                    // read data.SliderVisibility.get()
                    dataSliderVisibilityGet = dataSliderVisibility.get();
                }
            }
            if ((dirtyFlags & 0x380L) != 0) {

                    if (data != null) {
                        // read data.Alpha
                        dataAlpha = data.getAlpha();
                    }
                updateRegistration(7, dataAlpha);


                if (dataAlpha != null) {
                    // read data.Alpha.get()
                    dataAlphaGet = dataAlpha.get();
                }
            }
        }
        // The setters use the same masks as the reads. SliderVisibility goes both to the root's
        // setSeekBarVisibility and to the Slider's own visibility.
        if ((dirtyFlags & 0x340L) != 0) {

            this.mboundView0.setSeekBarVisibility(dataSliderVisibilityGet);
            this.slider.setVisibility(dataSliderVisibilityGet);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            // SliderRangeVisibility is applied to the root and to the RangeSlider in the same way.
            this.mboundView0.setSeekBarRangeVisibility(dataSliderRangeVisibilityGet);
            this.sliderRange.setVisibility(dataSliderRangeVisibilityGet);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            // The callback takes two Integers and returns Unit. It is null when the model or its
            // value is null.
            this.mboundView0.setDataCallback(dataDataCallbackGet);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            // The color is passed as a boxed Integer, so a null value reaches setFilledColor
            // unchanged.
            this.mboundView0.setFilledColor(dataFilledColorGet);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            this.mboundView0.setUnfilledColor(dataUnfilledColorGet);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            this.mboundView0.setSliderConfig(dataConfigGet);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            // The int goes to View.setVisibility. The default 0 equals View.VISIBLE, so with no
            // model the root stays visible.
            this.mboundView0.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            // Alpha is set only on API 11 or later. With no model the default 0f makes the root
            // fully transparent.
            if (getBuildSdkInt() >= 11) {
                this.mboundView0.setAlpha(dataAlphaGet);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.FilledColor
        flag 2 (0x4L): data.UnfilledColor
        flag 3 (0x8L): data.Config
        flag 4 (0x10L): data.DataCallback
        flag 5 (0x20L): data.SliderRangeVisibility
        flag 6 (0x40L): data.SliderVisibility
        flag 7 (0x80L): data.Alpha
        flag 8 (0x100L): data
        flag 9 (0x200L): null
    flag mapping end*/
}
