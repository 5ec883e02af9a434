/*
 * Binds a LayerGridViewModel to one LayerGridView root view through the AndroidX data binding base
 * class. Each of the model's 21 observable properties owns one bit in the mDirtyFlags bitmask. Bit
 * 21 marks a newly set model and bit 22 a full invalidation. Observable callbacks reach
 * onFieldChange, which sets the matching bit, while setData and invalidateAll set the two high
 * bits and request a rebind. executeBindings then snapshots and clears the mask under the lock,
 * rereads only the properties whose bit is set (or all of them when a high bit is set),
 * re-subscribes to their observables and pushes the values into the view's setters.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;

/**
 * The only view reference is mboundView0. All other state is the inherited mData model and the
 * mDirtyFlags bitmask shared by the callbacks and executeBindings, which always read and write it
 * while synchronized on this.
 */
public class LayerGridWithBarBindingImpl extends LayerGridWithBarBinding {

    /**
     * There are no included layouts, so mapBindings has no nested bindings to collect.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No views are looked up by id; the only collected view is the root, at index 0.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Root view taken from bindings[0]. Every executeBindings pass writes into this view and into
     * nothing else.
     */
    @NonNull
    private final de.syreren.views.layer.views.LayerGridView mboundView0;

    public LayerGridWithBarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 1 asks mapBindings for a single slot, which holds the root view itself;
        // that array is what the private constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private LayerGridWithBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 21 is the number of local observable field ids. It must match cases 0 to 20 in
        // onFieldChange and the ids passed to updateRegistration, so adding or removing a property
        // means changing this count, the switch, the flag bits and the masks together.
        super(bindingComponent, root, 21
        );
        this.mboundView0 = (de.syreren.views.layer.views.LayerGridView) bindings[0];
        // Clears the tag carried by the inflated root view; setRootTag then associates this
        // binding with the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pushes every property, even before
        // setData. With no model, the defaults (0, false, 0.0F, null) reach the view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR is enough. Every mask tested in executeBindings
                // contains 0x400000; for example, 0x400000 & 0x600002 is nonzero, so all 21
                // properties and the state are reread regardless of which other bits were set.
                mDirtyFlags = 0x400000L;
        }
        // Hands the work to the base class, which later calls executeBindings; no view is touched
        // here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings has not yet consumed some change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the data variable is recognised. Any other id leaves the binding untouched and
        // returns false, and a value of the wrong type throws ClassCastException at the cast.
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerGridViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable de.syreren.views.layer.views.LayerGridViewModel Data) {
        // The model is stored before the flag is raised, so a pass that sees bit 21 also sees the
        // new model.
        this.mData = Data;
        synchronized(this) {
            // Bit 21 is part of every mask in executeBindings. A new model therefore rereads all
            // 21 observables, moves every registration to the new model's instances and rereads
            // state.
            mDirtyFlags |= 0x200000L;
        }
        // Notifies listeners observing this binding object that its data property changed,
        // separately from the view update requested next.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id that updateRegistration attached to the observable that fired.
        // The handler for id n sets bit 1 << n; for example, id 10 is insetTop and sets 0x400,
        // which only the insetTop read block and setInsetTop test for apart from the two high
        // bits.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataInsetLeft((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 2 :
                return onChangeDataVerticalItemSpacing((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 3 :
                return onChangeDataScrolling((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeDataGoToName((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 5 :
                return onChangeDataElements((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 6 :
                return onChangeDataColumnSpans((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 7 :
                return onChangeDataDataElements((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 8 :
                return onChangeDataScrollDirection((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 9 :
                return onChangeDataHorizontalItemSpacing((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 10 :
                return onChangeDataInsetTop((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 11 :
                return onChangeDataInsetRight((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 12 :
                return onChangeDataLayerContext((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 13 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 14 :
                return onChangeDataScrollTracking((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 15 :
                return onChangeDataLayoutEngine((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 16 :
                return onChangeDataColumnCount((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 17 :
                return onChangeDataUsingData((androidx.databinding.ObservableBoolean) object, fieldId);
            case 18 :
                return onChangeDataInsetBottom((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 19 :
                return onChangeDataGoToIndex((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 20 :
                return onChangeDataSystemInsets((de.syreren.utils.ObservableDeltaField) object, fieldId);
        }
        // Unknown ids report no change, so nothing is marked dirty.
        return false;
    }
    /**
     * Every handler follows this pattern: only a whole-object notification (fieldId equal to
     * BR._all) sets the bit and returns true; a notification with any other fieldId is ignored and
     * returns false, leaving the view as it is.
     */
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 0 is tested by mask 0x600001, which gates both the isVisible read and
                // setVisibility.
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetLeft(de.syreren.utils.ObservableDeltaInt DataInsetLeft, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 1 reaches setInsetLeft. The four insets use bits 1, 10, 11 and 18, so a
                // change to one inset never rereads the others.
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataVerticalItemSpacing(de.syreren.utils.ObservableDeltaField<String> DataVerticalItemSpacing, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataScrolling(androidx.databinding.ObservableBoolean DataScrolling, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // scrolling is an ObservableBoolean rather than one of the delta types, but it is
                // dirtied in exactly the same way.
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataGoToName(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGridViewModel.NameIteration> DataGoToName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataElements(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.ContainerView>> DataElements, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // elements (bit 5) and columnSpans (bit 6) are separate observables, so replacing
                // only the list does not reread or resend the spans map.
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataColumnSpans(de.syreren.utils.ObservableDeltaField<java.util.Map<de.syreren.views.layer.ContainerView, java.lang.Integer>> DataColumnSpans, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataDataElements(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.custom.GridData>> DataDataElements, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataScrollDirection(de.syreren.utils.ObservableDeltaField<de.syreren.enums.LayerScroll> DataScrollDirection, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataHorizontalItemSpacing(de.syreren.utils.ObservableDeltaField<String> DataHorizontalItemSpacing, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetTop(de.syreren.utils.ObservableDeltaInt DataInsetTop, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetRight(de.syreren.utils.ObservableDeltaInt DataInsetRight, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayerContext(de.syreren.utils.ObservableDeltaField<de.syreren.utils.context.LayerContext> DataLayerContext, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 13 also gates the alpha write, which additionally depends on the SDK level
                // check at the end of executeBindings.
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataScrollTracking(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<androidx.recyclerview.widget.GridLayoutManager, kotlin.Unit>> DataScrollTracking, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // The value is a Function1 taking a GridLayoutManager. It is only passed on to
                // setScrollTracking and never invoked in this class.
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayoutEngine(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> DataLayoutEngine, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataColumnCount(de.syreren.utils.ObservableDeltaInt DataColumnCount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataUsingData(androidx.databinding.ObservableBoolean DataUsingData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetBottom(de.syreren.utils.ObservableDeltaInt DataInsetBottom, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataGoToIndex(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGridViewModel.IndexIteration> DataGoToIndex, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // goToIndex (bit 19) and goToName (bit 4) are independent, so setting one reruns
                // only its own read block and setter.
                mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataSystemInsets(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.Insets> DataSystemInsets, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 20, 0x100000, is the highest observable bit; 0x200000 and 0x400000 above it
                // belong to setData and invalidateAll.
                mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are snapshotted and cleared in one locked step. A bit raised by an observable
        // while this method runs lands in the cleared field and triggers another pass instead of
        // being lost or wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These locals keep their defaults whenever the model or an observable is null, and those
        // defaults are what the setters receive; for example, a null model gives setColumnCount(0)
        // and setElements(null).
        java.lang.String dataVerticalItemSpacingGet = null;
        int dataColumnCountGet = 0;
        int dataInsetLeftGet = 0;
        boolean dataUsingDataGet = false;
        int dataInsetBottomGet = 0;
        int dataInsetTopGet = 0;
        int dataInsetRightGet = 0;
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        de.syreren.utils.ObservableDeltaInt dataInsetLeft = null;
        de.syreren.utils.ObservableDeltaInt dataInsetTop = null;
        de.syreren.utils.ObservableDeltaInt dataInsetRight = null;
        de.syreren.utils.ObservableDeltaInt dataColumnCount = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataVerticalItemSpacing = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataHorizontalItemSpacing = null;
        androidx.databinding.ObservableBoolean dataScrolling = null;
        androidx.databinding.ObservableBoolean dataUsingData = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGridViewModel.NameIteration> dataGoToName = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.ContainerView>> dataElements = null;
        de.syreren.utils.ObservableDeltaField<java.util.Map<de.syreren.views.layer.ContainerView, java.lang.Integer>> dataColumnSpans = null;
        java.util.Map<de.syreren.views.layer.ContainerView, java.lang.Integer> dataColumnSpansGet = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.custom.GridData>> dataDataElements = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.enums.LayerScroll> dataScrollDirection = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.utils.context.LayerContext> dataLayerContext = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<androidx.recyclerview.widget.GridLayoutManager, kotlin.Unit>> dataScrollTracking = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> dataLayoutEngine = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGridViewModel.IndexIteration> dataGoToIndex = null;
        java.util.List<de.syreren.custom.GridData> dataDataElementsGet = null;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        float dataAlphaGet = 0.0F;
        de.syreren.views.layer.views.LayerGridViewModel.IndexIteration dataGoToIndexGet = null;
        java.util.List<de.syreren.views.layer.ContainerView> dataElementsGet = null;
        de.syreren.views.layer.MosLayoutEngine dataLayoutEngineGet = null;
        de.syreren.utils.ObservableDeltaInt dataInsetBottom = null;
        boolean dataScrollingGet = false;
        kotlin.jvm.functions.Function1<androidx.recyclerview.widget.GridLayoutManager, kotlin.Unit> dataScrollTrackingGet = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.Insets> dataSystemInsets = null;
        de.syreren.views.layer.views.LayerGridViewModel.NameIteration dataGoToNameGet = null;
        int dataIsVisibleGet = 0;
        de.syreren.views.layer.views.LayerGridViewModel.GridState dataState = null;
        // The model is read once, so all properties in this pass come from the same object even if
        // setData runs concurrently; that call raises bit 21 again for the next pass.
        de.syreren.views.layer.views.LayerGridViewModel data = mData;
        de.syreren.views.layer.views.Insets dataSystemInsetsGet = null;
        java.lang.String dataHorizontalItemSpacingGet = null;
        de.syreren.enums.LayerScroll dataScrollDirectionGet = null;
        de.syreren.utils.context.LayerContext dataLayerContextGet = null;

        // 0x7fffff covers bits 0 through 22, every bit this class defines.
        if ((dirtyFlags & 0x7fffffL) != 0) {


            // Each read block tests its own bit together with 0x600000. For example, dirtyFlags
            // 0x1 from an isVisible change or 0x200000 from setData both pass here, while 0x400
            // from insetTop alone does not.
            if ((dirtyFlags & 0x600001L) != 0) {

                    if (data != null) {
                        // read Data.isVisible
                        dataIsVisible = data.isVisible();
                    }
                    // Re-subscribes local field 0 to the current observable, so the new model's
                    // isVisible reports through onFieldChange. A null observable leaves field 0
                    // without a listener.
                    updateRegistration(0, dataIsVisible);


                    if (dataIsVisible != null) {
                        // read Data.isVisible.get()
                        dataIsVisibleGet = dataIsVisible.get();
                    }
            }
            if ((dirtyFlags & 0x600002L) != 0) {

                    if (data != null) {
                        // read Data.insetLeft
                        dataInsetLeft = data.getInsetLeft();
                    }
                    updateRegistration(1, dataInsetLeft);


                    if (dataInsetLeft != null) {
                        // read Data.insetLeft.get()
                        dataInsetLeftGet = dataInsetLeft.get();
                    }
            }
            if ((dirtyFlags & 0x600004L) != 0) {

                    if (data != null) {
                        // read Data.verticalItemSpacing
                        dataVerticalItemSpacing = data.getVerticalItemSpacing();
                    }
                    updateRegistration(2, dataVerticalItemSpacing);


                    if (dataVerticalItemSpacing != null) {
                        // read Data.verticalItemSpacing.get()
                        dataVerticalItemSpacingGet = dataVerticalItemSpacing.get();
                    }
            }
            if ((dirtyFlags & 0x600008L) != 0) {

                    if (data != null) {
                        // read Data.scrolling
                        dataScrolling = data.getScrolling();
                    }
                    updateRegistration(3, dataScrolling);


                    if (dataScrolling != null) {
                        // read Data.scrolling.get()
                        dataScrollingGet = dataScrolling.get();
                    }
            }
            if ((dirtyFlags & 0x600010L) != 0) {

                    if (data != null) {
                        // read Data.goToName
                        dataGoToName = data.getGoToName();
                    }
                    updateRegistration(4, dataGoToName);


                    if (dataGoToName != null) {
                        // read Data.goToName.get()
                        dataGoToNameGet = dataGoToName.get();
                    }
            }
            if ((dirtyFlags & 0x600020L) != 0) {

                    if (data != null) {
                        // read Data.elements
                        dataElements = data.getElements();
                    }
                    // Field 5 is registered on the list holder, not the list. Changes inside the
                    // list object that do not notify through the holder are not seen here.
                    updateRegistration(5, dataElements);


                    if (dataElements != null) {
                        // read Data.elements.get()
                        dataElementsGet = dataElements.get();
                    }
            }
            if ((dirtyFlags & 0x600040L) != 0) {

                    if (data != null) {
                        // read Data.columnSpans
                        dataColumnSpans = data.getColumnSpans();
                    }
                    updateRegistration(6, dataColumnSpans);


                    if (dataColumnSpans != null) {
                        // read Data.columnSpans.get()
                        dataColumnSpansGet = dataColumnSpans.get();
                    }
            }
            if ((dirtyFlags & 0x600080L) != 0) {

                    if (data != null) {
                        // read Data.dataElements
                        dataDataElements = data.getDataElements();
                    }
                    updateRegistration(7, dataDataElements);


                    if (dataDataElements != null) {
                        // read Data.dataElements.get()
                        dataDataElementsGet = dataDataElements.get();
                    }
            }
            if ((dirtyFlags & 0x600100L) != 0) {

                    if (data != null) {
                        // read Data.scrollDirection
                        dataScrollDirection = data.getScrollDirection();
                    }
                    updateRegistration(8, dataScrollDirection);


                    if (dataScrollDirection != null) {
                        // read Data.scrollDirection.get()
                        dataScrollDirectionGet = dataScrollDirection.get();
                    }
            }
            if ((dirtyFlags & 0x600200L) != 0) {

                    if (data != null) {
                        // read Data.horizontalItemSpacing
                        dataHorizontalItemSpacing = data.getHorizontalItemSpacing();
                    }
                    updateRegistration(9, dataHorizontalItemSpacing);


                    if (dataHorizontalItemSpacing != null) {
                        // read Data.horizontalItemSpacing.get()
                        dataHorizontalItemSpacingGet = dataHorizontalItemSpacing.get();
                    }
            }
            if ((dirtyFlags & 0x600400L) != 0) {

                    if (data != null) {
                        // read Data.insetTop
                        dataInsetTop = data.getInsetTop();
                    }
                    updateRegistration(10, dataInsetTop);


                    if (dataInsetTop != null) {
                        // read Data.insetTop.get()
                        dataInsetTopGet = dataInsetTop.get();
                    }
            }
            if ((dirtyFlags & 0x600800L) != 0) {

                    if (data != null) {
                        // read Data.insetRight
                        dataInsetRight = data.getInsetRight();
                    }
                    updateRegistration(11, dataInsetRight);


                    if (dataInsetRight != null) {
                        // read Data.insetRight.get()
                        dataInsetRightGet = dataInsetRight.get();
                    }
            }
            if ((dirtyFlags & 0x601000L) != 0) {

                    if (data != null) {
                        // read Data.layerContext
                        dataLayerContext = data.getLayerContext();
                    }
                    updateRegistration(12, dataLayerContext);


                    if (dataLayerContext != null) {
                        // read Data.layerContext.get()
                        dataLayerContextGet = dataLayerContext.get();
                    }
            }
            if ((dirtyFlags & 0x602000L) != 0) {

                    if (data != null) {
                        // read Data.alpha
                        dataAlpha = data.getAlpha();
                    }
                    updateRegistration(13, dataAlpha);


                    if (dataAlpha != null) {
                        // read Data.alpha.get()
                        dataAlphaGet = dataAlpha.get();
                    }
            }
            // state has no observable and no registration. A change inside it is only picked up
            // when setData or invalidateAll raises bit 21 or 22.
            if ((dirtyFlags & 0x600000L) != 0) {


                    if (data != null) {
                        // read Data.state
                        dataState = data.getState();
                    }
            }
            if ((dirtyFlags & 0x604000L) != 0) {

                    if (data != null) {
                        // read Data.scrollTracking
                        dataScrollTracking = data.getScrollTracking();
                    }
                    // Registering field 14 means replacing the function in the holder triggers a
                    // new setScrollTracking call with the new function.
                    updateRegistration(14, dataScrollTracking);


                    if (dataScrollTracking != null) {
                        // read Data.scrollTracking.get()
                        dataScrollTrackingGet = dataScrollTracking.get();
                    }
            }
            if ((dirtyFlags & 0x608000L) != 0) {

                    if (data != null) {
                        // read Data.layoutEngine
                        dataLayoutEngine = data.getLayoutEngine();
                    }
                    updateRegistration(15, dataLayoutEngine);


                    if (dataLayoutEngine != null) {
                        // read Data.layoutEngine.get()
                        dataLayoutEngineGet = dataLayoutEngine.get();
                    }
            }
            if ((dirtyFlags & 0x610000L) != 0) {

                    if (data != null) {
                        // read Data.columnCount
                        dataColumnCount = data.getColumnCount();
                    }
                    // Field 16 drives setColumnCount. With a null holder the view receives a
                    // column count of 0.
                    updateRegistration(16, dataColumnCount);


                    if (dataColumnCount != null) {
                        // read Data.columnCount.get()
                        dataColumnCountGet = dataColumnCount.get();
                    }
            }
            if ((dirtyFlags & 0x620000L) != 0) {

                    if (data != null) {
                        // read Data.usingData
                        dataUsingData = data.getUsingData();
                    }
                    updateRegistration(17, dataUsingData);


                    if (dataUsingData != null) {
                        // read Data.usingData.get()
                        dataUsingDataGet = dataUsingData.get();
                    }
            }
            if ((dirtyFlags & 0x640000L) != 0) {

                    if (data != null) {
                        // read Data.insetBottom
                        dataInsetBottom = data.getInsetBottom();
                    }
                    updateRegistration(18, dataInsetBottom);


                    if (dataInsetBottom != null) {
                        // read Data.insetBottom.get()
                        dataInsetBottomGet = dataInsetBottom.get();
                    }
            }
            if ((dirtyFlags & 0x680000L) != 0) {

                    if (data != null) {
                        // read Data.goToIndex
                        dataGoToIndex = data.getGoToIndex();
                    }
                    updateRegistration(19, dataGoToIndex);


                    if (dataGoToIndex != null) {
                        // read Data.goToIndex.get()
                        dataGoToIndexGet = dataGoToIndex.get();
                    }
            }
            if ((dirtyFlags & 0x700000L) != 0) {

                    if (data != null) {
                        // read Data.systemInsets
                        dataSystemInsets = data.getSystemInsets();
                    }
                    // systemInsets is an object-valued holder, separate from the four int insets.
                    // Its bit 20 only reaches setSystemInsets.
                    updateRegistration(20, dataSystemInsets);


                    if (dataSystemInsets != null) {
                        // read Data.systemInsets.get()
                        dataSystemInsetsGet = dataSystemInsets.get();
                    }
            }
        }
        // Writes run in a fixed order: state, layout engine, insets, spacing and column count
        // first; elements, data elements, context and spans next; scrolling and the go-to targets
        // after them; visibility and alpha last. Each write uses the same mask as its read block,
        // so a setter only runs for a value reread in this pass.
        if ((dirtyFlags & 0x600000L) != 0) {

            this.mboundView0.setState(dataState);
        }
        if ((dirtyFlags & 0x608000L) != 0) {

            this.mboundView0.setLayoutEngine(dataLayoutEngineGet);
        }
        if ((dirtyFlags & 0x600002L) != 0) {

            this.mboundView0.setInsetLeft(dataInsetLeftGet);
        }
        if ((dirtyFlags & 0x600400L) != 0) {

            this.mboundView0.setInsetTop(dataInsetTopGet);
        }
        if ((dirtyFlags & 0x600800L) != 0) {

            this.mboundView0.setInsetRight(dataInsetRightGet);
        }
        if ((dirtyFlags & 0x640000L) != 0) {

            this.mboundView0.setInsetBottom(dataInsetBottomGet);
        }
        if ((dirtyFlags & 0x600200L) != 0) {

            this.mboundView0.setHorizontalItemSpacing(dataHorizontalItemSpacingGet);
        }
        if ((dirtyFlags & 0x600004L) != 0) {

            this.mboundView0.setVerticalItemSpacing(dataVerticalItemSpacingGet);
        }
        if ((dirtyFlags & 0x610000L) != 0) {

            this.mboundView0.setColumnCount(dataColumnCountGet);
        }
        if ((dirtyFlags & 0x620000L) != 0) {

            this.mboundView0.setUsingData(dataUsingDataGet);
        }
        if ((dirtyFlags & 0x600020L) != 0) {

            // Elements and dataElements are both pushed whenever their bits are set. usingData,
            // sent just before, is a separate flag with its own bit 17.
            this.mboundView0.setElements(dataElementsGet);
        }
        if ((dirtyFlags & 0x600080L) != 0) {

            this.mboundView0.setDataElements(dataDataElementsGet);
        }
        if ((dirtyFlags & 0x601000L) != 0) {

            this.mboundView0.setLayerContext(dataLayerContextGet);
        }
        if ((dirtyFlags & 0x600040L) != 0) {

            this.mboundView0.setColumnSpans(dataColumnSpansGet);
        }
        if ((dirtyFlags & 0x600008L) != 0) {

            this.mboundView0.setScrolling(dataScrollingGet);
        }
        if ((dirtyFlags & 0x600100L) != 0) {

            this.mboundView0.setScrollDirection(dataScrollDirectionGet);
        }
        if ((dirtyFlags & 0x604000L) != 0) {

            this.mboundView0.setScrollTracking(dataScrollTrackingGet);
        }
        if ((dirtyFlags & 0x680000L) != 0) {

            this.mboundView0.setGoToIndex(dataGoToIndexGet);
        }
        if ((dirtyFlags & 0x600010L) != 0) {

            // goToName is applied after goToIndex when both were reread in the same pass, for
            // example after setData.
            this.mboundView0.setGoToName(dataGoToNameGet);
        }
        if ((dirtyFlags & 0x700000L) != 0) {

            this.mboundView0.setSystemInsets(dataSystemInsetsGet);
        }
        if ((dirtyFlags & 0x600001L) != 0) {

            // The int from isVisible is passed straight to View.setVisibility, so it has to hold
            // one of View's visibility constants.
            this.mboundView0.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0x602000L) != 0) {

                // Alpha is only written when getBuildSdkInt() reports 11 or higher; on lower
                // levels the bit is still consumed and nothing is applied.
                if (getBuildSdkInt() >= 11) {

                    this.mboundView0.setAlpha(dataAlphaGet);
                }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.insetLeft
        flag 2 (0x4L): data.verticalItemSpacing
        flag 3 (0x8L): data.scrolling
        flag 4 (0x10L): data.goToName
        flag 5 (0x20L): data.elements
        flag 6 (0x40L): data.columnSpans
        flag 7 (0x80L): data.dataElements
        flag 8 (0x100L): data.scrollDirection
        flag 9 (0x200L): data.horizontalItemSpacing
        flag 10 (0x400L): data.insetTop
        flag 11 (0x800L): data.insetRight
        flag 12 (0x1000L): data.layerContext
        flag 13 (0x2000L): data.alpha
        flag 14 (0x4000L): data.scrollTracking
        flag 15 (0x8000L): data.layoutEngine
        flag 16 (0x10000L): data.columnCount
        flag 17 (0x20000L): data.usingData
        flag 18 (0x40000L): data.insetBottom
        flag 19 (0x80000L): data.goToIndex
        flag 20 (0x100000L): data.systemInsets
        flag 21 (0x200000L): data
        flag 22 (0x400000L): null
    flag mapping end*/
}
