/*
 * Binds a LayerPDFViewModel to a layout that holds a LayerPDFView, two progress bars and an error
 * text view. setData stores the model and marks a dirty bit. When one of fifteen observed model
 * fields reports a change, the framework calls onFieldChange, which sets that field's own bit.
 * executeBindings then takes and clears the set of bits under a lock and pushes only the affected
 * values into the views. mDirtyFlags is shared between these paths, so every read or write of it
 * happens inside synchronized(this). Bit 15 marks a new model and bit 16 a full invalidation, and
 * every update mask includes both, so either one refreshes every view.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.syreren.BR;
import de.syreren.R;

/**
 * Every view reference is cast from one slot of the array that mapBindings fills, so a slot whose
 * view type does not match its cast throws ClassCastException at construction.
 */
public class LayerPdfBindingImpl extends LayerPdfBinding {

    /**
     * No layouts are included into this one, so sIncludes stays null and mapBindings has nothing
     * to expand.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps the container's id to slot 4 of the bindings array, which the private constructor
        // casts to FrameLayout and hands to the superclass.
        sViewsWithIds.put(R.id.pdfViewContainer, 4);
    }
    /**
     * Slot 0; it receives every model value except the progress and error ones.
     */
    @NonNull
    private final de.syreren.views.layer.views.LayerPDFView pdfView;
    /**
     * Slot 2; only its visibility is bound, from progressVisible.
     */
    @NonNull
    private final android.widget.ProgressBar progressIndicator;
    /**
     * Slot 3; it is bound to both progress and progressBarVisible.
     */
    @NonNull
    private final android.widget.ProgressBar progressBar;

