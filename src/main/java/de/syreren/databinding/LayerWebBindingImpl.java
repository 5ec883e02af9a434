/*
 * Keeps a LayerWebView root and its child views in sync with a LayerWebViewModel through Android
 * data binding. The model arrives through setData or setVariable, and each of its 23 observable
 * fields is registered under a fixed slot number. A change on slot n sets bit n of a long dirty
 * mask; bit 23 marks a new model and bit 24 a full invalidation. executeBindings takes and clears
 * that mask under the object's lock, re-reads only the fields whose bit (or bit 23 or 24) is set,
 * re-registers them and pushes their values into the views. Every read and write of the mask is
 * synchronized on this, so a change that arrives during a pass survives for the next one.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.R;

/**
 * Binding for a layout with nine mapped views. Indices 0 to 5 come from the layout's binding tags
 * and 6 to 8 come from the id table below.
 */
public class LayerWebBindingImpl extends LayerWebBinding {

    /**
     * Always null here, so this binding has no included child bindings whose pending state
     * hasPendingBindings or invalidateAll would need to consider.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array for views that carry no binding expression and
     * are therefore found by id rather than by tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Kept null because the layout includes no other bound layouts.
        sIncludes = null;
        // Slots 6, 7 and 8 must stay below the array size of 9 passed to mapBindings, or the
        // constructor's casts would index past the end.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pdfView, 6);
        sViewsWithIds.put(R.id.progress_linear, 7);
        sViewsWithIds.put(R.id.retryText, 8);
    }
    /**
     * Root of the layout (bindings[0]), held separately because most model values are pushed into
     * it through its own setters.
     */
    @NonNull
    private final de.syreren.views.layer.views.LayerWebView mboundView0;

