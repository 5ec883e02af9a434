/*
 * Keeps a swipe layout and its three container views in step with one LayerContainerViewModel.
 * Each of the model's eleven observables has its own dirty bit. setData adds the data bit 0x800,
 * invalidateAll sets the all bit 0x1000, and a change event from a registered observable adds that
 * observable's bit. executeBindings takes and clears the bits, re-reads only the observables whose
 * bit or the data/all bits are set, moves the observer registration to each one it re-reads, and
 * then pushes the values into the views. mDirtyFlags is the shared state, and every access to it
 * is made while holding this object's lock.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;

public class LayerContainerSwipeBindingImpl extends LayerContainerSwipeBinding {

    /**
     * Both are null, so mapBindings maps no included layouts and no views beyond the four bound
     * ones.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final de.syreren.custom.SwipeLayout mboundView0;
    /**
     * Starts with all bits set, so hasPendingBindings is true until the first binding pass; the
     * constructor's invalidateAll narrows it to 0x1000.
     */
    private long mDirtyFlags = -1L;

    public LayerContainerSwipeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the length of the bindings array: index 0 is the root SwipeLayout and indices 1 to
        // 3 are the container views passed to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private LayerContainerSwipeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 11 is the number of observable slots, 0 to 10, used by updateRegistration in
        // executeBindings and decoded in onFieldChange.
        super(bindingComponent, root, 11
                , (de.syreren.views.layer.views.LayerContainerSwipeContainerView) bindings[1]
                , (de.syreren.views.layer.views.LayerContainerView) bindings[3]
                , (de.syreren.views.layer.views.LayerContainerSwipeContainerView) bindings[2]
        );
        // Each bound view's tag is cleared once it has been taken from bindings.
        this.leftView.setTag(null);
        this.mainView.setTag(null);
        this.mboundView0 = (de.syreren.custom.SwipeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rightView.setTag(null);
        setRootTag(root);
        // Forces the first pass to run every branch, so the views get their default values (0, 0f
        // or null) even before any model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x1000 is part of every field mask in executeBindings, so
            // it already covers any per-field bits it replaces.
            mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any remaining bit, from a field change, a new model or the all bit, means a binding
            // pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.data is accepted; any other id leaves the binding unchanged and returns false.
        if (BR.data == variableId) {
            // The cast throws ClassCastException if the value is not a LayerContainerViewModel.
            setData((de.syreren.views.layer.views.LayerContainerViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable de.syreren.views.layer.views.LayerContainerViewModel Data) {
        // The field is stored before the bit is set, so the pass that the bit triggers reads the
        // new model.
        this.mData = Data;
        synchronized (this) {
            // 0x800 is part of every field mask, so a new model (or null) re-reads all eleven
            // observables and moves each registration off the old model's observables.
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration, and slot n maps to dirty
        // bit 1 << n; for example, slot 6 (alpha) maps to 0x40. An unknown slot returns false and
        // schedules nothing.
        switch (localFieldId) {
            case 0:
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1:
                return onChangeDataChildLayers((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 2:
                return onChangeDataSwipeRightActions((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 3:
                return onChangeDataHandleActions((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 4:
                return onChangeDataSwipeLeftActions((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 5:
                return onChangeDataInsetTop((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 6:
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 7:
                return onChangeDataLayoutEngine((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 8:
                return onChangeDataMosView((de.syreren.utils.ObservableDeltaField) object, fieldId);
            case 9:
                return onChangeDataLayoutIteration((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 10:
                return onChangeDataInsetBottom((de.syreren.utils.ObservableDeltaInt) object, fieldId);
        }
        return false;
    }

    /**
     * Each of the eleven handlers sets its bit only for a BR._all notification, which means the
     * observable's whole value changed; any other fieldId returns false, so no rebind follows.
     */
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataChildLayers(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.LayerView>> DataChildLayers, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataSwipeRightActions(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerContainerViewModel.SwipeActionModel> DataSwipeRightActions, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataHandleActions(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.util.List<de.syreren.Action>, kotlin.Unit>> DataHandleActions, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataSwipeLeftActions(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerContainerViewModel.SwipeActionModel> DataSwipeLeftActions, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataInsetTop(de.syreren.utils.ObservableDeltaInt DataInsetTop, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataLayoutEngine(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> DataLayoutEngine, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataMosView(de.syreren.utils.ObservableDeltaField<de.syreren.MosView> DataMosView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataLayoutIteration(de.syreren.utils.ObservableDeltaInt DataLayoutIteration, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * The last slot, bit 0x400; bits 0x800 and 0x1000 are not tied to any observable.
     */
    private boolean onChangeDataInsetBottom(de.syreren.utils.ObservableDeltaInt DataInsetBottom, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // These defaults are what the views receive when the model or one of its observables is
        // null: 0, 0f or null.
        long dirtyFlags = 0;
        int dataIsVisibleGet = 0;
        java.util.List<de.syreren.views.layer.LayerView> dataChildLayersGet = null;
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        de.syreren.views.layer.views.LayerContainerViewModel.SwipeActionModel dataSwipeRightActionsGet = null;
        kotlin.jvm.functions.Function1<java.util.List<de.syreren.Action>, kotlin.Unit> dataHandleActionsGet = null;
        int dataInsetTopGet = 0;
        float dataAlphaGet = 0f;
        int layoutIterationGet = 0;
        int insetBottomGet = 0;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerContainerViewModel.SwipeActionModel> dataSwipeRightActions = null;
        de.syreren.views.layer.views.LayerContainerViewModel.SwipeActionModel dataSwipeLeftActionsGet = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.LayerView>> dataChildLayers = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerContainerViewModel.SwipeActionModel> dataSwipeLeftActions = null;
        de.syreren.utils.ObservableDeltaInt dataInsetBottom = null;
        de.syreren.utils.ObservableDeltaInt dataInsetTop = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.util.List<de.syreren.Action>, kotlin.Unit>> dataHandleActions = null;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        de.syreren.MosView dataMosViewGet = null;
        de.syreren.views.layer.MosLayoutEngine dataLayoutEngineGet = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> dataLayoutEngine = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.MosView> dataMosView = null;
        de.syreren.utils.ObservableDeltaInt dataLayoutIteration = null;

        // The flags are taken and cleared in one locked step, so a change arriving while the views
        // are being updated sets a fresh bit and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mData is read once, so every branch in this pass uses the same model.
        de.syreren.views.layer.views.LayerContainerViewModel data = mData;

        // 0x1fff covers all thirteen bits, 0x1 through 0x1000.
        if ((dirtyFlags & 0x1fffL) != 0) {

            // 0x1801 is the isVisible bit 0x1 plus the data and all bits. If only insetTop
            // changed, the flags are 0x20, and 0x20 & 0x1801 is 0, so isVisible is not read again.
            if ((dirtyFlags & 0x1801L) != 0) {

                    if (data != null) {
                        // read data.isVisible()
                        dataIsVisible = data.isVisible();
                    }
                // This runs even when the observable is null, so a replaced or cleared model's
                // observable stops reporting into slot 0.
                updateRegistration(0, dataIsVisible);


                    // A null observable leaves the value at 0.
                    if (dataIsVisible != null) {
                        // read data.isVisible().get()
                        dataIsVisibleGet = dataIsVisible.get();
                    }
            }
            if ((dirtyFlags & 0x1802L) != 0) {

                    if (data != null) {
                        // read data.getChildLayers()
                        dataChildLayers = data.getChildLayers();
                    }
                updateRegistration(1, dataChildLayers);


                    if (dataChildLayers != null) {
                        // read data.getChildLayers().get()
                        dataChildLayersGet = dataChildLayers.get();
                    }
            }
            if ((dirtyFlags & 0x1804L) != 0) {

                    if (data != null) {
                        // read data.getSwipeRightActions()
                        dataSwipeRightActions = data.getSwipeRightActions();
                    }
                updateRegistration(2, dataSwipeRightActions);


                    if (dataSwipeRightActions != null) {
                        // read data.getSwipeRightActions().get()
                        dataSwipeRightActionsGet = dataSwipeRightActions.get();
                    }
            }
            if ((dirtyFlags & 0x1808L) != 0) {

                    if (data != null) {
                        // read data.getHandleActions()
                        dataHandleActions = data.getHandleActions();
                    }
                updateRegistration(3, dataHandleActions);


                    if (dataHandleActions != null) {
                        // read data.getHandleActions().get()
                        dataHandleActionsGet = dataHandleActions.get();
                    }
            }
            if ((dirtyFlags & 0x1810L) != 0) {

                    if (data != null) {
                        // read data.getSwipeLeftActions()
                        dataSwipeLeftActions = data.getSwipeLeftActions();
                    }
                updateRegistration(4, dataSwipeLeftActions);


                    if (dataSwipeLeftActions != null) {
                        // read data.getSwipeLeftActions().get()
                        dataSwipeLeftActionsGet = dataSwipeLeftActions.get();
                    }
            }
            if ((dirtyFlags & 0x1820L) != 0) {

                    if (data != null) {
                        // read data.getInsetTop()
                        dataInsetTop = data.getInsetTop();
                    }
                updateRegistration(5, dataInsetTop);


                    if (dataInsetTop != null) {
                        // read data.getInsetTop().get()
                        dataInsetTopGet = dataInsetTop.get();
                    }
            }
            if ((dirtyFlags & 0x1840L) != 0) {

                    if (data != null) {
                        // read data.getAlpha()
                        dataAlpha = data.getAlpha();
                    }
                updateRegistration(6, dataAlpha);


                    if (dataAlpha != null) {
                        // read data.getAlpha().get()
                        dataAlphaGet = dataAlpha.get();
                    }
            }
            if ((dirtyFlags & 0x1880L) != 0) {

                    if (data != null) {
                        // read data.getLayoutEngine()
                        dataLayoutEngine = data.getLayoutEngine();
                    }
                updateRegistration(7, dataLayoutEngine);


                    if (dataLayoutEngine != null) {
                        // read data.getLayoutEngine().get()
                        dataLayoutEngineGet = dataLayoutEngine.get();
                    }
            }
            // 0x1900 is the mosView bit 0x100 plus 0x1800; likewise 0x1a00 below is 0x200 plus
            // 0x1800, and 0x1c00 is 0x400 plus 0x1800.
            if ((dirtyFlags & 0x1900L) != 0) {

                    if (data != null) {
                        // read data.getMosView()
                        dataMosView = data.getMosView();
                    }
                updateRegistration(8, dataMosView);


                    if (dataMosView != null) {
                        // read data.getMosView().get()
                        dataMosViewGet = dataMosView.get();
                    }
            }
            if ((dirtyFlags & 0x1a00L) != 0) {

                    if (data != null) {
                        // read data.getLayoutIteration()
                        dataLayoutIteration = data.getLayoutIteration();
                    }
                updateRegistration(9, dataLayoutIteration);


                    if (dataLayoutIteration != null) {
                        // read data.getLayoutIteration().get()
                        layoutIterationGet = dataLayoutIteration.get();
                    }
            }
            if ((dirtyFlags & 0x1c00L) != 0) {

                    if (data != null) {
                        // read data.getInsetBottom()
                        dataInsetBottom = data.getInsetBottom();
                    }
                updateRegistration(10, dataInsetBottom);


                    if (dataInsetBottom != null) {
                        // read data.getInsetBottom().get()
                        insetBottomGet = dataInsetBottom.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x1808L) != 0) {
            // api target 1

            this.leftView.setHandleActions(dataHandleActionsGet);
            // The same handleActions callback goes to both side views.
            this.rightView.setHandleActions(dataHandleActionsGet);
        }
        // Left swipe actions go only to leftView; right swipe actions go only to rightView, in the
        // last branch.
        if ((dirtyFlags & 0x1810L) != 0) {
            // api target 1

            this.leftView.setSwipeActions(dataSwipeLeftActionsGet);
        }
        if ((dirtyFlags & 0x1900L) != 0) {
            // api target 1

            this.leftView.setMosView(dataMosViewGet);
            // Both side views share the same MosView value.
            this.rightView.setMosView(dataMosViewGet);
        }
        if ((dirtyFlags & 0x1880L) != 0) {
            // api target 1

            this.mainView.setLayoutEngine(dataLayoutEngineGet);
        }
        if ((dirtyFlags & 0x1820L) != 0) {
            // api target 1

            this.mainView.setInsetTop(dataInsetTopGet);
        }
        if ((dirtyFlags & 0x1c00L) != 0) {
            // api target 1

            this.mainView.setInsetBottom(insetBottomGet);
        }
        if ((dirtyFlags & 0x1802L) != 0) {
            // api target 1

            this.mainView.setChildLayers(dataChildLayersGet);
        }
        if ((dirtyFlags & 0x1a00L) != 0) {
            // api target 1

            this.mainView.setLayoutIteration(layoutIterationGet);
        }
        // The int is passed straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or
        // GONE; with no model it stays 0, which is View.VISIBLE.
        if ((dirtyFlags & 0x1801L) != 0) {
            // api target 1

            this.mboundView0.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0x1840L) != 0) {
            // api target 11

            if (getBuildSdkInt() >= 11) {
                this.mboundView0.setAlpha(dataAlphaGet);
            }
        }
        if ((dirtyFlags & 0x1804L) != 0) {
            // api target 1

            this.rightView.setSwipeActions(dataSwipeRightActionsGet);
        }
    }
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.childLayers
        flag 2 (0x4L): data.swipeRightActions
        flag 3 (0x8L): data.handleActions
        flag 4 (0x10L): data.swipeLeftActions
        flag 5 (0x20L): data.insetTop
        flag 6 (0x40L): data.alpha
        flag 7 (0x80L): data.layoutEngine
        flag 8 (0x100L): data.mosView
        flag 9 (0x200L): data.layoutIteration
        flag 10 (0x400L): data.insetBottom
        flag 11 (0x800L): data
        flag 12 (0x1000L): null
    flag mapping end*/
}
