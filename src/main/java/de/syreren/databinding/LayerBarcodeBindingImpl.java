/*
 * Binds a LayerBarcodeRendererViewModel to three views of its layout: a FrameLayout root, a
 * barcode renderer child and a text child. Calling setData, or a change notification from one of
 * ten observed model members, sets a bit in mDirtyFlags and asks for a rebind. executeBindings
 * then takes and clears the bits, re-reads only the members whose bits are set, moves observers
 * onto them and pushes the values into the views. Bit 10 (model replaced) and bit 11
 * (invalidateAll) appear in every mask, so either one refreshes every view, and each access to the
 * flags is synchronized on the instance.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.syreren.BR;

public class LayerBarcodeBindingImpl extends LayerBarcodeBinding {

    /**
     * Both tables are null: the layout declares no included sub-layouts and no views that are
     * reached only by id, so mapBindings finds the three bound views by index 0 to 2 alone.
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
     * Root container; executeBindings sets its visibility and alpha from the model.
     */
    @NonNull
    private final FrameLayout mboundView0;
    /**
     * Receives the code, format, color, background color and the textVisibility observable itself.
     */
    @NonNull
    private final de.syreren.views.layer.views.LayerBarcodeRendererView mboundView1;
    /**
     * Receives text, font, font size info, text color, text background color and visibility.
     */
    @NonNull
    private final de.syreren.views.layer.views.LayerTextView mboundView2;

    public LayerBarcodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 passed to mapBindings is the number of bound views, so the Object[] it returns
        // holds entries 0 to 2, which the private constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private LayerBarcodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 10 is the number of observer slots, matching localFieldId 0 to 9 in onFieldChange
        // and the ids in the updateRegistration calls; observing another member means raising it
        // together with a new bit and new masks.
        super(bindingComponent, root, 10
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Tags on the views are read by mapBindings; they are cleared here once each view has been
        // located.
        this.mboundView0.setTag(null);
        this.mboundView1 = (de.syreren.views.layer.views.LayerBarcodeRendererView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (de.syreren.views.layer.views.LayerTextView) bindings[2];
        this.mboundView2.setTag(null);
        // Ties this binding to the root view so the view can be mapped back to its binding.
        setRootTag(root);
        // Replaces the all-ones initial value of mDirtyFlags with bit 11, so the first
        // executeBindings reads and registers every member.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing; dropping other pending bits loses nothing because
                // 0x800 is part of every mask in executeBindings.
                mDirtyFlags = 0x800L;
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
            setData((de.syreren.views.layer.views.LayerBarcodeRendererViewModel) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    /**
     * Sets bit 10 (0x400), which every mask in executeBindings contains, so all ten members are
     * re-read from the new model and their observers move to it; a null model makes every read
     * yield its default.
     */
    public void setData(@Nullable de.syreren.views.layer.views.LayerBarcodeRendererViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        // Notifies callbacks that observe the data property of this binding itself, separate from
        // the rebind that follows.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataFormat((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeDataTextVisibility((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 3 :
                return onChangeDataText((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeDataCode((de.syreren.evaluable.EvaluableLiveDataString) object, fieldId);
            case 5 :
                return onChangeDataColor((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 6 :
                return onChangeDataFont((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 8 :
                return onChangeDataFontSizeInfo((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerTextViewModel.FontSizeInfo>) object, fieldId);
            case 9 :
                return onChangeDataBackgroundColor((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    /**
     * Like every handler below, it reacts only to BR._all; a notification that carries a specific
     * property id returns false, sets no bit and causes no rebind. A true return is what makes the
     * base class schedule a rebind.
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
    private boolean onChangeDataFormat(de.syreren.utils.ObservableDeltaField<java.lang.String> DataFormat, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataTextVisibility(de.syreren.utils.ObservableDeltaInt DataTextVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataText(de.syreren.utils.ObservableDeltaField<java.lang.String> DataText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 is registered with updateLiveDataRegistration, so this fires from LiveData changes
     * rather than from an Observable callback.
     */
    private boolean onChangeDataCode(de.syreren.evaluable.EvaluableLiveDataString DataCode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataColor(androidx.lifecycle.LiveData<java.lang.Integer> DataColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataFont(de.syreren.utils.ObservableDeltaField<java.lang.String> DataFont, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataFontSizeInfo(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerTextViewModel.FontSizeInfo> DataFontSizeInfo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 9, bit 0x200; like slot 5 (color) it tracks a LiveData.
     */
    private boolean onChangeDataBackgroundColor(androidx.lifecycle.LiveData<java.lang.Integer> DataBackgroundColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock means a change arriving while views are
        // updated sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so the whole pass uses one model even if setData runs meanwhile.
        de.syreren.views.layer.views.LayerBarcodeRendererViewModel data = mData;
        // These defaults stay when data or a member is null; e.g. with data null the root gets
        // visibility 0 and alpha 0f in the write phase.
        java.lang.String dataFormatGet = null;
        int dataIsVisibleGet = 0;
        java.lang.String dataTextGet = null;
        int dataTextVisibilityGet = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> dataColorGet = null;
        java.lang.String dataFontGet = null;
        java.lang.Integer dataBackgroundColorGetValue = null;
        int dataColorGetValueJavaLangIntegerUnboxed = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> dataBackgroundColorGet = null;
        java.lang.Integer dataColorGetValue = null;
        de.syreren.views.layer.views.LayerTextViewModel.FontSizeInfo dataFontSizeInfoGet = null;
        float dataAlphaGet = 0f;
        int dataBackgroundColorGetValueJavaLangIntegerUnboxed = 0;
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataFormat = null;
        de.syreren.utils.ObservableDeltaInt dataTextVisibility = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataText = null;
        de.syreren.evaluable.EvaluableLiveDataString dataCode = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataFont = null;
        java.lang.String dataCodeGetValue = null;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerTextViewModel.FontSizeInfo> dataFontSizeInfo = null;

        // 0xfff spans bits 0 to 11, so any pending bit enters the read phase.
        if ((dirtyFlags & 0xfffL) != 0) {


            // 0xc20 is color 0x20 plus data 0x400 plus invalidate 0x800. A lone color change
            // leaves 0x20 in the snapshot, 0x20 & 0xc20 is nonzero, and only this block and its
            // write block run.
            if ((dirtyFlags & 0xc20L) != 0) {

                    if (data != null) {
                        // read data.color
                        dataColorGet = data.getColor();
                    }
                    // Points slot 5 at the current LiveData; with null it stops observing the
                    // LiveData of a previous model.
                    updateLiveDataRegistration(5, dataColorGet);


                    // safeUnbox turns a null Integer into 0, so a color LiveData holding no value
                    // gives the text view color 0 while the renderer receives null.
                    if (dataColorGet != null) {
                        // read data.color.value
                        dataColorGetValue = dataColorGet.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(data.color.value)
                    dataColorGetValueJavaLangIntegerUnboxed = ViewDataBinding.safeUnbox(dataColorGetValue);
            }
            if ((dirtyFlags & 0xc08L) != 0) {

                    if (data != null) {
                        // read data.text
                        dataText = data.getText();
                    }
                    // Observable members use updateRegistration; the id must equal the case in
                    // onFieldChange that sets this block's bit.
                    updateRegistration(3, dataText);


                    if (dataText != null) {
                        // read data.text.get()
                        dataTextGet = dataText.get();
                    }
            }
            if ((dirtyFlags & 0xc40L) != 0) {

                    if (data != null) {
                        // read data.font
                        dataFont = data.getFont();
                    }
                    updateRegistration(6, dataFont);


                    if (dataFont != null) {
                        // read data.font.get()
                        dataFontGet = dataFont.get();
                    }
            }
            if ((dirtyFlags & 0xc80L) != 0) {

                    if (data != null) {
                        // read data.alpha
                        dataAlpha = data.getAlpha();
                    }
                    updateRegistration(7, dataAlpha);


                    if (dataAlpha != null) {
                        // read data.alpha.get()
                        dataAlphaGet = dataAlpha.get();
                    }
            }
            // The observable itself is kept, not only its int, because the renderer is handed the
            // object in the write phase.
            if ((dirtyFlags & 0xc04L) != 0) {

                    if (data != null) {
                        // read data.textVisibility
                        dataTextVisibility = data.getTextVisibility();
                    }
                    updateRegistration(2, dataTextVisibility);


                    if (dataTextVisibility != null) {
                        // read data.textVisibility.get()
                        dataTextVisibilityGet = dataTextVisibility.get();
                    }
            }
            // 0xd00 is fontSizeInfo 0x100 plus 0xc00.
            if ((dirtyFlags & 0xd00L) != 0) {

                    if (data != null) {
                        // read data.fontSizeInfo
                        dataFontSizeInfo = data.getFontSizeInfo();
                    }
                    updateRegistration(8, dataFontSizeInfo);


                    if (dataFontSizeInfo != null) {
                        // read data.fontSizeInfo.get()
                        dataFontSizeInfoGet = dataFontSizeInfo.get();
                    }
            }
            if ((dirtyFlags & 0xc10L) != 0) {

                    if (data != null) {
                        // read data.code
                        dataCode = data.getCode();
                    }
                    updateLiveDataRegistration(4, dataCode);


                    if (dataCode != null) {
                        // read data.code.value
                        dataCodeGetValue = dataCode.getValue();
                    }
            }
            // 0xe00 is backgroundColor 0x200 plus 0xc00, unboxed to 0 for the text view as with
            // color.
            if ((dirtyFlags & 0xe00L) != 0) {

                    if (data != null) {
                        // read data.backgroundColor
                        dataBackgroundColorGet = data.getBackgroundColor();
                    }
                    updateLiveDataRegistration(9, dataBackgroundColorGet);


                    if (dataBackgroundColorGet != null) {
                        // read data.backgroundColor.value
                        dataBackgroundColorGetValue = dataBackgroundColorGet.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(data.backgroundColor.value)
                    dataBackgroundColorGetValueJavaLangIntegerUnboxed = ViewDataBinding.safeUnbox(dataBackgroundColorGetValue);
            }
            if ((dirtyFlags & 0xc02L) != 0) {

                    if (data != null) {
                        // read data.format
                        dataFormat = data.getFormat();
                    }
                    updateRegistration(1, dataFormat);


                    if (dataFormat != null) {
                        // read data.format.get()
                        dataFormatGet = dataFormat.get();
                    }
            }
            if ((dirtyFlags & 0xc01L) != 0) {

                    if (data != null) {
                        // read data.isVisible
                        dataIsVisible = data.isVisible();
                    }
                    updateRegistration(0, dataIsVisible);


                    if (dataIsVisible != null) {
                        // read data.isVisible.get()
                        dataIsVisibleGet = dataIsVisible.get();
                    }
            }
        }
        // Write phase: each guard repeats its read-phase mask, so values left at defaults by a
        // skipped read are never applied.
        if ((dirtyFlags & 0xc01L) != 0) {

            this.mboundView0.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0xc80L) != 0) {

            // View.setAlpha exists only from API level 11, so older platforms keep the root's
            // alpha.
            if (getBuildSdkInt() >= 11) {
                this.mboundView0.setAlpha(dataAlphaGet);
            }
        }
        if ((dirtyFlags & 0xc10L) != 0) {

            // The value is null when the code LiveData has not been set or data is null.
            this.mboundView1.setCode(dataCodeGetValue);
        }
        if ((dirtyFlags & 0xc02L) != 0) {

            this.mboundView1.setFormat(dataFormatGet);
        }
        if ((dirtyFlags & 0xc20L) != 0) {

            // The renderer gets the boxed color, possibly null; the text view gets the unboxed
            // int, 0 for null.
            this.mboundView1.setColor(dataColorGetValue);
            this.mboundView2.setTextColor(dataColorGetValueJavaLangIntegerUnboxed);
        }
        if ((dirtyFlags & 0xe00L) != 0) {

            this.mboundView1.setBarcodeBackgroundColor(dataBackgroundColorGetValue);
            this.mboundView2.setTextBackgroundColor(dataBackgroundColorGetValueJavaLangIntegerUnboxed);
        }
        if ((dirtyFlags & 0xc04L) != 0) {

            // The renderer receives the observable object, while the text view gets its int value
            // as a visibility.
            this.mboundView1.setTextVisibility(dataTextVisibility);
            this.mboundView2.setVisibility(dataTextVisibilityGet);
        }
        if ((dirtyFlags & 0xc08L) != 0) {

            // The library adapter returns without touching the view when the new text equals the
            // current one.
            TextViewBindingAdapter.setText(this.mboundView2, dataTextGet);
        }
        if ((dirtyFlags & 0xc40L) != 0) {

            this.mboundView2.setFont(dataFontGet);
        }
        if ((dirtyFlags & 0xd00L) != 0) {

            this.mboundView2.setFontSizeInfo(dataFontSizeInfoGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.format
        flag 2 (0x4L): data.textVisibility
        flag 3 (0x8L): data.text
        flag 4 (0x10L): data.code
        flag 5 (0x20L): data.color
        flag 6 (0x40L): data.font
        flag 7 (0x80L): data.alpha
        flag 8 (0x100L): data.fontSizeInfo
        flag 9 (0x200L): data.backgroundColor
        flag 10 (0x400L): data
    flag mapping end*/
}
