/*
 * Binds a LayerGoniometerViewModel to the LayerGoniometerView at the layout root, copying fifteen
 * observable properties and a paint onto that view. Changes are tracked in a bitmask: each
 * observable's callback sets its own bit, setData sets bit 15, invalidateAll sets bit 16, and
 * requestRebind schedules executeBindings. executeBindings takes and clears the mask, then
 * re-reads and re-registers only the observables whose bit (or the data or full-refresh bit) is
 * set. It then pushes those values to the view. The mask is read and written under the object's
 * lock, so a callback that arrives during a pass leads to a later pass.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;

public class LayerGoniometerBindingImpl extends LayerGoniometerBinding {

    /**
     * There are no included layouts and no extra views with ids, so both lookup tables stay null
     * and mapBindings only collects the single bound view.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final de.syreren.views.layer.views.LayerGoniometerView mboundView0;

    /**
     * mapBindings walks the root and collects 1 bound view into the array that the private
     * constructor reads at index 0.
     */
    public LayerGoniometerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    /**
     * Private, so callers go through mapBindings; bindings holds the mapped views in index order.
     */
    private LayerGoniometerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 15 is the number of local observable ids, matching cases 0 to 14 in onFieldChange and
        // the ids passed to updateRegistration in executeBindings; raising one without the other
        // breaks the callback routing.
        super(bindingComponent, root, 15
        );
        // Index 0 must be a LayerGoniometerView, or this cast throws ClassCastException.
        this.mboundView0 = (de.syreren.views.layer.views.LayerGoniometerView) bindings[0];
        // Clears the view's tag; setRootTag on the next line then records this binding on the root
        // view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The mask field starts at all ones, but invalidateAll overwrites it with just bit 0x10000
        // and schedules the first pass. That pass reads every property because every mask in
        // executeBindings includes 0x10000.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: bit 16 alone already selects every block in
                // executeBindings, so any per-property bits pending before it add nothing.
                mDirtyFlags = 0x10000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending until executeBindings clears the mask, whether it came
            // from a callback, setData or invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.data is accepted, and the cast throws ClassCastException if the value is not a
     * LayerGoniometerViewModel. Any other id returns false and changes nothing.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerGoniometerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Null is accepted. The next pass then finds no observables, passes null to each
     * updateRegistration, and pushes the defaults 0, 0f, false and null to the view.
     */
    public void setData(@Nullable de.syreren.views.layer.views.LayerGoniometerViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 15 marks the whole view model as replaced. Every mask in executeBindings
            // contains it, so the next pass re-reads and re-registers all fifteen observables and
            // the paint.
            mDirtyFlags |= 0x8000L;
        }
        // Tells listeners of this binding's own data property about the change before the rebind
        // is scheduled.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration in executeBindings. Each case casts
        // the sender to the type registered under that id, so the ids here and there must stay in
        // step or the cast fails.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataAngle((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 2 :
                return onChangeDataGoniActive((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 3 :
                return onChangeDataStaticLineColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 4 :
                return onChangeDataDotSize((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 5 :
                return onChangeDataCenterDotColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 6 :
                return onChangeDataFont((de.syreren.utils.ObservableDeltaField<android.graphics.Typeface>) object, fieldId);
            case 7 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 8 :
                return onChangeDataRawAngle((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 9 :
                return onChangeDataDeltaAngle((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 10 :
                return onChangeDataRotation((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 11 :
                return onChangeDataFontColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 12 :
                return onChangeDataReferenceLineColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 13 :
                return onChangeDataLineSize((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 14 :
                return onChangeDataTextSize((de.syreren.utils.ObservableDeltaDouble) object, fieldId);
        }
        // Unknown ids report no change, so no rebind follows.
        return false;
    }
    /**
     * Each handler reacts only to whole-object notifications (BR._all) by setting its own bit,
     * from isVisible at 0x1 and angle at 0x2 up to textSize at 0x4000. A notification for any
     * other field id returns false and leaves the mask untouched.
     */
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAngle(de.syreren.utils.ObservableDeltaFloat Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataGoniActive(de.syreren.utils.ObservableDeltaBoolean Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataStaticLineColor(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataDotSize(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataCenterDotColor(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataFont(de.syreren.utils.ObservableDeltaField<android.graphics.Typeface> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataRawAngle(de.syreren.utils.ObservableDeltaFloat Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataDeltaAngle(de.syreren.utils.ObservableDeltaFloat Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataRotation(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataFontColor(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataReferenceLineColor(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLineSize(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Last per-property bit; bits 15 and 16 above it belong to setData and invalidateAll.
     */
    private boolean onChangeDataTextSize(de.syreren.utils.ObservableDeltaDouble Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared under the lock. A callback that fires while the view is
        // being updated therefore sets bits in the fresh mask and triggers another pass, rather
        // than being wiped by this one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local so the whole pass uses one model; a setData that
        // lands meanwhile sets bit 15 again and is handled by the next pass.
        de.syreren.views.layer.views.LayerGoniometerViewModel Data = mData;
        // All locals start null, zero or false. When a property's read block is skipped, its local
        // is never used, because the setter block below tests the same mask and is skipped too.
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        de.syreren.utils.ObservableDeltaFloat dataAngle = null;
        de.syreren.utils.ObservableDeltaBoolean dataGoniActive = null;
        de.syreren.utils.ObservableDeltaInt dataStaticLineColor = null;
        de.syreren.utils.ObservableDeltaInt dataDotSize = null;
        de.syreren.utils.ObservableDeltaInt dataCenterDotColor = null;
        de.syreren.utils.ObservableDeltaField<android.graphics.Typeface> dataFont = null;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        de.syreren.utils.ObservableDeltaFloat dataRawAngle = null;
        de.syreren.utils.ObservableDeltaFloat dataDeltaAngle = null;
        de.syreren.utils.ObservableDeltaInt dataRotation = null;
        de.syreren.utils.ObservableDeltaInt dataFontColor = null;
        de.syreren.utils.ObservableDeltaInt dataReferenceLineColor = null;
        de.syreren.utils.ObservableDeltaInt dataLineSize = null;
        de.syreren.utils.ObservableDeltaDouble dataTextSize = null;
        float dataAngleGet = 0f;
        boolean dataGoniActiveGet = false;
        int dataStaticLineColorGet = 0;
        int dataFontColorGet = 0;
        android.graphics.Paint dataPaintGet = null;
        int DataIsVisibleGet = 0;
        android.graphics.Typeface dataFontGet = null;
        int dataDotSizeGet = 0;
        double dataTextSizeGet = 0.0;
        int dataLineSizeGet = 0;
        float dataRawAngleGet = 0f;
        int dataReferenceLineColorGet = 0;
        float dataDeltaAngleGet = 0f;
        int dataRotationGet = 0;
        float dataAlphaGet = 0f;
        int dataCenterDotColorGet = 0;

        // 0x1ffff covers all 17 bits, so this holds whenever anything is dirty.
        if ((dirtyFlags & 0x1ffffL) != 0) {


            // Each mask is the property's own bit plus 0x18000 (data replaced or full refresh).
            // Example: only the angle observable fired, so dirtyFlags is 0x2. Here 0x2 & 0x18001
            // is 0 and this block is skipped, while 0x2 & 0x18002 is non-zero and the angle block
            // runs.
            if ((dirtyFlags & 0x18001L) != 0) {

                    if (Data != null) {
                        // read data.isVisible
                        dataIsVisible = Data.isVisible();
                    }
                    // Registering on every read keeps the listener on whichever observable the
                    // current model returns. When Data or its getter yields null, null is passed,
                    // and the library then drops the old listener for id 0.
                    updateRegistration(0, dataIsVisible);


                    // If the observable is null the default 0 stays, and 0 is View.VISIBLE when it
                    // is applied below.
                    if (dataIsVisible != null) {
                        // read data.isVisible.get()
                        DataIsVisibleGet = dataIsVisible.get();
                    }
            }
            if ((dirtyFlags & 0x18002L) != 0) {

                    if (Data != null) {
                        // read data.angle
                        dataAngle = Data.getAngle();
                    }
                    updateRegistration(1, dataAngle);


                    if (dataAngle != null) {
                        // read data.angle.get()
                        dataAngleGet = dataAngle.get();
                    }
            }
            if ((dirtyFlags & 0x18004L) != 0) {

                    if (Data != null) {
                        // read data.goniActive
                        dataGoniActive = Data.getGoniActive();
                    }
                    updateRegistration(2, dataGoniActive);


                    if (dataGoniActive != null) {
                        // read data.goniActive.get()
                        dataGoniActiveGet = dataGoniActive.get();
                    }
            }
            if ((dirtyFlags & 0x18008L) != 0) {

                    if (Data != null) {
                        // read data.staticLineColor
                        dataStaticLineColor = Data.getStaticLineColor();
                    }
                    updateRegistration(3, dataStaticLineColor);


                    if (dataStaticLineColor != null) {
                        // read data.staticLineColor.get()
                        dataStaticLineColorGet = dataStaticLineColor.get();
                    }
            }
            if ((dirtyFlags & 0x18010L) != 0) {

                    if (Data != null) {
                        // read data.dotSize
                        dataDotSize = Data.getDotSize();
                    }
                    updateRegistration(4, dataDotSize);


                    if (dataDotSize != null) {
                        // read data.dotSize.get()
                        dataDotSizeGet = dataDotSize.get();
                    }
            }
            if ((dirtyFlags & 0x18020L) != 0) {

                    if (Data != null) {
                        // read data.centerDotColor
                        dataCenterDotColor = Data.getCenterDotColor();
                    }
                    updateRegistration(5, dataCenterDotColor);


                    if (dataCenterDotColor != null) {
                        // read data.centerDotColor.get()
                        dataCenterDotColorGet = dataCenterDotColor.get();
                    }
            }
            if ((dirtyFlags & 0x18040L) != 0) {

                    if (Data != null) {
                        // read data.font
                        dataFont = Data.getFont();
                    }
                    updateRegistration(6, dataFont);


                    if (dataFont != null) {
                        // read data.font.get()
                        dataFontGet = dataFont.get();
                    }
            }
            if ((dirtyFlags & 0x18080L) != 0) {

                    if (Data != null) {
                        // read data.alpha
                        dataAlpha = Data.getAlpha();
                    }
                    updateRegistration(7, dataAlpha);


                    if (dataAlpha != null) {
                        // read data.alpha.get()
                        dataAlphaGet = dataAlpha.get();
                    }
            }
            if ((dirtyFlags & 0x18100L) != 0) {

                    if (Data != null) {
                        // read data.rawAngle
                        dataRawAngle = Data.getRawAngle();
                    }
                    updateRegistration(8, dataRawAngle);


                    if (dataRawAngle != null) {
                        // read data.rawAngle.get()
                        dataRawAngleGet = dataRawAngle.get();
                    }
            }
            // The paint has no observable and no registration, so it is re-read only when the
            // model is replaced or everything is invalidated; a paint swapped inside the model
            // reaches the view only after one of those.
            if ((dirtyFlags & 0x18000L) != 0) {

                    if (Data != null) {
                        // read data.paint
                        dataPaintGet = Data.getPaint();
                    }
            }
            if ((dirtyFlags & 0x18200L) != 0) {

                    if (Data != null) {
                        // read data.deltaAngle
                        dataDeltaAngle = Data.getDeltaAngle();
                    }
                    updateRegistration(9, dataDeltaAngle);


                    if (dataDeltaAngle != null) {
                        // read data.deltaAngle.get()
                        dataDeltaAngleGet = dataDeltaAngle.get();
                    }
            }
            if ((dirtyFlags & 0x18400L) != 0) {

                    if (Data != null) {
                        // read data.rotation
                        dataRotation = Data.getRotation();
                    }
                    updateRegistration(10, dataRotation);


                    if (dataRotation != null) {
                        // read data.rotation.get()
                        dataRotationGet = dataRotation.get();
                    }
            }
            if ((dirtyFlags & 0x18800L) != 0) {

                    if (Data != null) {
                        // read data.fontColor
                        dataFontColor = Data.getFontColor();
                    }
                    updateRegistration(11, dataFontColor);


                    if (dataFontColor != null) {
                        // read data.fontColor.get()
                        dataFontColorGet = dataFontColor.get();
                    }
            }
            // The higher masks follow the same rule: 0x19000 is 0x1000 | 0x18000, 0x1a000 is
            // 0x2000 | 0x18000, and 0x1c000 is 0x4000 | 0x18000.
            if ((dirtyFlags & 0x19000L) != 0) {

                    if (Data != null) {
                        // read data.referenceLineColor
                        dataReferenceLineColor = Data.getReferenceLineColor();
                    }
                    updateRegistration(12, dataReferenceLineColor);


                    if (dataReferenceLineColor != null) {
                        // read data.referenceLineColor.get()
                        dataReferenceLineColorGet = dataReferenceLineColor.get();
                    }
            }
            if ((dirtyFlags & 0x1a000L) != 0) {

                    if (Data != null) {
                        // read data.lineSize
                        dataLineSize = Data.getLineSize();
                    }
                    updateRegistration(13, dataLineSize);


                    if (dataLineSize != null) {
                        // read data.lineSize.get()
                        dataLineSizeGet = dataLineSize.get();
                    }
            }
            if ((dirtyFlags & 0x1c000L) != 0) {

                    if (Data != null) {
                        // read data.textSize
                        dataTextSize = Data.getTextSize();
                    }
                    updateRegistration(14, dataTextSize);


                    if (dataTextSize != null) {
                        // read data.textSize.get()
                        dataTextSizeGet = dataTextSize.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x18000L) != 0) {
            // api target 1

            this.mboundView0.setPaint(dataPaintGet);
        }
        // Setters run only for properties read in this pass, so an unchanged property is not
        // re-applied; after setData or invalidateAll every setter runs, in the order written here.
        if ((dirtyFlags & 0x18400L) != 0) {
            // api target 1

            this.mboundView0.setRotation(dataRotationGet);
        }
        if ((dirtyFlags & 0x18008L) != 0) {
            // api target 1

            this.mboundView0.setStaticLineColor(dataStaticLineColorGet);
        }
        if ((dirtyFlags & 0x19000L) != 0) {
            // api target 1

            this.mboundView0.setReferenceLineColor(dataReferenceLineColorGet);
        }
        if ((dirtyFlags & 0x1a000L) != 0) {
            // api target 1

            this.mboundView0.setLineSize(dataLineSizeGet);
        }
        if ((dirtyFlags & 0x18020L) != 0) {
            // api target 1

            this.mboundView0.setCenterDotColor(dataCenterDotColorGet);
        }
        if ((dirtyFlags & 0x18010L) != 0) {
            // api target 1

            this.mboundView0.setDotSize(dataDotSizeGet);
        }
        if ((dirtyFlags & 0x18800L) != 0) {
            // api target 1

            this.mboundView0.setFontColor(dataFontColorGet);
        }
        if ((dirtyFlags & 0x18002L) != 0) {
            // api target 1

            this.mboundView0.setAngle(dataAngleGet);
        }
        if ((dirtyFlags & 0x18100L) != 0) {
            // api target 1

            this.mboundView0.setRawAngle(dataRawAngleGet);
        }
        if ((dirtyFlags & 0x18200L) != 0) {
            // api target 1

            this.mboundView0.setDeltaAngle(dataDeltaAngleGet);
        }
        if ((dirtyFlags & 0x1c000L) != 0) {
            // api target 1

            this.mboundView0.setTextSize(dataTextSizeGet);
        }
        if ((dirtyFlags & 0x18004L) != 0) {
            // api target 1

            this.mboundView0.setGoniActive(dataGoniActiveGet);
        }
        if ((dirtyFlags & 0x18040L) != 0) {
            // api target 1

            this.mboundView0.setFont(dataFontGet);
        }
        // The model's int is passed straight to setVisibility, so it is expected to be one of
        // View.VISIBLE, INVISIBLE or GONE.
        if ((dirtyFlags & 0x18001L) != 0) {
            // api target 1
            this.mboundView0.setVisibility(DataIsVisibleGet);
        }
        if ((dirtyFlags & 0x18080L) != 0) {
            // Alpha is applied only when the build SDK is 11 or higher; on older builds the value
            // is still read and its observable registered, but the view never receives it.
            if(getBuildSdkInt() >= 11) {
                // api target 11

                this.mboundView0.setAlpha(dataAlphaGet);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible.all
        flag 1 (0x2L): data.angle.all
        flag 2 (0x4L): data.goniActive.all
        flag 3 (0x8L): data.staticLineColor.all
        flag 4 (0x10L): data.dotSize.all
        flag 5 (0x20L): data.centerDotColor.all
        flag 6 (0x40L): data.font.all
        flag 7 (0x80L): data.alpha.all
        flag 8 (0x100L): data.rawAngle.all
        flag 9 (0x200L): data.deltaAngle.all
        flag 10 (0x400L): data.rotation.all
        flag 11 (0x800L): data.fontColor.all
        flag 12 (0x1000L): data.referenceLineColor.all
        flag 13 (0x2000L): data.lineSize.all
        flag 14 (0x4000L): data.textSize.all
        flag 15 (0x8000L): data
        flag 16 (0x10000L): null
    flag mapping end*/
}
