/*
 * Keeps one LayerLevelView in step with a LayerLevelViewModel through a 64-bit dirty mask. setData
 * and invalidateAll set the high bits 0x10000 and 0x20000. onFieldChange sends a change notice
 * from one of sixteen observed model fields to a handler that sets that field's own low bit, and
 * each of these paths leads to a rebind request. executeBindings later takes the mask and clears
 * it under the lock, then re-reads and re-registers only the fields whose own bit or either high
 * bit is set. It pushes those values into the view's setters. The lock guards only mDirtyFlags, so
 * model reads and view calls run outside it.
 */
package de.syreren.databinding;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.utils.ObservableDeltaBoolean;
import de.syreren.utils.ObservableDeltaField;
import de.syreren.utils.ObservableDeltaFloat;
import de.syreren.utils.ObservableDeltaInt;

/**
 * Binds sixteen observable model fields, which use local field ids 0 to 15, each to one setter on
 * the LayerLevelView. The flag mapping at the end of the class gives the bit for each id.
 */
public class LayerLevelBindingImpl extends LayerLevelBinding  {

    /**
     * With no included layouts, mapBindings receives null and treats the layout as having no
     * nested bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No extra views with ids are mapped, so the binding array holds only the one tagged view.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final de.syreren.views.layer.views.LayerLevelView layerLevelView;

    /**
     * mapBindings walks the root and fills a one-slot array with the tagged views, and the private
     * constructor reads slot 0.
     */
    public LayerLevelBindingImpl(
        @Nullable androidx.databinding.DataBindingComponent bindingComponent,
        @NonNull View root
    ) {
        this(
            bindingComponent,
            root,
            mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds)
        );
    }

    private LayerLevelBindingImpl(
        @Nullable androidx.databinding.DataBindingComponent bindingComponent,
        View root,
        Object[] bindings
    ) {
        // The 16 reserves one local field slot for each observed model field, matching the ids 0
        // to 15 that executeBindings passes to updateRegistration and that onFieldChange switches
        // on.
        super(
            bindingComponent,
            root,
            16
        );
        // The cast requires the tagged view in this layout to be a LayerLevelView; any other view
        // type throws ClassCastException here.
        this.layerLevelView = (de.syreren.views.layer.views.LayerLevelView) bindings[0];
        // Clears the layout tag on the view before setRootTag stores this binding on root. If root
        // and this view are the same object, swapping these two lines would erase the stored
        // binding.
        this.layerLevelView.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings reads every field and registers a
        // listener on each one.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The mask is assigned rather than OR-ed because bit 17 alone already selects every
            // field. Each test in executeBindings includes 0x30000; for example, 0x20000 & 0x30004
            // is nonzero, so accelerationX is re-read.
            mDirtyFlags = 0x20000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending. No nested bindings exist, so no further check is needed.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.data is accepted, and any other id returns false so the caller knows the
        // variable belongs elsewhere. Passing an object that is not a LayerLevelViewModel under
        // BR.data throws ClassCastException at the cast.
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerLevelViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable de.syreren.views.layer.views.LayerLevelViewModel Data) {
        // mData is written before the dirty bit, so the next executeBindings reads the new model.
        // Bit 16 forces every field to be re-read, which moves every listener from the old model's
        // observables to the new one's.
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x10000L;
        }
        // Tells listeners of this binding that the bindable data property, read through getData,
        // has changed.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the same index that executeBindings passed to updateRegistration for
        // that observable, so each case knows the concrete type to cast to. An unknown id returns
        // false and nothing is marked dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataViewIteration((ObservableDeltaInt) object, fieldId);
            case 2 :
                return onChangeDataAccelerationX((ObservableDeltaFloat) object, fieldId);
            case 3 :
                return onChangeDataAccelerationY((ObservableDeltaFloat) object, fieldId);
            case 4 :
                return onChangeDataBubbleBitmapHalfWidth((ObservableDeltaFloat) object, fieldId);
            case 5 :
                return onChangeDataAlpha((ObservableDeltaFloat) object, fieldId);
            case 6 :
                return onChangeDataBubbleColor((ObservableDeltaField<String>) object, fieldId);
            case 7 :
                return onChangeDataXEnabled((ObservableDeltaBoolean) object, fieldId);
            case 8 :
                return onChangeDataBubbleColorValue((ObservableDeltaInt) object, fieldId);
            case 9 :
                return onChangeDataAxisColorValue((ObservableDeltaInt) object, fieldId);
            case 10 :
                return onChangeDataYEnabled((ObservableDeltaBoolean) object, fieldId);
            case 11 :
                return onChangeDataBackgroundColor((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 12 :
                return onChangeDataAxisColor((ObservableDeltaField<String>) object, fieldId);
            case 13 :
                return onChangeDataBubbleBitmapHalfHeight((ObservableDeltaFloat) object, fieldId);
            case 14 :
                return onChangeDataBubbleImage((ObservableDeltaField<String>) object, fieldId);
            case 15 :
                return onChangeDataBubbleBitmap((ObservableDeltaField<Bitmap>) object, fieldId);
        }
        return false;
    }
    /**
     * Every handler follows this pattern: only a BR._all notice (the whole value changed) sets the
     * field's bit and returns true, which asks for a rebind. A notice carrying any other property
     * id returns false and is ignored.
     */
    private boolean onChangeDataIsVisible(ObservableDeltaInt DataIsVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataViewIteration(ObservableDeltaInt DataViewIteration, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAccelerationX(ObservableDeltaFloat DataAccelerationX, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAccelerationY(ObservableDeltaFloat DataAccelerationY, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 only moves setBubbleBitmapHalfWidth. The half height has its own bit 0x2000, so
     * changing one does not re-push the other.
     */
    private boolean onChangeDataBubbleBitmapHalfWidth(ObservableDeltaFloat DataBubbleBitmapHalfWidth, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataBubbleColor(ObservableDeltaField<String> DataBubbleColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataXEnabled(ObservableDeltaBoolean DataXEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataBubbleColorValue(ObservableDeltaInt DataBubbleColorValue, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAxisColorValue(ObservableDeltaInt DataAxisColorValue, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataYEnabled(ObservableDeltaBoolean DataYEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * LiveData changes reach onFieldChange through the same path as the observable fields,
     * arriving as id 11 with BR._all.
     */
    private boolean onChangeDataBackgroundColor(androidx.lifecycle.LiveData<java.lang.Integer> DataBackgroundColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAxisColor(ObservableDeltaField<String> DataAxisColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataBubbleBitmapHalfHeight(ObservableDeltaFloat DataBubbleBitmapHalfHeight, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bits 0x4000 (image string) and 0x8000 (bitmap) are separate, so setting one does not re-push
     * the other to the view.
     */
    private boolean onChangeDataBubbleImage(ObservableDeltaField<String> DataBubbleImage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataBubbleBitmap(ObservableDeltaField<Bitmap> DataBubbleBitmap, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and zeroed in one locked step. A change that arrives while this
        // method runs sets a fresh bit for the next pass instead of being lost or wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults (null, 0, 0.0f, false) are what the view setters receive when the model
        // or one of its observables is null.
        java.lang.String dataBubbleColorGet = null;
        float dataAlphaGet = 0.0f;
        java.lang.String dataAxisColorGet = null;
        int dataBubbleColorValueGet = 0;
        float dataBubbleBitmapHalfHeightGet = 0.0f;
        float dataBubbleBitmapHalfWidthGet = 0.0f;
        int dataBackgroundColorGetValue = 0;
        android.graphics.Bitmap dataBubbleBitmapGet = null;
        ObservableDeltaFloat dataBubbleBitmapHalfHeight = null;
        ObservableDeltaFloat dataAccelerationX = null;
        ObservableDeltaInt dataIsVisible = null;
        ObservableDeltaBoolean dataYEnabled = null;
        ObservableDeltaFloat dataAccelerationY = null;
        ObservableDeltaInt dataAxisColorValue = null;
        // mData is read once into a local, so a setData call during this pass cannot mix fields
        // from two models.
        de.syreren.views.layer.views.LayerLevelViewModel data = mData;
        ObservableDeltaField<String> dataBubbleColor = null;
        ObservableDeltaInt dataBubbleColorValue = null;
        ObservableDeltaFloat dataAlpha = null;
        boolean dataXEnabledGet = false;
        java.lang.String dataBubbleImageGet = null;
        androidx.lifecycle.LiveData<java.lang.Integer> dataBackgroundColor = null;
        java.lang.Integer dataBackgroundColorValue = null;
        ObservableDeltaBoolean dataXEnabled = null;
        int dataViewIterationGet = 0;
        ObservableDeltaInt dataViewIteration = null;
        boolean dataYEnabledGet = false;
        ObservableDeltaField<String> dataBubbleImage = null;
        ObservableDeltaFloat dataBubbleBitmapHalfWidth = null;
        ObservableDeltaField<String> dataAxisColor = null;
        int dataAxisColorValueGet = 0;
        ObservableDeltaField<Bitmap> dataBubbleBitmap = null;
        int dataIsVisibleGet = 0;
        float dataAccelerationXGet = 0.0f;
        float dataAccelerationYGet = 0.0f;

        // 0x3ffff covers bits 0 to 17, so an empty mask skips all reads. The setter tests below
        // still run, but they fail on an empty mask too.
        if ((dirtyFlags & 0x3ffffL) != 0) {


            // Each read block fires on its own bit or on bit 16 or 17 (0x30000). For example,
            // setData alone gives 0x10000 & 0x30001 = 0x10000, so isVisible is read again.
            if ((dirtyFlags & 0x30001L) != 0) {
                    if (data != null) {
                        // read data.isVisible()
                        dataIsVisible = data.isVisible();
                    }
                    // Registration runs even when the observable is null, so the listener on the
                    // old observable is dropped when the model goes away or returns a different
                    // instance.
                    updateRegistration(0, dataIsVisible);


                    // With a null observable the local keeps 0 and the view receives 0 as its
                    // visibility.
                    if (dataIsVisible != null) {
                        // read data.isVisible().get()
                        dataIsVisibleGet = dataIsVisible.get();
                    }
            }
            if ((dirtyFlags & 0x30002L) != 0) {
                    if (data != null) {
                        // read data.getViewIteration()
                        dataViewIteration = data.getViewIteration();
                    }
                    // Index 1 here must match case 1 in onFieldChange and bit 0x2 in
                    // onChangeDataViewIteration; changing one requires changing all three.
                    updateRegistration(1, dataViewIteration);


                    if (dataViewIteration != null) {
                        // read data.getViewIteration().get()
                        dataViewIterationGet = dataViewIteration.get();
                    }
            }
            if ((dirtyFlags & 0x30004L) != 0) {
                    if (data != null) {
                        // read data.getAccelerationX()
                        dataAccelerationX = data.getAccelerationX();
                    }
                    updateRegistration(2, dataAccelerationX);


                    if (dataAccelerationX != null) {
                        // read data.getAccelerationX().get()
                        dataAccelerationXGet = dataAccelerationX.get();
                    }
            }
            if ((dirtyFlags & 0x30008L) != 0) {
                    if (data != null) {
                        // read data.getAccelerationY()
                        dataAccelerationY = data.getAccelerationY();
                    }
                    updateRegistration(3, dataAccelerationY);


                    if (dataAccelerationY != null) {
                        // read data.getAccelerationY().get()
                        dataAccelerationYGet = dataAccelerationY.get();
                    }
            }
            if ((dirtyFlags & 0x30010L) != 0) {
                    if (data != null) {
                        // read data.getBubbleBitmapHalfWidth()
                        dataBubbleBitmapHalfWidth = data.getBubbleBitmapHalfWidth();
                    }
                    updateRegistration(4, dataBubbleBitmapHalfWidth);


                    if (dataBubbleBitmapHalfWidth != null) {
                        // read data.getBubbleBitmapHalfWidth().get()
                        dataBubbleBitmapHalfWidthGet = dataBubbleBitmapHalfWidth.get();
                    }
            }
            if ((dirtyFlags & 0x30020L) != 0) {
                    if (data != null) {
                        // read data.getAlpha()
                        dataAlpha = data.getAlpha();
                    }
                    updateRegistration(5, dataAlpha);


                    if (dataAlpha != null) {
                        // read data.getAlpha().get()
                        dataAlphaGet = dataAlpha.get();
                    }
            }
            if ((dirtyFlags & 0x30040L) != 0) {
                    if (data != null) {
                        // read data.getBubbleColor()
                        dataBubbleColor = data.getBubbleColor();
                    }
                    // Both the string bubbleColor (bit 0x40) and the int bubbleColorValue (bit
                    // 0x100) are observed separately, and each goes to its own view setter.
                    updateRegistration(6, dataBubbleColor);


                    if (dataBubbleColor != null) {
                        // read data.getBubbleColor().get()
                        dataBubbleColorGet = dataBubbleColor.get();
                    }
            }
            if ((dirtyFlags & 0x30080L) != 0) {
                    if (data != null) {
                        // read data.getXEnabled()
                        dataXEnabled = data.getXEnabled();
                    }
                    updateRegistration(7, dataXEnabled);


                    if (dataXEnabled != null) {
                        // read data.getXEnabled().get()
                        dataXEnabledGet = dataXEnabled.get();
                    }
            }
            if ((dirtyFlags & 0x30100L) != 0) {
                    if (data != null) {
                        // read data.getBubbleColorValue()
                        dataBubbleColorValue = data.getBubbleColorValue();
                    }
                    updateRegistration(8, dataBubbleColorValue);


                    if (dataBubbleColorValue != null) {
                        // read data.getBubbleColorValue().get()
                        dataBubbleColorValueGet = dataBubbleColorValue.get();
                    }
            }
            if ((dirtyFlags & 0x30200L) != 0) {
                    if (data != null) {
                        // read data.getAxisColorValue()
                        dataAxisColorValue = data.getAxisColorValue();
                    }
                    updateRegistration(9, dataAxisColorValue);


                    if (dataAxisColorValue != null) {
                        // read data.getAxisColorValue().get()
                        dataAxisColorValueGet = dataAxisColorValue.get();
                    }
            }
            if ((dirtyFlags & 0x30400L) != 0) {
                    if (data != null) {
                        // read data.getYEnabled()
                        dataYEnabled = data.getYEnabled();
                    }
                    updateRegistration(10, dataYEnabled);


                    if (dataYEnabled != null) {
                        // read data.getYEnabled().get()
                        dataYEnabledGet = dataYEnabled.get();
                    }
            }
            if ((dirtyFlags & 0x30800L) != 0) {
                    if (data != null) {
                        // read data.getBackgroundColor()
                        dataBackgroundColor = data.getBackgroundColor();
                    }
                    // LiveData uses its own registration call rather than updateRegistration. In
                    // the data binding library, LiveData is observed only while a lifecycle owner
                    // is set on the binding.
                    updateLiveDataRegistration(11, dataBackgroundColor);


                    // getValue returns null before the LiveData is first set.
                    if (dataBackgroundColor != null) {
                        // read data.getBackgroundColor().getValue()
                        dataBackgroundColorValue = dataBackgroundColor.getValue();
                    }
                    // a missing value binds as 0
                    dataBackgroundColorGetValue = ViewDataBinding.safeUnbox(dataBackgroundColorValue);
            }
            // From bit 12 upward the own bit adds to the 0x30000 base (0x30000 + 0x1000 =
            // 0x31000), giving the same three-bit test as the lower fields.
            if ((dirtyFlags & 0x31000L) != 0) {
                    if (data != null) {
                        // read data.getAxisColor()
                        dataAxisColor = data.getAxisColor();
                    }
                    updateRegistration(12, dataAxisColor);


                    if (dataAxisColor != null) {
                        // read data.getAxisColor().get()
                        dataAxisColorGet = dataAxisColor.get();
                    }
            }
            if ((dirtyFlags & 0x32000L) != 0) {
                    if (data != null) {
                        // read data.getBubbleBitmapHalfHeight()
                        dataBubbleBitmapHalfHeight = data.getBubbleBitmapHalfHeight();
                    }
                    updateRegistration(13, dataBubbleBitmapHalfHeight);


                    if (dataBubbleBitmapHalfHeight != null) {
                        // read data.getBubbleBitmapHalfHeight().get()
                        dataBubbleBitmapHalfHeightGet = dataBubbleBitmapHalfHeight.get();
                    }
            }
            if ((dirtyFlags & 0x34000L) != 0) {
                    if (data != null) {
                        // read data.getBubbleImage()
                        dataBubbleImage = data.getBubbleImage();
                    }
                    updateRegistration(14, dataBubbleImage);


                    if (dataBubbleImage != null) {
                        // read data.getBubbleImage().get()
                        dataBubbleImageGet = dataBubbleImage.get();
                    }
            }
            if ((dirtyFlags & 0x38000L) != 0) {
                    if (data != null) {
                        // read data.getBubbleBitmap()
                        dataBubbleBitmap = data.getBubbleBitmap();
                    }
                    updateRegistration(15, dataBubbleBitmap);


                    if (dataBubbleBitmap != null) {
                        // read data.getBubbleBitmap().get()
                        dataBubbleBitmapGet = dataBubbleBitmap.get();
                    }
            }
        }
        // The view is updated only after all reads are done. Each setter uses the same mask as its
        // read block, so a setter never receives a default value for a field that was not read.
        if ((dirtyFlags & 0x30004L) != 0) {

            this.layerLevelView.setAccelerationX(dataAccelerationXGet);
        }
        if ((dirtyFlags & 0x30008L) != 0) {

            this.layerLevelView.setAccelerationY(dataAccelerationYGet);
        }
        if ((dirtyFlags & 0x30080L) != 0) {

            this.layerLevelView.setXEnabled(dataXEnabledGet);
        }
        if ((dirtyFlags & 0x30400L) != 0) {

            this.layerLevelView.setYEnabled(dataYEnabledGet);
        }
        if ((dirtyFlags & 0x30800L) != 0) {

            // A LiveData that is missing or holds null reaches the view as 0.
            this.layerLevelView.setBackgroundColorValue(dataBackgroundColorGetValue);
        }
        if ((dirtyFlags & 0x31000L) != 0) {

            // The string axisColor and the int axisColorValue are pushed by separate setters, so
            // the view gets whichever one changed, or both after setData or invalidateAll.
            this.layerLevelView.setAxisColor(dataAxisColorGet);
        }
        if ((dirtyFlags & 0x30200L) != 0) {

            this.layerLevelView.setAxisColorValue(dataAxisColorValueGet);
        }
        if ((dirtyFlags & 0x30040L) != 0) {

            this.layerLevelView.setBubbleColor(dataBubbleColorGet);
        }
        if ((dirtyFlags & 0x30100L) != 0) {

            this.layerLevelView.setBubbleColorValue(dataBubbleColorValueGet);
        }
        if ((dirtyFlags & 0x34000L) != 0) {

            this.layerLevelView.setBubbleImage(dataBubbleImageGet);
        }
        if ((dirtyFlags & 0x38000L) != 0) {

            // A null observable or a null value pushes null into setBubbleBitmap.
            this.layerLevelView.setBubbleBitmap(dataBubbleBitmapGet);
        }
        if ((dirtyFlags & 0x30010L) != 0) {

            this.layerLevelView.setBubbleBitmapHalfWidth(dataBubbleBitmapHalfWidthGet);
        }
        if ((dirtyFlags & 0x32000L) != 0) {

            this.layerLevelView.setBubbleBitmapHalfHeight(dataBubbleBitmapHalfHeightGet);
        }
        if ((dirtyFlags & 0x30002L) != 0) {

            // The view iteration is pushed as an int; with no model it is 0.
            this.layerLevelView.setViewIteration(dataViewIterationGet);
        }
        if ((dirtyFlags & 0x30001L) != 0) {

            // The int goes straight to View.setVisibility, so the model must hold View.VISIBLE,
            // INVISIBLE or GONE. With a null model this passes 0, which is VISIBLE.
            this.layerLevelView.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0x30020L) != 0) {

            // View.setAlpha exists only from API level 11, so on older builds the alpha value is
            // read but never applied.
            if (getBuildSdkInt() >= 11) {
                this.layerLevelView.setAlpha(dataAlphaGet);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.ViewIteration
        flag 2 (0x4L): data.AccelerationX
        flag 3 (0x8L): data.AccelerationY
        flag 4 (0x10L): data.BubbleBitmapHalfWidth
        flag 5 (0x20L): data.Alpha
        flag 6 (0x40L): data.BubbleColor
        flag 7 (0x80L): data.XEnabled
        flag 8 (0x100L): data.BubbleColorValue
        flag 9 (0x200L): data.AxisColorValue
        flag 10 (0x400L): data.YEnabled
        flag 11 (0x800L): data.BackgroundColor
        flag 12 (0x1000L): data.AxisColor
        flag 13 (0x2000L): data.BubbleBitmapHalfHeight
        flag 14 (0x4000L): data.BubbleImage
        flag 15 (0x8000L): data.BubbleBitmap
        flag 16 (0x10000L): data
        flag 17 (0x20000L): invalidateAll
    flag mapping end*/
}