    /**
     * Public entry point. It walks the view tree once to collect the nine views, then hands the
     * array to the private constructor.
     */
    public LayerWebBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 9 must equal the highest bindings index used (8) plus one, and it must cover every
        // id in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    /**
     * Receives the views already located by mapBindings and passes them to the superclass in the
     * order its constructor expects.
     */
    private LayerWebBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 23 is the count of observable slots, matching onFieldChange cases 0 through 22 and the
        // bit positions 0 to 22 in the dirty mask.
        super(bindingComponent, root, 23
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[2]
                , (com.github.barteksc.pdfviewer.PDFView) bindings[6]
                , (android.widget.ProgressBar) bindings[5]
                , (android.widget.ProgressBar) bindings[7]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[3]
                , (de.syreren.custom.ExtendedWebView) bindings[1]
        );
        // Clearing the binding tags on views that had them stops a later tree walk from treating
        // them as unbound tagged views.
        this.disableOverlay.setTag(null);
        // The root cast is unchecked, so the layout's top element must be a LayerWebView or
        // construction throws ClassCastException.
        this.mboundView0 = (de.syreren.views.layer.views.LayerWebView) bindings[0];
        this.mboundView0.setTag(null);
        this.noViewer.setTag(null);
        this.progress.setTag(null);
        this.shownExternally.setTag(null);
        this.webView.setTag(null);
        // Attaches this binding to the root view so it can later be retrieved from that view.
        setRootTag(root);
        // Must run last, after every field is assigned, because it schedules the first
        // executeBindings that reads those views.
        invalidateAll();
    }

    /**
     * Forces the next pass to recompute everything. Bit 24 is part of every mask tested in
     * executeBindings (each contains 0x1800000), so all 23 fields and the non-observable state are
     * re-read.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment rather than OR: any finer-grained bits already set are subsumed by
            // bit 24, and it also replaces the all-ones initial value of the field.
            mDirtyFlags = 0x1000000L;
        }
        // Runs outside the lock so the rebind scheduling does not hold this object's monitor.
        requestRebind();
    }

    /**
     * Reports only this binding's own mask, since sIncludes is null and there are no child
     * bindings to ask.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including a lone field bit such as 0x80 for alpha, means a pass is
            // still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic setter used by name-agnostic callers. It accepts only the BR.data variable and
     * returns false for every other id without changing anything.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // The cast is unchecked, so passing a non-LayerWebViewModel object for BR.data throws
        // ClassCastException. Passing null is allowed and clears the model.
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerWebViewModel) variable);
        } else {
            // Signals to the caller that this layout declares no variable with the given id.
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Replaces the model. The old model's field listeners stay in place until the next
     * executeBindings re-registers each slot against the new model's fields.
     */
    @Override
    public void setData(@Nullable de.syreren.views.layer.views.LayerWebViewModel Data) {
        // Stored before the flag is raised, so the pass triggered below always sees this model or
        // a later one.
        this.mData = Data;
        synchronized (this) {
            // Bit 23 (0x800000) appears in every executeBindings mask, so a new model causes all
            // 23 fields plus state to be read again.
            mDirtyFlags |= 0x800000L;
        }
        // Lets any observer bound to this binding's own data property learn of the replacement.
        notifyPropertyChanged(BR.data);
        // Schedules the pass; without it the new model would not reach the views until some other
        // change triggered a rebind.
        super.requestRebind();
    }

    /**
     * Callback from the base class when an observable registered under localFieldId changes. The
     * slot numbers here must match the first argument of each updateRegistration call in
     * executeBindings.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case casts to the exact observable type registered for that slot, so registering a
        // different type under a slot number would fail here at runtime.
        switch (localFieldId) {
            case 0:
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1:
                return onChangeDataNavigationType((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 2:
                return onChangeDataClosePdf((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 3:
                return onChangeDataShowWebView((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 4:
                return onChangeDataReload((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 5:
                return onChangeDataNoViewerText((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 6:
                return onChangeDataParentInformation((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 7:
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 8:
                return onChangeDataUrlParameter((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 9:
                return onChangeDataWebLayerType((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 10:
                return onChangeDataShownExternallyText((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 11:
                return onChangeDataUrlSuffix((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 12:
                return onChangeDataGoBack((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 13:
                return onChangeDataShowNoViewer((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 14:
                return onChangeDataBlockedUrls((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 15:
                return onChangeDataShowExternally((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 16:
                return onChangeDataValue((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 17:
                return onChangeDataAllowedUrls((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 18:
                return onChangeDataLoadPdf((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 19:
                return onChangeDataBaseUrl((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 20:
                return onChangeDataTrustedUrls((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 21:
                return onChangeDataShowProgress((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 22:
                return onChangeDataShowOverlay((de.syreren.utils.ObservableDeltaInt) object, fieldId);
        }
        // Slot numbers outside 0 to 22 are ignored and report no change.
        return false;
    }

    /**
     * Slot 0: marks bit 0x1, which is tested only by the 0x1800001 masks, so only isVisible is
     * re-read and only the root's visibility is reset.
     */
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
        // Only a whole-object notification counts as a change. Notifications for any other
        // property id of the observable return false and leave the mask untouched.
        if (fieldId == BR._all) {
            synchronized (this) {
                // OR keeps bits raised by other fields since the last pass, so several changes
                // before one pass are all applied together.
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // A false result tells the base class nothing needs rebinding.
        return false;
    }

    /**
     * Slot 1, bit 0x2: triggers only setNavigationType on the root.
     */
    private boolean onChangeDataNavigationType(de.syreren.utils.ObservableDeltaInt DataNavigationType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 2, bit 0x4: triggers only setClosePdf on the root.
     */
    private boolean onChangeDataClosePdf(de.syreren.utils.ObservableDeltaInt DataClosePdf, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 3, bit 0x8: matches only the 0x1800008 masks, which drive webView's visibility.
     */
    private boolean onChangeDataShowWebView(de.syreren.utils.ObservableDeltaInt DataShowWebView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 4, bit 0x10: triggers only setReload on the root.
     */
    private boolean onChangeDataReload(de.syreren.utils.ObservableDeltaInt DataReload, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 5, bit 0x20: updates noViewer's text only. Its visibility follows a separate bit,
     * 0x2000, so changing one leaves the other as it was.
     */
    private boolean onChangeDataNoViewerText(de.syreren.utils.ObservableDeltaField<String> DataNoViewerText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 6, bit 0x40: re-reads the ParentInformation object and passes it to the root.
     */
    private boolean onChangeDataParentInformation(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerWebViewModel.ParentInformation> DataParentInformation, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 7, bit 0x80: for example, an alpha change gives a mask of 0x80, which is nonzero only
     * against 0x1800080, so just the alpha read and setAlpha run.
     */
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 8, bit 0x100: triggers only setUrlParameter on the root.
     */
    private boolean onChangeDataUrlParameter(de.syreren.utils.ObservableDeltaField<String> DataUrlParameter, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 9, bit 0x200: triggers only setWebLayerType on the root.
     */
    private boolean onChangeDataWebLayerType(de.syreren.utils.ObservableDeltaInt DataWebLayerType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 10, bit 0x400: updates shownExternally's text. Its visibility uses bit 0x8000 instead.
     */
    private boolean onChangeDataShownExternallyText(de.syreren.utils.ObservableDeltaField<String> DataShownExternallyText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 11, bit 0x800: triggers only setUrlSuffix on the root.
     */
    private boolean onChangeDataUrlSuffix(de.syreren.utils.ObservableDeltaField<String> DataUrlSuffix, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 12, bit 0x1000: triggers only setGoBack on the root.
     */
    private boolean onChangeDataGoBack(de.syreren.utils.ObservableDeltaInt DataGoBack, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 13, bit 0x2000: drives noViewer's visibility.
     */
    private boolean onChangeDataShowNoViewer(de.syreren.utils.ObservableDeltaInt DataShowNoViewer, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 14, bit 0x4000: fires only when the whole list field reports a change. Mutating the
     * list held inside it without notifying raises no bit.
     */
    private boolean onChangeDataBlockedUrls(de.syreren.utils.ObservableDeltaField<java.util.List<String>> DataBlockedUrls, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 15, bit 0x8000: drives shownExternally's visibility.
     */
    private boolean onChangeDataShowExternally(de.syreren.utils.ObservableDeltaInt DataShowExternally, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 16, bit 0x10000: triggers only setValue on the root.
     */
    private boolean onChangeDataValue(de.syreren.utils.ObservableDeltaField<String> DataValue, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 17, bit 0x20000: as with the blocked list, only a notification from the field itself
     * re-sends the allowed list.
     */
    private boolean onChangeDataAllowedUrls(de.syreren.utils.ObservableDeltaField<java.util.List<String>> DataAllowedUrls, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 18, bit 0x40000: triggers only setLoadPdf on the root.
     */
    private boolean onChangeDataLoadPdf(de.syreren.utils.ObservableDeltaField<String> DataLoadPdf, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 19, bit 0x80000: triggers only setBaseUrl on the root.
     */
    private boolean onChangeDataBaseUrl(de.syreren.utils.ObservableDeltaField<String> DataBaseUrl, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 20, bit 0x100000: matches 0x1900000 (bits 20, 23 and 24) and re-sends the trusted list.
     */
    private boolean onChangeDataTrustedUrls(de.syreren.utils.ObservableDeltaField<java.util.List<String>> DataTrustedUrls, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 21, bit 0x200000: matches 0x1a00000 (bits 21, 23 and 24) and sets progress visibility.
     */
    private boolean onChangeDataShowProgress(de.syreren.utils.ObservableDeltaInt DataShowProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 22, bit 0x400000: the highest field bit. It matches 0x1c00000 (bits 22 to 24) and sets
     * disableOverlay visibility.
     */
    private boolean onChangeDataShowOverlay(de.syreren.utils.ObservableDeltaInt DataShowOverlay, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies pending changes in two phases. It first reads and re-registers each dirty field from
     * the current model, then pushes the read values into the views under the same masks.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and zeroed in one locked step. A change that lands while views are
        // being updated sets fresh bits and so triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every local starts at null, 0 or 0.0f. When data or a field is null, that default is
        // what gets pushed, for example setVisibility(0), which is View.VISIBLE, and
        // setAlpha(0.0f).
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        int dataIsVisibleGet = 0;
        de.syreren.utils.ObservableDeltaInt dataNavigationType = null;
        int dataNavigationTypeGet = 0;
        de.syreren.utils.ObservableDeltaInt dataClosePdf = null;
        int dataClosePdfGet = 0;
        de.syreren.utils.ObservableDeltaInt dataShowWebView = null;
        int dataShowWebViewGet = 0;
        de.syreren.utils.ObservableDeltaInt dataReload = null;
        int dataReloadGet = 0;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataNoViewerText = null;
        java.lang.String dataNoViewerTextGet = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerWebViewModel.ParentInformation> dataParentInformation = null;
        de.syreren.views.layer.views.LayerWebViewModel.ParentInformation dataParentInformationGet = null;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        float dataAlphaGet = 0.0f;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataUrlParameter = null;
        java.lang.String dataUrlParameterGet = null;
        de.syreren.utils.ObservableDeltaInt dataWebLayerType = null;
        int dataWebLayerTypeGet = 0;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataShownExternallyText = null;
        java.lang.String dataShownExternallyTextGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataUrlSuffix = null;
        java.lang.String dataUrlSuffixGet = null;
        de.syreren.utils.ObservableDeltaInt dataGoBack = null;
        int dataGoBackGet = 0;
        de.syreren.utils.ObservableDeltaInt dataShowNoViewer = null;
        int dataShowNoViewerGet = 0;
        de.syreren.utils.ObservableDeltaField<java.util.List<java.lang.String>> dataBlockedUrls = null;
        java.util.List<java.lang.String> dataBlockedUrlsGet = null;
        de.syreren.utils.ObservableDeltaInt dataShowExternally = null;
        int dataShowExternallyGet = 0;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataValue = null;
        java.lang.String dataValueGet = null;
        de.syreren.views.layer.views.LayerWebViewModel.WebState dataState = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<java.lang.String>> dataAllowedUrls = null;
        java.util.List<java.lang.String> dataAllowedUrlsGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataLoadPdf = null;
        java.lang.String dataLoadPdfGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataBaseUrl = null;
        java.lang.String dataBaseUrlGet = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<java.lang.String>> dataTrustedUrls = null;
        java.util.List<java.lang.String> dataTrustedUrlsGet = null;
        de.syreren.utils.ObservableDeltaInt dataShowProgress = null;
        int dataShowProgressGet = 0;
        de.syreren.utils.ObservableDeltaInt dataShowOverlay = null;
        int dataShowOverlayGet = 0;

        // Read once into a local so the whole pass uses one model even if setData runs
        // concurrently.
        de.syreren.views.layer.views.LayerWebViewModel data = mData;

        // 0x1ffffff covers bits 0 to 24. With no bit set, no field is read, and every view update
        // below is also skipped.
        if ((dirtyFlags & 0x1ffffffL) != 0) {


            // Each block tests its own field bit together with bits 23 and 24. For example,
            // 0x1800001 is bit 0 (isVisible), bit 23 (new model) and bit 24 (invalidateAll).
            if (((dirtyFlags & 0x1800001L) != 0)) {

                if (data != null) {
                    // read data.isVisible
                    dataIsVisible = data.isVisible();
                }
                // Re-binds slot 0 to the current observable on every entry, so after setData the
                // listener follows the new model's field. A null argument leaves the slot watching
                // nothing.
                updateRegistration(0, dataIsVisible);

                // Only reached after registration, so even a null observable still updates the
                // slot before the default value is used.
                if (dataIsVisible != null) {
                    // read data.isVisible.get()
                    dataIsVisibleGet = dataIsVisible.get();
                }
            }
            if (((dirtyFlags & 0x1800002L) != 0)) {

                if (data != null) {
                    // read data.navigationType
                    dataNavigationType = data.getNavigationType();
                }
                updateRegistration(1, dataNavigationType);

                if (dataNavigationType != null) {
                    // read data.navigationType.get()
                    dataNavigationTypeGet = dataNavigationType.get();
                }
            }
            if (((dirtyFlags & 0x1800004L) != 0)) {

                if (data != null) {
                    // read data.closePdf
                    dataClosePdf = data.getClosePdf();
                }
                updateRegistration(2, dataClosePdf);

                if (dataClosePdf != null) {
                    // read data.closePdf.get()
                    dataClosePdfGet = dataClosePdf.get();
                }
            }
            if (((dirtyFlags & 0x1800008L) != 0)) {

                if (data != null) {
                    // read data.showWebView
                    dataShowWebView = data.getShowWebView();
                }
                updateRegistration(3, dataShowWebView);

                if (dataShowWebView != null) {
                    // read data.showWebView.get()
                    dataShowWebViewGet = dataShowWebView.get();
                }
            }
            if (((dirtyFlags & 0x1800010L) != 0)) {

                if (data != null) {
                    // read data.reload
                    dataReload = data.getReload();
                }
                updateRegistration(4, dataReload);

                if (dataReload != null) {
                    // read data.reload.get()
                    dataReloadGet = dataReload.get();
                }
            }
            if (((dirtyFlags & 0x1800020L) != 0)) {

                if (data != null) {
                    // read data.noViewerText
                    dataNoViewerText = data.getNoViewerText();
                }
                updateRegistration(5, dataNoViewerText);

                if (dataNoViewerText != null) {
                    // read data.noViewerText.get()
                    dataNoViewerTextGet = dataNoViewerText.get();
                }
            }
            if (((dirtyFlags & 0x1800040L) != 0)) {

                if (data != null) {
                    // read data.parentInformation
                    dataParentInformation = data.getParentInformation();
                }
                updateRegistration(6, dataParentInformation);

                if (dataParentInformation != null) {
                    // read data.parentInformation.get()
                    dataParentInformationGet = dataParentInformation.get();
                }
            }
            if (((dirtyFlags & 0x1800080L) != 0)) {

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
            if (((dirtyFlags & 0x1800100L) != 0)) {

                if (data != null) {
                    // read data.urlParameter
                    dataUrlParameter = data.getUrlParameter();
                }
                updateRegistration(8, dataUrlParameter);

                if (dataUrlParameter != null) {
                    // read data.urlParameter.get()
                    dataUrlParameterGet = dataUrlParameter.get();
                }
            }
            if (((dirtyFlags & 0x1800200L) != 0)) {

                if (data != null) {
                    // read data.webLayerType
                    dataWebLayerType = data.getWebLayerType();
                }
                updateRegistration(9, dataWebLayerType);

                if (dataWebLayerType != null) {
                    // read data.webLayerType.get()
                    dataWebLayerTypeGet = dataWebLayerType.get();
                }
            }
            if (((dirtyFlags & 0x1800400L) != 0)) {

                if (data != null) {
                    // read data.shownExternallyText
                    dataShownExternallyText = data.getShownExternallyText();
                }
                updateRegistration(10, dataShownExternallyText);

                if (dataShownExternallyText != null) {
                    // read data.shownExternallyText.get()
                    dataShownExternallyTextGet = dataShownExternallyText.get();
                }
            }
            if (((dirtyFlags & 0x1800800L) != 0)) {

                if (data != null) {
                    // read data.urlSuffix
                    dataUrlSuffix = data.getUrlSuffix();
                }
                updateRegistration(11, dataUrlSuffix);

                if (dataUrlSuffix != null) {
                    // read data.urlSuffix.get()
                    dataUrlSuffixGet = dataUrlSuffix.get();
                }
            }
            if (((dirtyFlags & 0x1801000L) != 0)) {

                if (data != null) {
                    // read data.goBack
                    dataGoBack = data.getGoBack();
                }
                updateRegistration(12, dataGoBack);

                if (dataGoBack != null) {
                    // read data.goBack.get()
                    dataGoBackGet = dataGoBack.get();
                }
            }
            if (((dirtyFlags & 0x1802000L) != 0)) {

                if (data != null) {
                    // read data.showNoViewer
                    dataShowNoViewer = data.getShowNoViewer();
                }
                updateRegistration(13, dataShowNoViewer);

                if (dataShowNoViewer != null) {
                    // read data.showNoViewer.get()
                    dataShowNoViewerGet = dataShowNoViewer.get();
                }
            }
            if (((dirtyFlags & 0x1804000L) != 0)) {

                if (data != null) {
                    // read data.blockedUrls
                    dataBlockedUrls = data.getBlockedUrls();
                }
                updateRegistration(14, dataBlockedUrls);

                if (dataBlockedUrls != null) {
                    // read data.blockedUrls.get()
                    dataBlockedUrlsGet = dataBlockedUrls.get();
                }
            }
            if (((dirtyFlags & 0x1808000L) != 0)) {

                if (data != null) {
                    // read data.showExternally
                    dataShowExternally = data.getShowExternally();
                }
                updateRegistration(15, dataShowExternally);

                if (dataShowExternally != null) {
                    // read data.showExternally.get()
                    dataShowExternallyGet = dataShowExternally.get();
                }
            }
            if (((dirtyFlags & 0x1810000L) != 0)) {

                if (data != null) {
                    // read data.value
                    dataValue = data.getValue();
                }
                updateRegistration(16, dataValue);

                if (dataValue != null) {
                    // read data.value.get()
                    dataValueGet = dataValue.get();
                }
            }
            // State is read only on a new model or a full invalidation and is never registered.
            // Changes inside the state object reach the view only through setData or
            // invalidateAll.
            if (((dirtyFlags & 0x1800000L) != 0)) {

                if (data != null) {
                    // read data.state
                    dataState = data.getState();
                }
            }
            if (((dirtyFlags & 0x1820000L) != 0)) {

                if (data != null) {
                    // read data.allowedUrls
                    dataAllowedUrls = data.getAllowedUrls();
                }
                updateRegistration(17, dataAllowedUrls);

                if (dataAllowedUrls != null) {
                    // read data.allowedUrls.get()
                    dataAllowedUrlsGet = dataAllowedUrls.get();
                }
            }
            if (((dirtyFlags & 0x1840000L) != 0)) {

                if (data != null) {
                    // read data.loadPdf
                    dataLoadPdf = data.getLoadPdf();
                }
                updateRegistration(18, dataLoadPdf);

                if (dataLoadPdf != null) {
                    // read data.loadPdf.get()
                    dataLoadPdfGet = dataLoadPdf.get();
                }
            }
            if (((dirtyFlags & 0x1880000L) != 0)) {

                if (data != null) {
                    // read data.baseUrl
                    dataBaseUrl = data.getBaseUrl();
                }
                updateRegistration(19, dataBaseUrl);

                if (dataBaseUrl != null) {
                    // read data.baseUrl.get()
                    dataBaseUrlGet = dataBaseUrl.get();
                }
            }
            if (((dirtyFlags & 0x1900000L) != 0)) {

                if (data != null) {
                    // read data.trustedUrls
                    dataTrustedUrls = data.getTrustedUrls();
                }
                updateRegistration(20, dataTrustedUrls);

                if (dataTrustedUrls != null) {
                    // read data.trustedUrls.get()
                    dataTrustedUrlsGet = dataTrustedUrls.get();
                }
            }
            if (((dirtyFlags & 0x1a00000L) != 0)) {

                if (data != null) {
                    // read data.showProgress
                    dataShowProgress = data.getShowProgress();
                }
                updateRegistration(21, dataShowProgress);

                if (dataShowProgress != null) {
                    // read data.showProgress.get()
                    dataShowProgressGet = dataShowProgress.get();
                }
            }
            if (((dirtyFlags & 0x1c00000L) != 0)) {

                if (data != null) {
                    // read data.showOverlay
                    dataShowOverlay = data.getShowOverlay();
                }
                updateRegistration(22, dataShowOverlay);

                if (dataShowOverlay != null) {
                    // read data.showOverlay.get()
                    dataShowOverlayGet = dataShowOverlay.get();
                }
            }
        }

        // The second phase reuses the same masks as the reads, so a view is touched only when its
        // source value was just recomputed.
        if ((dirtyFlags & 0x1c00000L) != 0) {

            // The int from the model is passed straight to setVisibility, so it must hold a View
            // visibility constant such as 0, 4 or 8.
            this.disableOverlay.setVisibility(dataShowOverlayGet);
        }
        // Uses the same condition as the state read, so setState receives null when the model is
        // null.
        if ((dirtyFlags & 0x1800000L) != 0) {

            // During a full pass the root receives state first, then parent information, URL
            // parts, navigation, layer type, URL lists, value and the reload, PDF and back
            // triggers, in this fixed order.
            this.mboundView0.setState(dataState);
        }
        // Passes the unwrapped ParentInformation value, not the observable, so the root never
        // holds the field itself.
        if ((dirtyFlags & 0x1800040L) != 0) {

            this.mboundView0.setParentInformation(dataParentInformationGet);
        }
        if ((dirtyFlags & 0x1880000L) != 0) {

            this.mboundView0.setBaseUrl(dataBaseUrlGet);
        }
        if ((dirtyFlags & 0x1800800L) != 0) {

            this.mboundView0.setUrlSuffix(dataUrlSuffixGet);
        }
        if ((dirtyFlags & 0x1800100L) != 0) {

            this.mboundView0.setUrlParameter(dataUrlParameterGet);
        }
        if ((dirtyFlags & 0x1800002L) != 0) {

            this.mboundView0.setNavigationType(dataNavigationTypeGet);
        }
        if ((dirtyFlags & 0x1800200L) != 0) {

            this.mboundView0.setWebLayerType(dataWebLayerTypeGet);
        }
        if ((dirtyFlags & 0x1820000L) != 0) {

            this.mboundView0.setAllowedUrls(dataAllowedUrlsGet);
        }
        if ((dirtyFlags & 0x1804000L) != 0) {

            this.mboundView0.setBlockedUrls(dataBlockedUrlsGet);
        }
        if ((dirtyFlags & 0x1900000L) != 0) {

            this.mboundView0.setTrustedUrls(dataTrustedUrlsGet);
        }
        if ((dirtyFlags & 0x1810000L) != 0) {

            this.mboundView0.setValue(dataValueGet);
        }
        if ((dirtyFlags & 0x1800010L) != 0) {

            this.mboundView0.setReload(dataReloadGet);
        }
        if ((dirtyFlags & 0x1840000L) != 0) {

            this.mboundView0.setLoadPdf(dataLoadPdfGet);
        }
        if ((dirtyFlags & 0x1800004L) != 0) {

            this.mboundView0.setClosePdf(dataClosePdfGet);
        }
        if ((dirtyFlags & 0x1801000L) != 0) {

            this.mboundView0.setGoBack(dataGoBackGet);
        }
        // Visibility and alpha are applied to the root after all its content setters in the same
        // pass.
        if ((dirtyFlags & 0x1800001L) != 0) {

            // As with the child views, the int goes directly to View.setVisibility.
            this.mboundView0.setVisibility(dataIsVisibleGet);
        }
        // View.setAlpha exists only from API level 11, so on older builds alpha changes are read
        // and registered but not applied.
        if (((dirtyFlags & 0x1800080L) != 0) && (getBuildSdkInt() >= 11)) {

            this.mboundView0.setAlpha(dataAlphaGet);
        }
        // The noViewer text and its visibility are updated under separate masks, 0x1800020 and
        // 0x1802000, so either can change alone.
        if ((dirtyFlags & 0x1800020L) != 0) {

            // Routed through the library's TextView adapter rather than calling setText directly.
            // A null string is passed through unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.noViewer, dataNoViewerTextGet);
        }
        if ((dirtyFlags & 0x1802000L) != 0) {

            this.noViewer.setVisibility(dataShowNoViewerGet);
        }
        if ((dirtyFlags & 0x1a00000L) != 0) {

            this.progress.setVisibility(dataShowProgressGet);
        }
        if ((dirtyFlags & 0x1800400L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.shownExternally, dataShownExternallyTextGet);
        }
        if ((dirtyFlags & 0x1808000L) != 0) {

            this.shownExternally.setVisibility(dataShowExternallyGet);
        }
        // Bit 0x8 alone re-reads showWebView and changes only webView's visibility. This is the
        // last update of the pass.
        if ((dirtyFlags & 0x1800008L) != 0) {

            this.webView.setVisibility(dataShowWebViewGet);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.navigationType
        flag 2 (0x4L): data.closePdf
        flag 3 (0x8L): data.showWebView
        flag 4 (0x10L): data.reload
        flag 5 (0x20L): data.noViewerText
        flag 6 (0x40L): data.parentInformation
        flag 7 (0x80L): data.alpha
        flag 8 (0x100L): data.urlParameter
        flag 9 (0x200L): data.webLayerType
        flag 10 (0x400L): data.shownExternallyText
        flag 11 (0x800L): data.urlSuffix
        flag 12 (0x1000L): data.goBack
        flag 13 (0x2000L): data.showNoViewer
        flag 14 (0x4000L): data.blockedUrls
        flag 15 (0x8000L): data.showExternally
        flag 16 (0x10000L): data.value
        flag 17 (0x20000L): data.allowedUrls
        flag 18 (0x40000L): data.loadPdf
        flag 19 (0x80000L): data.baseUrl
        flag 20 (0x100000L): data.trustedUrls
        flag 21 (0x200000L): data.showProgress
        flag 22 (0x400000L): data.showOverlay
        flag 23 (0x800000L): data
        flag 24 (0x1000000L): null
    flag mapping end*/
}
