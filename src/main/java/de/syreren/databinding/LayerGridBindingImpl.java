/*
 * Binds a LayerGridViewModel to a single LayerGridView root, tracking which of its twenty-one
 * observable properties changed and pushing only those values into the view. Observable callbacks
 * enter through onFieldChange, which routes each one to a per-property handler that sets one bit
 * in mDirtyFlags. setData and invalidateAll set two high bits that every property mask also
 * contains, which forces a full reread. executeBindings later takes and clears the bits under the
 * instance lock, rereads each dirty property, re-registers its observable in the matching slot and
 * calls the view setter. mDirtyFlags is the only state these methods share, and every write to it
 * is synchronized on this.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.custom.GridData;
import de.syreren.enums.LayerScroll;
import de.syreren.utils.context.LayerContext;
import de.syreren.views.layer.ContainerView;

/**
 * Concrete binding for the grid layout; mData is not declared here but inherited from
 * LayerGridBinding, filled by setData and read once per pass in executeBindings.
 */
public class LayerGridBindingImpl extends LayerGridBinding  {

    /**
     * With both tables null and a view count of 1, mapBindings returns an array holding only the
     * root view, which the private constructor reads at index 0.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final de.syreren.views.layer.views.LayerGridView mboundView0;

    /**
     * Entry point used when the layout is inflated or bound; it collects the bound views first and
     * hands that array to the private constructor.
     */
    public LayerGridBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private LayerGridBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 21 is the number of observable slots, 0 to 20, that updateRegistration and onFieldChange
        // use; adding a property means raising this count along with the slot and bit numbering.
        super(bindingComponent, root, 21
            );
        // The root view is the only bound view, cast to LayerGridView so that the setters in
        // executeBindings can be called on it.
        this.mboundView0 = (de.syreren.views.layer.views.LayerGridView) bindings[0];
        // Clears the tag on the root; setRootTag on the next line then stores this binding on the
        // root so the view can be mapped back to it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starting with a full invalidation means the first executeBindings reads every property,
        // so the view is filled even before any observable fires.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs, because the single bit 0x400000 (flag 22) is enough: every
        // property mask in executeBindings includes it, e.g. 0x400000 & 0x600002 is nonzero, so
        // insetLeft is reread.
        synchronized(this) {
                mDirtyFlags = 0x400000L;
        }
        // The flag is set before asking for the rebind so the scheduled executeBindings pass is
        // sure to see it.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including bits left by change handlers that fired since
        // the last executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.data is accepted; any other id leaves all state untouched and returns false, so
        // the caller can tell that the variable does not belong to this layout.
        boolean variableSet = true;
        if (BR.data == variableId) {
            // An object that is not a LayerGridViewModel fails this cast with a
            // ClassCastException.
            setData((de.syreren.views.layer.views.LayerGridViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the new model and marks flag 21, which like flag 22 is part of every mask, so a new
     * model makes every property be reread and re-registered, moving listeners off the previous
     * model's observables; passing null also marks it, and executeBindings then pushes defaults
     * (0, false, null) into the view.
     */
    public void setData(@Nullable de.syreren.views.layer.views.LayerGridViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x200000L;
        }
        // Tells observers of this binding itself that its data variable changed, then asks for a
        // rebind so the new model reaches the view.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that executeBindings passed to updateRegistration; each slot
        // maps to one property and to the dirty bit 1 << slot, e.g. slot 13 (alpha) sets 0x2000.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataInsetLeft((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 2 :
                return onChangeDataVerticalItemSpacing((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeDataScrolling((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeDataGoToName((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGridViewModel.NameIteration>) object, fieldId);
            case 5 :
                return onChangeDataElements((de.syreren.utils.ObservableDeltaField<java.util.List<ContainerView>>) object, fieldId);
            case 6 :
                return onChangeDataColumnSpans((de.syreren.utils.ObservableDeltaField<java.util.Map<ContainerView, java.lang.Integer>>) object, fieldId);
            case 7 :
                return onChangeDataDataElements((de.syreren.utils.ObservableDeltaField<java.util.List<GridData>>) object, fieldId);
            case 8 :
                return onChangeDataScrollDirection((de.syreren.utils.ObservableDeltaField<LayerScroll>) object, fieldId);
            case 9 :
                return onChangeDataHorizontalItemSpacing((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeDataInsetTop((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 11 :
                return onChangeDataInsetRight((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 12 :
                return onChangeDataLayerContext((de.syreren.utils.ObservableDeltaField<LayerContext>) object, fieldId);
            case 13 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 14 :
                return onChangeDataScrollTracking((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<androidx.recyclerview.widget.GridLayoutManager, kotlin.Unit>>) object, fieldId);
            case 15 :
                return onChangeDataLayoutEngine((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine>) object, fieldId);
            case 16 :
                return onChangeDataColumnCount((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 17 :
                return onChangeDataUsingData((androidx.databinding.ObservableBoolean) object, fieldId);
            case 18 :
                return onChangeDataInsetBottom((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 19 :
                return onChangeDataGoToIndex((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGridViewModel.IndexIteration>) object, fieldId);
            case 20 :
                return onChangeDataSystemInsets((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.Insets>) object, fieldId);
        }
        // Unknown slot: no bit is set, and false tells the caller that nothing needs rebinding.
        return false;
    }
    /**
     * Every handler below follows this pattern: only a change reported as BR._all marks the bit
     * and returns true, while a notification for any narrower field id is ignored and returns
     * false, so no rebind follows from it.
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
    private boolean onChangeDataInsetLeft(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataVerticalItemSpacing(de.syreren.utils.ObservableDeltaField<java.lang.String> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataScrolling(androidx.databinding.ObservableBoolean Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataGoToName(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGridViewModel.NameIteration> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataElements(de.syreren.utils.ObservableDeltaField<java.util.List<ContainerView>> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataColumnSpans(de.syreren.utils.ObservableDeltaField<java.util.Map<ContainerView, java.lang.Integer>> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataDataElements(de.syreren.utils.ObservableDeltaField<java.util.List<GridData>> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataScrollDirection(de.syreren.utils.ObservableDeltaField<LayerScroll> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataHorizontalItemSpacing(de.syreren.utils.ObservableDeltaField<java.lang.String> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetTop(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetRight(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayerContext(de.syreren.utils.ObservableDeltaField<LayerContext> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataScrollTracking(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<androidx.recyclerview.widget.GridLayoutManager, kotlin.Unit>> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayoutEngine(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataColumnCount(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataUsingData(androidx.databinding.ObservableBoolean Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetBottom(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataGoToIndex(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGridViewModel.IndexIteration> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Highest slot, 20, with bit 0x100000; the next bit, 0x200000, belongs to setData and the one
     * after to invalidateAll, so adding a property means moving those two bits and every mask that
     * contains them.
     */
    private boolean onChangeDataSystemInsets(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.Insets> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the bits in one synchronized step, so a change arriving while the view
        // is being updated sets a fresh bit and is handled in a later pass rather than lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Locals start at defaults; a property whose read block is skipped keeps its default, but
        // its setter is skipped as well, because each setter is guarded by the same mask as its
        // read block.
        int dataIsVisibleGet = 0;
        boolean dataScrollingGet = false;
        String dataVerticalItemSpacingGet = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<ContainerView>> dataElements = null;
        java.util.List<ContainerView> dataElementsGet = null;
        java.util.List<GridData> dataDataElementsGet = null;
        int dataInsetLeftGet = 0;
        de.syreren.views.layer.views.LayerGridViewModel.GridState dataState = null;
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        String dataHorizontalItemSpacingGet = null;
        int dataInsetTopGet = 0;
        int dataColumnCountGet = 0;
        boolean dataUsingDataGet = false;
        LayerScroll dataScrollDirectionGet = null;
        kotlin.jvm.functions.Function1<androidx.recyclerview.widget.GridLayoutManager, kotlin.Unit> dataScrollTrackingGet = null;
        de.syreren.views.layer.views.LayerGridViewModel.IndexIteration dataGoToIndexGet = null;
        de.syreren.views.layer.views.Insets dataSystemInsetsGet = null;
        de.syreren.utils.ObservableDeltaInt dataInsetRight = null;
        int dataInsetRightGet = 0;
        int dataInsetBottomGet = 0;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        de.syreren.utils.ObservableDeltaInt dataColumnCount = null;
        de.syreren.utils.ObservableDeltaInt dataInsetBottom = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGridViewModel.IndexIteration> dataGoToIndex = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataVerticalItemSpacing = null;
        de.syreren.utils.ObservableDeltaInt dataInsetLeft = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> dataLayoutEngine = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<GridData>> dataDataElements = null;
        de.syreren.utils.ObservableDeltaField<java.util.Map<ContainerView, java.lang.Integer>> dataColumnSpans = null;
        androidx.databinding.ObservableBoolean dataUsingData = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataHorizontalItemSpacing = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGridViewModel.NameIteration> dataGoToName = null;
        de.syreren.utils.ObservableDeltaInt dataInsetTop = null;
        de.syreren.views.layer.views.LayerGridViewModel.NameIteration dataGoToNameGet = null;
        de.syreren.views.layer.MosLayoutEngine dataLayoutEngineGet = null;
        java.util.Map<ContainerView, java.lang.Integer> dataColumnSpansGet = null;
        de.syreren.utils.ObservableDeltaField<LayerContext> dataLayerContext = null;
        androidx.databinding.ObservableBoolean dataScrolling = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.Insets> dataSystemInsets = null;
        de.syreren.utils.ObservableDeltaField<LayerScroll> dataScrollDirection = null;
        LayerContext dataLayerContextGet = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<androidx.recyclerview.widget.GridLayoutManager, kotlin.Unit>> dataScrollTracking = null;
        // Reads mData once into a local so the whole pass works on a single model even if setData
        // runs during it.
        de.syreren.views.layer.views.LayerGridViewModel data = mData;
        float dataAlphaGet = 0f;

        // 0x7fffff covers bits 0 to 22, so any dirty bit leads into the read phase.
        if ((dirtyFlags & 0x7fffffL) != 0) {


            // Each block runs when its own bit or either full-refresh bit is set; e.g. flags of
            // 0x1 alone run only this block and the setVisibility call near the end.
            if ((dirtyFlags & 0x600001L) != 0) {

                    if (data != null) {
                        // read data.isVisible
                        dataIsVisible = data.isVisible();
                    }
                    // Registering slot 0 with the observable the model now holds, or with null
                    // when data or the observable is null, moves the listener to that instance, so
                    // its later changes reach onChangeDataIsVisible.
                    updateRegistration(0, dataIsVisible);


                    // A null observable leaves the default 0 in place, which is View.VISIBLE when
                    // setVisibility receives it.
                    if (dataIsVisible != null) {
                        // read data.isVisible.get()
                        dataIsVisibleGet = dataIsVisible.get();
                    }
            }
            if ((dirtyFlags & 0x600002L) != 0) {

                    if (data != null) {
                        // read data.insetLeft
                        dataInsetLeft = data.getInsetLeft();
                    }
                    updateRegistration(1, dataInsetLeft);


                    if (dataInsetLeft != null) {
                        // read data.insetLeft.get()
                        dataInsetLeftGet = dataInsetLeft.get();
                    }
            }
            if ((dirtyFlags & 0x600004L) != 0) {

                    if (data != null) {
                        // read data.verticalItemSpacing
                        dataVerticalItemSpacing = data.getVerticalItemSpacing();
                    }
                    updateRegistration(2, dataVerticalItemSpacing);


                    if (dataVerticalItemSpacing != null) {
                        // read data.verticalItemSpacing.get()
                        dataVerticalItemSpacingGet = dataVerticalItemSpacing.get();
                    }
            }
            if ((dirtyFlags & 0x600008L) != 0) {

                    if (data != null) {
                        // read data.scrolling
                        dataScrolling = data.getScrolling();
                    }
                    updateRegistration(3, dataScrolling);


                    if (dataScrolling != null) {
                        // read data.scrolling.get()
                        dataScrollingGet = dataScrolling.get();
                    }
            }
            if ((dirtyFlags & 0x600010L) != 0) {

                    if (data != null) {
                        // read data.goToName
                        dataGoToName = data.getGoToName();
                    }
                    updateRegistration(4, dataGoToName);


                    if (dataGoToName != null) {
                        // read data.goToName.get()
                        dataGoToNameGet = dataGoToName.get();
                    }
            }
            if ((dirtyFlags & 0x600020L) != 0) {

                    if (data != null) {
                        // read data.elements
                        dataElements = data.getElements();
                    }
                    updateRegistration(5, dataElements);


                    if (dataElements != null) {
                        // read data.elements.get()
                        dataElementsGet = dataElements.get();
                    }
            }
            if ((dirtyFlags & 0x600040L) != 0) {

                    if (data != null) {
                        // read data.columnSpans
                        dataColumnSpans = data.getColumnSpans();
                    }
                    updateRegistration(6, dataColumnSpans);


                    if (dataColumnSpans != null) {
                        // read data.columnSpans.get()
                        dataColumnSpansGet = dataColumnSpans.get();
                    }
            }
            if ((dirtyFlags & 0x600080L) != 0) {

                    if (data != null) {
                        // read data.dataElements
                        dataDataElements = data.getDataElements();
                    }
                    updateRegistration(7, dataDataElements);


                    if (dataDataElements != null) {
                        // read data.dataElements.get()
                        dataDataElementsGet = dataDataElements.get();
                    }
            }
            if ((dirtyFlags & 0x600100L) != 0) {

                    if (data != null) {
                        // read data.scrollDirection
                        dataScrollDirection = data.getScrollDirection();
                    }
                    updateRegistration(8, dataScrollDirection);


                    if (dataScrollDirection != null) {
                        // read data.scrollDirection.get()
                        dataScrollDirectionGet = dataScrollDirection.get();
                    }
            }
            if ((dirtyFlags & 0x600200L) != 0) {

                    if (data != null) {
                        // read data.horizontalItemSpacing
                        dataHorizontalItemSpacing = data.getHorizontalItemSpacing();
                    }
                    updateRegistration(9, dataHorizontalItemSpacing);


                    if (dataHorizontalItemSpacing != null) {
                        // read data.horizontalItemSpacing.get()
                        dataHorizontalItemSpacingGet = dataHorizontalItemSpacing.get();
                    }
            }
            if ((dirtyFlags & 0x600400L) != 0) {

                    if (data != null) {
                        // read data.insetTop
                        dataInsetTop = data.getInsetTop();
                    }
                    updateRegistration(10, dataInsetTop);


                    if (dataInsetTop != null) {
                        // read data.insetTop.get()
                        dataInsetTopGet = dataInsetTop.get();
                    }
            }
            if ((dirtyFlags & 0x600800L) != 0) {

                    if (data != null) {
                        // read data.insetRight
                        dataInsetRight = data.getInsetRight();
                    }
                    updateRegistration(11, dataInsetRight);


                    if (dataInsetRight != null) {
                        // read data.insetRight.get()
                        dataInsetRightGet = dataInsetRight.get();
                    }
            }
            if ((dirtyFlags & 0x601000L) != 0) {

                    if (data != null) {
                        // read data.layerContext
                        dataLayerContext = data.getLayerContext();
                    }
                    updateRegistration(12, dataLayerContext);


                    if (dataLayerContext != null) {
                        // read data.layerContext.get()
                        dataLayerContextGet = dataLayerContext.get();
                    }
            }
            if ((dirtyFlags & 0x602000L) != 0) {

                    if (data != null) {
                        // read data.alpha
                        dataAlpha = data.getAlpha();
                    }
                    updateRegistration(13, dataAlpha);


                    if (dataAlpha != null) {
                        // read data.alpha.get()
                        dataAlphaGet = dataAlpha.get();
                    }
            }
            // state has no slot and no bit of its own: it is read only after setData or
            // invalidateAll, so changes inside it never trigger a rebind by themselves.
            if ((dirtyFlags & 0x600000L) != 0) {

                if (data != null) {
                    // read data.state
                    dataState = data.getState();
                }
            }
            if ((dirtyFlags & 0x604000L) != 0) {

                    if (data != null) {
                        // read data.scrollTracking
                        dataScrollTracking = data.getScrollTracking();
                    }
                    updateRegistration(14, dataScrollTracking);


                    if (dataScrollTracking != null) {
                        // read data.scrollTracking.get()
                        dataScrollTrackingGet = dataScrollTracking.get();
                    }
            }
            if ((dirtyFlags & 0x608000L) != 0) {

                    if (data != null) {
                        // read data.layoutEngine
                        dataLayoutEngine = data.getLayoutEngine();
                    }
                    updateRegistration(15, dataLayoutEngine);


                    if (dataLayoutEngine != null) {
                        // read data.layoutEngine.get()
                        dataLayoutEngineGet = dataLayoutEngine.get();
                    }
            }
            if ((dirtyFlags & 0x610000L) != 0) {

                    if (data != null) {
                        // read data.columnCount
                        dataColumnCount = data.getColumnCount();
                    }
                    updateRegistration(16, dataColumnCount);


                    if (dataColumnCount != null) {
                        // read data.columnCount.get()
                        dataColumnCountGet = dataColumnCount.get();
                    }
            }
            if ((dirtyFlags & 0x620000L) != 0) {

                    if (data != null) {
                        // read data.usingData
                        dataUsingData = data.getUsingData();
                    }
                    updateRegistration(17, dataUsingData);


                    if (dataUsingData != null) {
                        // read data.usingData.get()
                        dataUsingDataGet = dataUsingData.get();
                    }
            }
            if ((dirtyFlags & 0x640000L) != 0) {

                    if (data != null) {
                        // read data.insetBottom
                        dataInsetBottom = data.getInsetBottom();
                    }
                    updateRegistration(18, dataInsetBottom);


                    if (dataInsetBottom != null) {
                        // read data.insetBottom.get()
                        dataInsetBottomGet = dataInsetBottom.get();
                    }
            }
            if ((dirtyFlags & 0x680000L) != 0) {

                    if (data != null) {
                        // read data.goToIndex
                        dataGoToIndex = data.getGoToIndex();
                    }
                    updateRegistration(19, dataGoToIndex);


                    if (dataGoToIndex != null) {
                        // read data.goToIndex.get()
                        dataGoToIndexGet = dataGoToIndex.get();
                    }
            }
            // Last property block; 0x700000 is bit 20 plus the two full-refresh bits.
            if ((dirtyFlags & 0x700000L) != 0) {

                    if (data != null) {
                        // read data.systemInsets
                        dataSystemInsets = data.getSystemInsets();
                    }
                    updateRegistration(20, dataSystemInsets);


                    if (dataSystemInsets != null) {
                        // read data.systemInsets.get()
                        dataSystemInsetsGet = dataSystemInsets.get();
                    }
            }
        }
        // Write phase: setters run in this fixed order, each guarded by the same mask as its read
        // block, so a value is pushed only when it was reread; after setData the flags 0x200000
        // match every mask, so all setters run, starting with setState.
        if ((dirtyFlags & 0x600000L) != 0) {
            // api target 1

            this.mboundView0.setState(dataState);
        }
        if ((dirtyFlags & 0x608000L) != 0) {
            // api target 1

            this.mboundView0.setLayoutEngine(dataLayoutEngineGet);
        }
        if ((dirtyFlags & 0x600002L) != 0) {
            // api target 1

            this.mboundView0.setInsetLeft(dataInsetLeftGet);
        }
        if ((dirtyFlags & 0x600400L) != 0) {
            // api target 1

            this.mboundView0.setInsetTop(dataInsetTopGet);
        }
        if ((dirtyFlags & 0x600800L) != 0) {
            // api target 1

            this.mboundView0.setInsetRight(dataInsetRightGet);
        }
        if ((dirtyFlags & 0x640000L) != 0) {
            // api target 1

            this.mboundView0.setInsetBottom(dataInsetBottomGet);
        }
        if ((dirtyFlags & 0x600200L) != 0) {
            // api target 1

            this.mboundView0.setHorizontalItemSpacing(dataHorizontalItemSpacingGet);
        }
        if ((dirtyFlags & 0x600004L) != 0) {
            // api target 1

            this.mboundView0.setVerticalItemSpacing(dataVerticalItemSpacingGet);
        }
        if ((dirtyFlags & 0x610000L) != 0) {
            // api target 1

            this.mboundView0.setColumnCount(dataColumnCountGet);
        }
        if ((dirtyFlags & 0x620000L) != 0) {
            // api target 1

            this.mboundView0.setUsingData(dataUsingDataGet);
        }
        if ((dirtyFlags & 0x600020L) != 0) {
            // api target 1

            this.mboundView0.setElements(dataElementsGet);
        }
        if ((dirtyFlags & 0x600080L) != 0) {
            // api target 1

            this.mboundView0.setDataElements(dataDataElementsGet);
        }
        if ((dirtyFlags & 0x601000L) != 0) {
            // api target 1

            this.mboundView0.setLayerContext(dataLayerContextGet);
        }
        if ((dirtyFlags & 0x600040L) != 0) {
            // api target 1

            this.mboundView0.setColumnSpans(dataColumnSpansGet);
        }
        if ((dirtyFlags & 0x600008L) != 0) {
            // api target 1

            this.mboundView0.setScrolling(dataScrollingGet);
        }
        if ((dirtyFlags & 0x600100L) != 0) {
            // api target 1

            this.mboundView0.setScrollDirection(dataScrollDirectionGet);
        }
        if ((dirtyFlags & 0x604000L) != 0) {
            // api target 1

            this.mboundView0.setScrollTracking(dataScrollTrackingGet);
        }
        if ((dirtyFlags & 0x680000L) != 0) {
            // api target 1

            this.mboundView0.setGoToIndex(dataGoToIndexGet);
        }
        if ((dirtyFlags & 0x600010L) != 0) {
            // api target 1

            this.mboundView0.setGoToName(dataGoToNameGet);
        }
        if ((dirtyFlags & 0x700000L) != 0) {
            // api target 1

            this.mboundView0.setSystemInsets(dataSystemInsetsGet);
        }
        // Visibility and alpha are applied after all the grid content setters.
        if ((dirtyFlags & 0x600001L) != 0) {
            // api target 1

            this.mboundView0.setVisibility(dataIsVisibleGet);
        }
        // Alpha also needs SDK 11 or newer; on older builds the value is read and registered but
        // never applied to the view.
        if ((dirtyFlags & 0x602000L) != 0) {
            // api target 11
            if(getBuildSdkInt() >= 11) {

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
