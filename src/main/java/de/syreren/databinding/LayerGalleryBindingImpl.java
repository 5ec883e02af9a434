/*
 * Binds a LayerGalleryViewModel to a single LayerGalleryView, which is the layout root. Sixteen
 * observable properties and one unobserved state are copied onto that view. Change callbacks and
 * setData only set bits in mDirtyFlags and request a rebind. executeBindings later snapshots and
 * clears those bits and re-reads only the properties whose own bit, the data bit or the invalidate
 * bit is set. It then re-registers listeners on the observables it read and pushes the values into
 * the view. Slot numbers 0 to 15 tie the updateRegistration calls, the onFieldChange cases and the
 * low flag bits together, so they must stay aligned.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.syreren.BR;

/**
 * Apart from its initializer, every read and write of mDirtyFlags in this class happens inside
 * synchronized(this). This keeps bit updates from change callbacks and the snapshot taken in
 * executeBindings from interleaving.
 */
public class LayerGalleryBindingImpl extends LayerGalleryBinding {

    /**
     * Null, so mapBindings gets no table of included layouts to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Null, so no child views are looked up by id; the root is the only view this binding keeps.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final de.syreren.views.layer.views.LayerGalleryView mboundView0;

    /**
     * Maps the root into a one-element array (the count 1) and hands it to the private
     * constructor, where element 0 is the root view itself.
     */
    public LayerGalleryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private LayerGalleryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 16 reserves one listener slot for each local field id from 0 to 15, the ids used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 16
        );
        // The root must be a LayerGalleryView; any other root type makes this cast throw
        // ClassCastException.
        this.mboundView0 = (de.syreren.views.layer.views.LayerGalleryView) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root view with this binding so the view can be matched back to it later.
        setRootTag(root);
        // By now the field initializer has set every bit of mDirtyFlags. invalidateAll replaces
        // that with flag 17 alone, and the first executeBindings pass still reads every property.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, and one bit is enough. Every read and apply mask
                // in executeBindings includes 0x30000 (flags 16 and 17), so flag 17 alone forces a
                // full re-read.
                mDirtyFlags = 0x20000L;
        }
        // The flag is written before the rebind request, so the pass that request schedules sees
        // it.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending means any dirty bit is set; there are no included bindings whose state would
            // also need checking.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.data is accepted. Any other id returns false and the value is ignored, telling
        // the caller this layout has no such variable.
        boolean variableSet = true;
        if (BR.data == variableId) {
            // A non-null value of another type throws ClassCastException here; null passes through
            // and detaches the model.
            setData((de.syreren.views.layer.views.LayerGalleryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable de.syreren.views.layer.views.LayerGalleryViewModel Data) {
        // The model reference is written outside the lock; only the dirty bit is guarded.
        this.mData = Data;
        synchronized(this) {
            // Flag 16 is in every 0x30000-based mask, so a new model makes the next pass re-read
            // all sixteen observables and the state. That pass also uses updateRegistration to
            // move each slot's listener from the old model's observable to the new one.
            mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot index passed to updateRegistration in executeBindings. Case n
        // therefore handles the observable registered at slot n and sets bit 1 << n. An id outside
        // 0 to 15 returns false and marks nothing dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataPageConfiguration((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.PageConfiguration>) object, fieldId);
            case 2 :
                return onChangeDataInsetLeft((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 3 :
                return onChangeDataOnClickListener((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>>) object, fieldId);
            case 4 :
                return onChangeDataPaginationLayerView((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.PaginationLayerView>) object, fieldId);
            case 5 :
                return onChangeDataOffscreenCount((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 6 :
                return onChangeDataGoDelta((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration>) object, fieldId);
            case 7 :
                return onChangeDataInsetTop((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 8 :
                return onChangeDataInsetRight((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 9 :
                return onChangeDataIndexListener((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>>) object, fieldId);
            case 10 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 11 :
                return onChangeDataScrollCircular((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 12 :
                return onChangeDataChildContainer((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.ContainerView>>) object, fieldId);
            case 13 :
                return onChangeDataTimerInterval((de.syreren.utils.ObservableDeltaField<java.lang.Double>) object, fieldId);
            case 14 :
                return onChangeDataInsetBottom((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 15 :
                return onChangeDataGoToIndex((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration>) object, fieldId);
        }
        return false;
    }
    /**
     * Reacts only to a whole-object change (BR._all); a property-specific fieldId returns false
     * and leaves the flags untouched. Returning true after setting bit 0 means the next pass
     * re-reads isVisible and calls setVisibility, and nothing else.
     */
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataPageConfiguration(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.PageConfiguration> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetLeft(de.syreren.utils.ObservableDeltaInt object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataOnClickListener(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataPaginationLayerView(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.PaginationLayerView> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataOffscreenCount(de.syreren.utils.ObservableDeltaField<java.lang.Integer> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * goDelta and goToIndex share the IndexIteration type but sit in separate slots (6 and 15)
     * with separate bits (0x40 and 0x8000). A change to one therefore re-applies only its own
     * setter.
     */
    private boolean onChangeDataGoDelta(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetTop(de.syreren.utils.ObservableDeltaInt object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetRight(de.syreren.utils.ObservableDeltaInt object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataIndexListener(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataScrollCircular(de.syreren.utils.ObservableDeltaBoolean object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Changes are seen only through this observable's callback; the List object it holds is not
     * itself registered, so changes inside the list mark nothing dirty here.
     */
    private boolean onChangeDataChildContainer(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.ContainerView>> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataTimerInterval(de.syreren.utils.ObservableDeltaField<java.lang.Double> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetBottom(de.syreren.utils.ObservableDeltaInt object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8000 is flag 15, the highest per-field bit; it is paired with 0x30000 as the mask
     * 0x38000 in both phases of executeBindings.
     */
    private boolean onChangeDataGoToIndex(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration> object, int fieldId) {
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
        // The flags are snapshotted and cleared under the lock. A change that arrives while the
        // code below runs sets fresh bits and requests another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so one pass uses a single model even if setData runs meanwhile.
        // When it is null, every value below keeps its default.
        de.syreren.views.layer.views.LayerGalleryViewModel data = mData;
        // Defaults are 0 for ints, false for booleans, 0 for the float and null for references. A
        // setter whose mask matched still receives the default when the model or its observable is
        // null.
        int dataIsVisible = 0;
        de.syreren.utils.ObservableDeltaInt dataIsVisibleGetValue = null;
        de.syreren.views.layer.views.LayerGalleryViewModel.PageConfiguration dataPageConfiguration = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.PageConfiguration> dataPageConfigurationGetValue = null;
        int dataInsetLeft = 0;
        de.syreren.utils.ObservableDeltaInt dataInsetLeftGetValue = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> dataOnClickListener = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> dataOnClickListenerGetValue = null;
        de.syreren.views.layer.PaginationLayerView dataPaginationLayerView = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.PaginationLayerView> dataPaginationLayerViewGetValue = null;
        java.lang.Integer dataOffscreenCount = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataOffscreenCountGetValue = null;
        de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration dataGoDelta = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration> dataGoDeltaGetValue = null;
        int dataInsetTop = 0;
        de.syreren.utils.ObservableDeltaInt dataInsetTopGetValue = null;
        int dataInsetRight = 0;
        de.syreren.utils.ObservableDeltaInt dataInsetRightGetValue = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> dataIndexListener = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> dataIndexListenerGetValue = null;
        float dataAlpha = 0;
        de.syreren.utils.ObservableDeltaFloat dataAlphaGetValue = null;
        de.syreren.views.layer.views.LayerGalleryViewModel.GalleryState dataState = null;
        boolean dataScrollCircular = false;
        de.syreren.utils.ObservableDeltaBoolean dataScrollCircularGetValue = null;
        java.util.List<de.syreren.views.layer.ContainerView> dataChildContainer = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.ContainerView>> dataChildContainerGetValue = null;
        java.lang.Double dataTimerInterval = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Double> dataTimerIntervalGetValue = null;
        int dataInsetBottom = 0;
        de.syreren.utils.ObservableDeltaInt dataInsetBottomGetValue = null;
        de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration dataGoToIndex = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration> dataGoToIndexGetValue = null;

        // 0x3ffff covers all eighteen flags, 0 to 17; any set bit enters the read phase.
        if ((dirtyFlags & 0x3ffffL) != 0) {


                // Each block's mask is its own bit plus 0x30000. Example: after only isVisible
                // changes, dirtyFlags is 0x1. 0x1 & 0x30001 is non-zero, so this block runs; 0x1 &
                // 0x30002 is zero, so pageConfiguration is neither read nor re-registered.
                if ((dirtyFlags & 0x30001L) != 0) {

                        if (data != null) {
                            // read data.isVisible
                            dataIsVisibleGetValue = data.isVisible();
                        }
                        // Runs even when the observable is null, which drops the slot-0 listener.
                        // With a new model it moves the listener to the new observable, keeping
                        // slot 0 routed to onChangeDataIsVisible.
                        updateRegistration(0, dataIsVisibleGetValue);

                        if (dataIsVisibleGetValue != null) {
                            // read data.isVisible.get
                            dataIsVisible = dataIsVisibleGetValue.get();
                        }
                }
                if ((dirtyFlags & 0x30002L) != 0) {

                        if (data != null) {
                            // read data.pageConfiguration
                            dataPageConfigurationGetValue = data.getPageConfiguration();
                        }
                        updateRegistration(1, dataPageConfigurationGetValue);

                        if (dataPageConfigurationGetValue != null) {
                            // read data.pageConfiguration.get
                            dataPageConfiguration = dataPageConfigurationGetValue.get();
                        }
                }
                if ((dirtyFlags & 0x30004L) != 0) {

                        if (data != null) {
                            // read data.insetLeft
                            dataInsetLeftGetValue = data.getInsetLeft();
                        }
                        updateRegistration(2, dataInsetLeftGetValue);

                        if (dataInsetLeftGetValue != null) {
                            // read data.insetLeft.get
                            dataInsetLeft = dataInsetLeftGetValue.get();
                        }
                }
                if ((dirtyFlags & 0x30008L) != 0) {

                        if (data != null) {
                            // read data.onClickListener
                            dataOnClickListenerGetValue = data.getOnClickListener();
                        }
                        updateRegistration(3, dataOnClickListenerGetValue);

                        if (dataOnClickListenerGetValue != null) {
                            // read data.onClickListener.get
                            dataOnClickListener = dataOnClickListenerGetValue.get();
                        }
                }
                if ((dirtyFlags & 0x30010L) != 0) {

                        if (data != null) {
                            // read data.paginationLayerView
                            dataPaginationLayerViewGetValue = data.getPaginationLayerView();
                        }
                        updateRegistration(4, dataPaginationLayerViewGetValue);

                        if (dataPaginationLayerViewGetValue != null) {
                            // read data.paginationLayerView.get
                            dataPaginationLayerView = dataPaginationLayerViewGetValue.get();
                        }
                }
                // Integer, not int: when the model or the observable is null, setOffscreenCount
                // later receives null rather than 0.
                if ((dirtyFlags & 0x30020L) != 0) {

                        if (data != null) {
                            // read data.offscreenCount
                            dataOffscreenCountGetValue = data.getOffscreenCount();
                        }
                        updateRegistration(5, dataOffscreenCountGetValue);

                        if (dataOffscreenCountGetValue != null) {
                            // read data.offscreenCount.get
                            dataOffscreenCount = dataOffscreenCountGetValue.get();
                        }
                }
                if ((dirtyFlags & 0x30040L) != 0) {

                        if (data != null) {
                            // read data.goDelta
                            dataGoDeltaGetValue = data.getGoDelta();
                        }
                        updateRegistration(6, dataGoDeltaGetValue);

                        if (dataGoDeltaGetValue != null) {
                            // read data.goDelta.get
                            dataGoDelta = dataGoDeltaGetValue.get();
                        }
                }
                if ((dirtyFlags & 0x30080L) != 0) {

                        if (data != null) {
                            // read data.insetTop
                            dataInsetTopGetValue = data.getInsetTop();
                        }
                        updateRegistration(7, dataInsetTopGetValue);

                        if (dataInsetTopGetValue != null) {
                            // read data.insetTop.get
                            dataInsetTop = dataInsetTopGetValue.get();
                        }
                }
                if ((dirtyFlags & 0x30100L) != 0) {

                        if (data != null) {
                            // read data.insetRight
                            dataInsetRightGetValue = data.getInsetRight();
                        }
                        updateRegistration(8, dataInsetRightGetValue);

                        if (dataInsetRightGetValue != null) {
                            // read data.insetRight.get
                            dataInsetRight = dataInsetRightGetValue.get();
                        }
                }
                if ((dirtyFlags & 0x30200L) != 0) {

                        if (data != null) {
                            // read data.indexListener
                            dataIndexListenerGetValue = data.getIndexListener();
                        }
                        updateRegistration(9, dataIndexListenerGetValue);

                        if (dataIndexListenerGetValue != null) {
                            // read data.indexListener.get
                            dataIndexListener = dataIndexListenerGetValue.get();
                        }
                }
                if ((dirtyFlags & 0x30400L) != 0) {

                        if (data != null) {
                            // read data.alpha
                            dataAlphaGetValue = data.getAlpha();
                        }
                        updateRegistration(10, dataAlphaGetValue);

                        if (dataAlphaGetValue != null) {
                            // read data.alpha.get
                            dataAlpha = dataAlphaGetValue.get();
                        }
                }
                // state has no registration slot and no bit of its own. It is read only when flag
                // 16 or 17 is set, so it reaches the view on setData or invalidateAll and not when
                // something inside it changes.
                if ((dirtyFlags & 0x30000L) != 0) {

                        if (data != null) {
                            // read data.state
                            dataState = data.getState();
                        }
                }
                if ((dirtyFlags & 0x30800L) != 0) {

                        if (data != null) {
                            // read data.scrollCircular
                            dataScrollCircularGetValue = data.getScrollCircular();
                        }
                        updateRegistration(11, dataScrollCircularGetValue);

                        if (dataScrollCircularGetValue != null) {
                            // read data.scrollCircular.get
                            dataScrollCircular = dataScrollCircularGetValue.get();
                        }
                }
                if ((dirtyFlags & 0x31000L) != 0) {

                        if (data != null) {
                            // read data.childContainer
                            dataChildContainerGetValue = data.getChildContainer();
                        }
                        updateRegistration(12, dataChildContainerGetValue);

                        if (dataChildContainerGetValue != null) {
                            // read data.childContainer.get
                            dataChildContainer = dataChildContainerGetValue.get();
                        }
                }
                // Double, like offscreenCount, so a missing model or observable yields null here
                // and null is what setTimerInterval receives.
                if ((dirtyFlags & 0x32000L) != 0) {

                        if (data != null) {
                            // read data.timerInterval
                            dataTimerIntervalGetValue = data.getTimerInterval();
                        }
                        updateRegistration(13, dataTimerIntervalGetValue);

                        if (dataTimerIntervalGetValue != null) {
                            // read data.timerInterval.get
                            dataTimerInterval = dataTimerIntervalGetValue.get();
                        }
                }
                if ((dirtyFlags & 0x34000L) != 0) {

                        if (data != null) {
                            // read data.insetBottom
                            dataInsetBottomGetValue = data.getInsetBottom();
                        }
                        updateRegistration(14, dataInsetBottomGetValue);

                        if (dataInsetBottomGetValue != null) {
                            // read data.insetBottom.get
                            dataInsetBottom = dataInsetBottomGetValue.get();
                        }
                }
                if ((dirtyFlags & 0x38000L) != 0) {

                        if (data != null) {
                            // read data.goToIndex
                            dataGoToIndexGetValue = data.getGoToIndex();
                        }
                        updateRegistration(15, dataGoToIndexGetValue);

                        if (dataGoToIndexGetValue != null) {
                            // read data.goToIndex.get
                            dataGoToIndex = dataGoToIndexGetValue.get();
                        }
                }
        }
        // batch finished
        if ((dirtyFlags & 0x30000L) != 0) {
            // api target 1

            this.mboundView0.setState(dataState);
        }
        // Each setter is guarded by the same mask as its read block, so a view setter runs only
        // when its value was just re-read. The setters run in this fixed order, with state applied
        // first and alpha last.
        if ((dirtyFlags & 0x30020L) != 0) {
            // api target 1

            this.mboundView0.setOffscreenCount(dataOffscreenCount);
        }
        if ((dirtyFlags & 0x32000L) != 0) {
            // api target 1

            this.mboundView0.setTimerInterval(dataTimerInterval);
        }
        if ((dirtyFlags & 0x30002L) != 0) {
            // api target 1

            this.mboundView0.setPageConfiguration(dataPageConfiguration);
        }
        if ((dirtyFlags & 0x30800L) != 0) {
            // api target 1

            this.mboundView0.setScrollCircular(dataScrollCircular);
        }
        if ((dirtyFlags & 0x31000L) != 0) {
            // api target 1

            this.mboundView0.setChildContainer(dataChildContainer);
        }
        if ((dirtyFlags & 0x30010L) != 0) {
            // api target 1

            this.mboundView0.setPaginationLayerView(dataPaginationLayerView);
        }
        if ((dirtyFlags & 0x30040L) != 0) {
            // api target 1

            this.mboundView0.setGoDelta(dataGoDelta);
        }
        // 0x38000 is flag 15 together with flags 16 and 17, the same mask that guarded the
        // goToIndex read.
        if ((dirtyFlags & 0x38000L) != 0) {
            // api target 1

            this.mboundView0.setGoToIndex(dataGoToIndex);
        }
        if ((dirtyFlags & 0x30200L) != 0) {
            // api target 1

            this.mboundView0.setIndexListener(dataIndexListener);
        }
        if ((dirtyFlags & 0x30008L) != 0) {
            // api target 1

            this.mboundView0.setOnClickListener(dataOnClickListener);
        }
        if ((dirtyFlags & 0x30004L) != 0) {
            // api target 1

            this.mboundView0.setInsetLeft(dataInsetLeft);
        }
        if ((dirtyFlags & 0x30080L) != 0) {
            // api target 1

            this.mboundView0.setInsetTop(dataInsetTop);
        }
        if ((dirtyFlags & 0x30100L) != 0) {
            // api target 1

            this.mboundView0.setInsetRight(dataInsetRight);
        }
        if ((dirtyFlags & 0x34000L) != 0) {
            // api target 1

            this.mboundView0.setInsetBottom(dataInsetBottom);
        }
        // The int goes straight to setVisibility. With a null model or observable it is 0, which
        // is View.VISIBLE, so the view is shown.
        if ((dirtyFlags & 0x30001L) != 0) {
            // api target 1

            this.mboundView0.setVisibility(dataIsVisible);
        }
        if ((dirtyFlags & 0x30400L) != 0) {
            // api target 11
            if (getBuildSdkInt() >= 11) {

                // Reached only when the build SDK is 11 or higher. With a null model or observable
                // the alpha is 0, which makes the view fully transparent.
                this.mboundView0.setAlpha(dataAlpha);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.pageConfiguration
        flag 2 (0x4L): data.insetLeft
        flag 3 (0x8L): data.onClickListener
        flag 4 (0x10L): data.paginationLayerView
        flag 5 (0x20L): data.offscreenCount
        flag 6 (0x40L): data.goDelta
        flag 7 (0x80L): data.insetTop
        flag 8 (0x100L): data.insetRight
        flag 9 (0x200L): data.indexListener
        flag 10 (0x400L): data.alpha
        flag 11 (0x800L): data.scrollCircular
        flag 12 (0x1000L): data.childContainer
        flag 13 (0x2000L): data.timerInterval
        flag 14 (0x4000L): data.insetBottom
        flag 15 (0x8000L): data.goToIndex
        flag 16 (0x10000L): data
        flag 17 (0x20000L): null
    flag mapping end*/
}