    public LayerPdfBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings is asked for 5 slots, matching indexes 0 through 4 that the private
        // constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private LayerPdfBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 15 is the number of observable local fields, ids 0 to 14, that onFieldChange and
        // updateRegistration use; slot 1 becomes the superclass's error text view and slot 4 its
        // container.
        super(bindingComponent, root, 15
            , (android.widget.TextView) bindings[1]
            , (android.widget.FrameLayout) bindings[4]
            );
        this.pdfView = (de.syreren.views.layer.views.LayerPDFView) bindings[0];
        // Each bound view's tag is cleared once its reference is stored, so no tag from the layout
        // stays on the view after construction.
        this.pdfView.setTag(null);
        this.progressIndicator = (android.widget.ProgressBar) bindings[2];
        this.progressIndicator.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[3];
        this.progressBar.setTag(null);
        this.pdfError.setTag(null);
        // Registers this binding on the root view so that a later lookup of the root's binding
        // returns this instance.
        setRootTag(root);
        // Schedules the first binding pass before any model is set; with mData null, every view
        // gets the default values described in executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so only bit 16 remains, replacing the all-ones start
                // value. Every mask in executeBindings includes 0x10000 (for example, 0x10000 &
                // 0x18001 is nonzero), so every block still runs.
                mDirtyFlags = 0x10000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, that is, between a change and the executeBindings pass
            // that clears the bits; the read uses the same lock as the writers.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the data variable is accepted; any other id returns false and changes nothing,
        // while a non-null value of the wrong type for data throws ClassCastException on the cast.
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerPDFViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable de.syreren.views.layer.views.LayerPDFViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 15 is part of every mask in executeBindings, so a new model (including null)
            // rereads and re-registers all fifteen observables, plus the state and listeners.
            mDirtyFlags |= 0x8000L;
        }
        // Notifying BR.data lets observers of this binding see the model change; requestRebind
        // then schedules executeBindings.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id passed to updateRegistration in executeBindings, so these case
        // numbers must stay in step with those registration ids and with the bit order in the flag
        // mapping; ids outside 0 to 14 return false and cause no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataLinkRegex((de.syreren.utils.ObservableDeltaField<java.util.regex.Pattern>) object, fieldId);
            case 2 :
                return onChangeDataScrollDirection((de.syreren.utils.ObservableDeltaField<de.syreren.layers.enums.ScrollDirection>) object, fieldId);
            case 3 :
                return onChangeDataFont((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeDataErrorVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 5 :
                return onChangeDataProgressVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 6 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 7 :
                return onChangeDataLinkEvent((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeDataProgressBarVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 9 :
                return onChangeDataZoomable((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 10 :
                return onChangeDataFontSize((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 11 :
                return onChangeDataPdfFile((de.syreren.utils.ObservableDeltaField<java.io.File>) object, fieldId);
            case 12 :
                return onChangeDataFontColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 13 :
                return onChangeDataProgress((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 14 :
                return onChangeDataErrorMessage((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
        // Only a whole-object change (BR._all) marks the field dirty and returns true, which makes
        // the framework request a rebind; a change reported under any other property id is
        // ignored. Every handler below follows this pattern, and its bit equals 1 shifted left by
        // its local field id (id 0 gives 0x1, id 14 gives 0x4000).
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLinkRegex(de.syreren.utils.ObservableDeltaField<java.util.regex.Pattern> DataLinkRegex, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataScrollDirection(de.syreren.utils.ObservableDeltaField<de.syreren.layers.enums.ScrollDirection> DataScrollDirection, int fieldId) {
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
    private boolean onChangeDataErrorVisible(de.syreren.utils.ObservableDeltaInt DataErrorVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataProgressVisible(de.syreren.utils.ObservableDeltaInt DataProgressVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLinkEvent(de.syreren.utils.ObservableDeltaField<java.lang.String> DataLinkEvent, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataProgressBarVisible(de.syreren.utils.ObservableDeltaInt DataProgressBarVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataZoomable(de.syreren.utils.ObservableDeltaBoolean DataZoomable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataFontSize(de.syreren.utils.ObservableDeltaField<java.lang.String> DataFontSize, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataPdfFile(de.syreren.utils.ObservableDeltaField<java.io.File> DataPdfFile, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataFontColor(de.syreren.utils.ObservableDeltaInt DataFontColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataProgress(de.syreren.utils.ObservableDeltaInt DataProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local field 14 sets 0x4000; its mask 0x1c000 drives both the errorMessage read and the
     * setText call.
     */
    private boolean onChangeDataErrorMessage(de.syreren.utils.ObservableDeltaField<java.lang.String> DataErrorMessage, int fieldId) {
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
        synchronized(this) {
            // Copying and zeroing under the lock means that a change arriving while the views are
            // being updated sets a fresh bit and triggers another pass, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // When data or an observable is null, ints stay 0, booleans false, floats 0f and
        // references null, and these defaults are what the views receive. For example, a null
        // model gives setVisibility(0), which is View.VISIBLE, and an alpha of 0f.
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        int dataIsVisibleGet = 0;
        de.syreren.utils.ObservableDeltaField<java.util.regex.Pattern> dataLinkRegex = null;
        java.util.regex.Pattern dataLinkRegexGet = null;
        de.syreren.views.layer.views.LayerPDFViewModel data = mData;
        de.syreren.utils.ObservableDeltaField<de.syreren.layers.enums.ScrollDirection> dataScrollDirection = null;
        de.syreren.layers.enums.ScrollDirection dataScrollDirectionGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataFont = null;
        java.lang.String dataFontGet = null;
        de.syreren.utils.ObservableDeltaInt dataErrorVisible = null;
        int dataErrorVisibleGet = 0;
        kotlin.jvm.functions.Function2<java.lang.String,de.syreren.JSON,kotlin.Unit> dataLinkListener = null;
        de.syreren.utils.ObservableDeltaInt dataProgressVisible = null;
        int dataProgressVisibleGet = 0;
        de.syreren.utils.ObservableDeltaBoolean dataZoomable = null;
        boolean dataZoomableGet = false;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        float dataAlphaGet = 0f;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataLinkEvent = null;
        java.lang.String dataLinkEventGet = null;
        de.syreren.utils.ObservableDeltaInt dataProgressBarVisible = null;
        int dataProgressBarVisibleGet = 0;
        de.syreren.views.layer.views.LayerPDFViewModel.State dataState = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> dataIndexListener = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataFontSize = null;
        java.lang.String dataFontSizeGet = null;
        de.syreren.utils.ObservableDeltaField<java.io.File> dataPdfFile = null;
        java.io.File dataPdfFileGet = null;
        de.syreren.utils.ObservableDeltaInt dataFontColor = null;
        int dataFontColorGet = 0;
        de.syreren.utils.ObservableDeltaInt dataProgress = null;
        int dataProgressGet = 0;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataErrorMessage = null;
        java.lang.String dataErrorMessageGet = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> dataClickListener = null;

        // 0x1ffff covers bits 0 to 16, every flag in the mapping, so the reads run only when at
        // least one of them is set.
        if ((dirtyFlags & 0x1ffffL) != 0) {


            // Each mask is the field's own bit plus 0x18000 (new model or full invalidation). For
            // example, 0x18001 runs when isVisible changed, when the model was replaced, or after
            // invalidateAll.
            if ((dirtyFlags & 0x18001L) != 0) {

                    if (data != null) {
                        // read data.isVisible
                        dataIsVisible = data.isVisible();
                    }
                    // updateRegistration moves the listener for local field 0 onto the current
                    // observable and drops the old one. Passing null when the model or property is
                    // null only unregisters, so later changes on a replaced observable no longer
                    // reach onFieldChange.
                    updateRegistration(0, dataIsVisible);

                    if (dataIsVisible != null) {
                        // read data.isVisible.get
                        dataIsVisibleGet = dataIsVisible.get();
                    }
            }
            if ((dirtyFlags & 0x18002L) != 0) {

                    if (data != null) {
                        // read data.linkRegex
                        dataLinkRegex = data.getLinkRegex();
                    }
                    updateRegistration(1, dataLinkRegex);

                    if (dataLinkRegex != null) {
                        // read data.linkRegex.get
                        dataLinkRegexGet = dataLinkRegex.get();
                    }
            }
            // The state and the three listeners are plain values, not observables, so they are
            // read only when the model is replaced or everything is invalidated. Changing them on
            // the same model does not reach the view until one of those happens.
            if ((dirtyFlags & 0x18000L) != 0) {

                    if (data != null) {
                        // read data.linkListener
                        dataLinkListener = data.getLinkListener();
                        // read data.indexListener
                        dataIndexListener = data.getIndexListener();
                        // read data.state
                        dataState = data.getState();
                        // read data.clickListener
                        dataClickListener = data.getClickListener();
                    }
            }
            if ((dirtyFlags & 0x18004L) != 0) {

                    if (data != null) {
                        // read data.scrollDirection
                        dataScrollDirection = data.getScrollDirection();
                    }
                    updateRegistration(2, dataScrollDirection);

                    if (dataScrollDirection != null) {
                        // read data.scrollDirection.get
                        dataScrollDirectionGet = dataScrollDirection.get();
                    }
            }
            if ((dirtyFlags & 0x18008L) != 0) {

                    if (data != null) {
                        // read data.font
                        dataFont = data.getFont();
                    }
                    updateRegistration(3, dataFont);

                    if (dataFont != null) {
                        // read data.font.get
                        dataFontGet = dataFont.get();
                    }
            }
            if ((dirtyFlags & 0x18010L) != 0) {

                    if (data != null) {
                        // read data.errorVisible
                        dataErrorVisible = data.getErrorVisible();
                    }
                    updateRegistration(4, dataErrorVisible);

                    if (dataErrorVisible != null) {
                        // read data.errorVisible.get
                        dataErrorVisibleGet = dataErrorVisible.get();
                    }
            }
            if ((dirtyFlags & 0x18020L) != 0) {

                    if (data != null) {
                        // read data.progressVisible
                        dataProgressVisible = data.getProgressVisible();
                    }
                    updateRegistration(5, dataProgressVisible);

                    if (dataProgressVisible != null) {
                        // read data.progressVisible.get
                        dataProgressVisibleGet = dataProgressVisible.get();
                    }
            }
            if ((dirtyFlags & 0x18040L) != 0) {

                    if (data != null) {
                        // read data.alpha
                        dataAlpha = data.getAlpha();
                    }
                    updateRegistration(6, dataAlpha);

                    if (dataAlpha != null) {
                        // read data.alpha.get
                        dataAlphaGet = dataAlpha.get();
                    }
            }
            if ((dirtyFlags & 0x18080L) != 0) {

                    if (data != null) {
                        // read data.linkEvent
                        dataLinkEvent = data.getLinkEvent();
                    }
                    updateRegistration(7, dataLinkEvent);

                    if (dataLinkEvent != null) {
                        // read data.linkEvent.get
                        dataLinkEventGet = dataLinkEvent.get();
                    }
            }
            if ((dirtyFlags & 0x18100L) != 0) {

                    if (data != null) {
                        // read data.progressBarVisible
                        dataProgressBarVisible = data.getProgressBarVisible();
                    }
                    updateRegistration(8, dataProgressBarVisible);

                    if (dataProgressBarVisible != null) {
                        // read data.progressBarVisible.get
                        dataProgressBarVisibleGet = dataProgressBarVisible.get();
                    }
            }
            if ((dirtyFlags & 0x18200L) != 0) {

                    if (data != null) {
                        // read data.zoomable
                        dataZoomable = data.getZoomable();
                    }
                    updateRegistration(9, dataZoomable);

                    if (dataZoomable != null) {
                        // read data.zoomable.get
                        dataZoomableGet = dataZoomable.get();
                    }
            }
            if ((dirtyFlags & 0x18400L) != 0) {

                    if (data != null) {
                        // read data.fontSize
                        dataFontSize = data.getFontSize();
                    }
                    updateRegistration(10, dataFontSize);

                    if (dataFontSize != null) {
                        // read data.fontSize.get
                        dataFontSizeGet = dataFontSize.get();
                    }
            }
            if ((dirtyFlags & 0x18800L) != 0) {

                    if (data != null) {
                        // read data.pdfFile
                        dataPdfFile = data.getPdfFile();
                    }
                    updateRegistration(11, dataPdfFile);

                    if (dataPdfFile != null) {
                        // read data.pdfFile.get
                        dataPdfFileGet = dataPdfFile.get();
                    }
            }
            // 0x19000 is bit 12 (0x1000, fontColor) plus the shared 0x18000.
            if ((dirtyFlags & 0x19000L) != 0) {

                    if (data != null) {
                        // read data.fontColor
                        dataFontColor = data.getFontColor();
                    }
                    updateRegistration(12, dataFontColor);

                    if (dataFontColor != null) {
                        // read data.fontColor.get
                        dataFontColorGet = dataFontColor.get();
                    }
            }
            // 0x1a000 is bit 13 (0x2000, progress) plus 0x18000; the read here and the setProgress
            // call below use the same mask.
            if ((dirtyFlags & 0x1a000L) != 0) {

                    if (data != null) {
                        // read data.progress
                        dataProgress = data.getProgress();
                    }
                    updateRegistration(13, dataProgress);

                    if (dataProgress != null) {
                        // read data.progress.get
                        dataProgressGet = dataProgress.get();
                    }
            }
            // 0x1c000 is bit 14 (0x4000, errorMessage) plus 0x18000.
            if ((dirtyFlags & 0x1c000L) != 0) {

                    if (data != null) {
                        // read data.errorMessage
                        dataErrorMessage = data.getErrorMessage();
                    }
                    updateRegistration(14, dataErrorMessage);

                    if (dataErrorMessage != null) {
                        // read data.errorMessage.get
                        dataErrorMessageGet = dataErrorMessage.get();
                    }
            }
        }
        // Views are updated in a separate pass after all reads, and each update is guarded by the
        // same mask as its read. A value is therefore set only when its own field, the model or
        // the whole binding was dirty.
        if ((dirtyFlags & 0x18000L) != 0) {

            this.pdfView.setState(dataState);
            this.pdfView.setClickListener(dataClickListener);
            this.pdfView.setLinkListener(dataLinkListener);
            this.pdfView.setIndexListener(dataIndexListener);
        }
        if ((dirtyFlags & 0x18080L) != 0) {

            this.pdfView.setLinkEvent(dataLinkEventGet);
        }
        if ((dirtyFlags & 0x18002L) != 0) {

            this.pdfView.setLinkRegex(dataLinkRegexGet);
        }
        if ((dirtyFlags & 0x18200L) != 0) {

            this.pdfView.setZoomable(dataZoomableGet);
        }
        if ((dirtyFlags & 0x18004L) != 0) {

            this.pdfView.setScrollDirection(dataScrollDirectionGet);
        }
        // setPdfFile is called after linkEvent, linkRegex, zoomable and scrollDirection in the
        // same pass, so when several are dirty together the view already holds those settings when
        // the file arrives; font and font size are set after it.
        if ((dirtyFlags & 0x18800L) != 0) {

            this.pdfView.setPdfFile(dataPdfFileGet);
        }
        if ((dirtyFlags & 0x18008L) != 0) {

            this.pdfView.setFont(dataFontGet);
        }
        if ((dirtyFlags & 0x18400L) != 0) {

            this.pdfView.setFontSize(dataFontSizeGet);
        }
        if ((dirtyFlags & 0x18001L) != 0) {

            // The raw int is passed as the visibility, so the model has to supply View visibility
            // constants such as VISIBLE, INVISIBLE or GONE.
            this.pdfView.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0x18040L) != 0) {
            // setAlpha needs API 11
            if(getBuildSdkInt() >= 11) {

                this.pdfView.setAlpha(dataAlphaGet);
            }
        }
        if ((dirtyFlags & 0x18020L) != 0) {

            this.progressIndicator.setVisibility(dataProgressVisibleGet);
        }
        if ((dirtyFlags & 0x1a000L) != 0) {

            this.progressBar.setProgress(dataProgressGet);
        }
        if ((dirtyFlags & 0x18100L) != 0) {

            this.progressBar.setVisibility(dataProgressBarVisibleGet);
        }
        if ((dirtyFlags & 0x1c000L) != 0) {

            // The adapter skips the update when the new text has the same contents as the current
            // text, so rebinding an unchanged message does not reset the view's text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pdfError, dataErrorMessageGet);
        }
        if ((dirtyFlags & 0x19000L) != 0) {

            // The error text colour comes from fontColor (bit 12) and is set independently of the
            // message and its visibility.
            this.pdfError.setTextColor(dataFontColorGet);
        }
        if ((dirtyFlags & 0x18010L) != 0) {

            this.pdfError.setVisibility(dataErrorVisibleGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.linkRegex
        flag 2 (0x4L): data.scrollDirection
        flag 3 (0x8L): data.font
        flag 4 (0x10L): data.errorVisible
        flag 5 (0x20L): data.progressVisible
        flag 6 (0x40L): data.alpha
        flag 7 (0x80L): data.linkEvent
        flag 8 (0x100L): data.progressBarVisible
        flag 9 (0x200L): data.zoomable
        flag 10 (0x400L): data.fontSize
        flag 11 (0x800L): data.pdfFile
        flag 12 (0x1000L): data.fontColor
        flag 13 (0x2000L): data.progress
        flag 14 (0x4000L): data.errorMessage
        flag 15 (0x8000L): data
        flag 16 (0x10000L): null
    flag mapping end*/
}
