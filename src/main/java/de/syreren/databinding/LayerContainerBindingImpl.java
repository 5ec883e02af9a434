/*
 * Keeps one LayerContainerView, the layout's root, in step with the LayerContainerViewModel held
 * in mData. Each of the model's eight observable fields has a local field id from 0 to 7 and a
 * dirty bit at the same index. Bit 8 marks a newly set model and bit 9 a full invalidation.
 * setData and the onChange handlers only set bits under the instance lock and ask for a rebind.
 * executeBindings later takes and clears the bits, re-reads just the dirty fields, re-registers
 * listeners on them and pushes the values into the view's setters.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.syreren.BR;

public class LayerContainerBindingImpl extends LayerContainerBinding  {

    /**
     * Both static tables are null, so mapBindings has no included layouts and no id-only views to
     * collect and works from the bound view alone.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Taken from slot 0 of the mapped bindings array; every binding expression in this class
     * writes to this one view.
     */
    @NonNull
    private final de.syreren.views.layer.views.LayerContainerView mboundView0;

    public LayerContainerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps 1 bound view under root and passes the resulting array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private LayerContainerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the number of local observable fields, matching the ids 0 to 7 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 8);
        this.mboundView0 = (de.syreren.views.layer.views.LayerContainerView) bindings[0];
        // Clears the marker tag once mapping has read it.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so the view can be traced back to it.
        setRootTag(root);
        // Must come last, after the view field is assigned, because the first pass writes to
        // mboundView0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs the flags with bit 9 alone. Every mask tested in
                // executeBindings includes 0x200, so this single bit makes all eight fields be
                // read and applied again. For example, 0x200 & 0x380 is non-zero, so alpha is
                // pushed again.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending work; there are no included bindings to ask as well.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.data is accepted. For any other id nothing changes, and false tells the caller
        // the variable does not belong to this layout. A value of the wrong type for BR.data fails
        // at the cast.
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerContainerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable de.syreren.views.layer.views.LayerContainerViewModel Data) {
        // Null is allowed. The next pass then reads no observables, drops all eight listener
        // registrations and writes defaults to the view: visibility 0, desired alpha 0.0f, a null
        // engine and child list, false and zeros. Bit 0x100 is part of every per-field mask, so a
        // new model has all of its fields re-read. notifyPropertyChanged informs listeners on this
        // binding, and requestRebind schedules executeBindings instead of running it now.
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration. A true result lets the base class
        // schedule a rebind. Ids outside 0 to 7 return false.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataChildLayers((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.LayerView>>) object, fieldId);
            case 2 :
                return onChangeDataIsMainContainer((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 3 :
                return onChangeDataLayoutEngine((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine>) object, fieldId);
            case 4 :
                return onChangeDataLayoutIteration((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 5 :
                return onChangeDataInsetTop((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 6 :
                return onChangeDataInsetBottom((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 7 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt ObservableDeltaObject, int fieldId) {
        // Each handler sets only its own bit, and only for a BR._all notice; any other field id
        // returns false and causes no rebind. For example, an alpha change sets only 0x80, so the
        // next pass enters only the blocks whose mask contains 0x80.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataChildLayers(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.LayerView>> ObservableDeltaObject, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataIsMainContainer(de.syreren.utils.ObservableDeltaBoolean ObservableDeltaObject, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayoutEngine(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> ObservableDeltaObject, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayoutIteration(de.syreren.utils.ObservableDeltaInt ObservableDeltaObject, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetTop(de.syreren.utils.ObservableDeltaInt ObservableDeltaObject, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetBottom(de.syreren.utils.ObservableDeltaInt ObservableDeltaObject, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat ObservableDeltaObject, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the bits and zeroes them in one locked step. A change that arrives
        // while this pass runs then sets a fresh bit and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The locals start at defaults. The read blocks and the write blocks below use the same
        // masks, so a default is written only when its field was dirty and the model or the
        // observable was null.
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.LayerView>> dataChildLayers = null;
        int dataVisibility = 0;
        de.syreren.utils.ObservableDeltaBoolean dataIsMainContainer = null;
        float dataAlphaGet = 0.0f;
        de.syreren.views.layer.MosLayoutEngine dataLayoutEngineGet = null;
        int dataLayoutIterationGet = 0;
        de.syreren.views.layer.views.LayerContainerViewModel data = mData;
        int dataInsetTopGet = 0;
        de.syreren.utils.ObservableDeltaInt dataInsetTop = null;
        de.syreren.utils.ObservableDeltaInt dataLayoutIteration = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> dataLayoutEngine = null;
        int dataInsetBottomGet = 0;
        de.syreren.utils.ObservableDeltaInt dataInsetBottom = null;
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        java.util.List<de.syreren.views.layer.LayerView> dataChildLayersGet = null;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        boolean dataIsMainContainerGet = false;

        // 0x3ff covers bits 0 to 9, so every read is skipped only when no bit is set.
        if ((dirtyFlags & 0x3ffL) != 0) {


            // Each mask is one field bit plus bits 8 and 9 (0x300). For example, after setData
            // dirtyFlags is 0x100 and 0x100 & 0x301 is non-zero, so isVisible is re-read. After
            // only an inset-top change (0x20), this block is skipped.
            if ((dirtyFlags & 0x301L) != 0) {

                    if (data != null) {
                        // read data.isVisible
                        dataIsVisible = data.isVisible();
                    }
                    // Runs even when data is null. A null argument drops the listener on the old
                    // observable, and a non-null one replaces it, so only the current model's
                    // fields can mark this binding dirty.
                    updateRegistration(0, dataIsVisible);


                if (dataIsVisible != null) {
                    // read data.isVisible.get()
                    dataVisibility = dataIsVisible.get();
                }
            }
            if ((dirtyFlags & 0x302L) != 0) {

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
            if ((dirtyFlags & 0x304L) != 0) {

                    if (data != null) {
                        // read data.isMainContainer()
                        dataIsMainContainer = data.isMainContainer();
                    }
                    updateRegistration(2, dataIsMainContainer);


                if (dataIsMainContainer != null) {
                    // read data.isMainContainer().get()
                    dataIsMainContainerGet = dataIsMainContainer.get();
                }
            }
            if ((dirtyFlags & 0x308L) != 0) {

                    if (data != null) {
                        // read data.getLayoutEngine()
                        dataLayoutEngine = data.getLayoutEngine();
                    }
                    updateRegistration(3, dataLayoutEngine);


                if (dataLayoutEngine != null) {
                    // read data.getLayoutEngine().get()
                    dataLayoutEngineGet = dataLayoutEngine.get();
                }
            }
            if ((dirtyFlags & 0x310L) != 0) {

                    if (data != null) {
                        // read data.getLayoutIteration()
                        dataLayoutIteration = data.getLayoutIteration();
                    }
                    updateRegistration(4, dataLayoutIteration);


                if (dataLayoutIteration != null) {
                    // read data.getLayoutIteration().get()
                    dataLayoutIterationGet = dataLayoutIteration.get();
                }
            }
            if ((dirtyFlags & 0x320L) != 0) {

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
            if ((dirtyFlags & 0x340L) != 0) {

                    if (data != null) {
                        // read data.getInsetBottom()
                        dataInsetBottom = data.getInsetBottom();
                    }
                    updateRegistration(6, dataInsetBottom);


                if (dataInsetBottom != null) {
                    // read data.getInsetBottom().get()
                    dataInsetBottomGet = dataInsetBottom.get();
                }
            }
            if ((dirtyFlags & 0x380L) != 0) {

                    if (data != null) {
                        // read data.getAlpha()
                        dataAlpha = data.getAlpha();
                    }
                    updateRegistration(7, dataAlpha);


                if (dataAlpha != null) {
                    // read data.getAlpha().get()
                    dataAlphaGet = dataAlpha.get();
                }
            }
        }
        // The int goes to setVisibility unchanged, so the model's isVisible value is used as a
        // View visibility value.
        if ((dirtyFlags & 0x301L) != 0) {

            this.mboundView0.setVisibility(dataVisibility);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            this.mboundView0.setIsMainContainer(dataIsMainContainerGet);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            // Alpha reaches the container through setDesiredAlpha, not through View.setAlpha.
            this.mboundView0.setDesiredAlpha(dataAlphaGet);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            this.mboundView0.setLayoutEngine(dataLayoutEngineGet);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            this.mboundView0.setInsetTop(dataInsetTopGet);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            this.mboundView0.setInsetBottom(dataInsetBottomGet);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            // The list from the observable is handed over as it is. It is null when the model or
            // the field's observable is null.
            this.mboundView0.setChildLayers(dataChildLayersGet);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            this.mboundView0.setLayoutIteration(dataLayoutIterationGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.childLayers
        flag 2 (0x4L): data.isMainContainer
        flag 3 (0x8L): data.layoutEngine
        flag 4 (0x10L): data.layoutIteration
        flag 5 (0x20L): data.insetTop
        flag 6 (0x40L): data.insetBottom
        flag 7 (0x80L): data.alpha
        flag 8 (0x100L): data
        flag 9 (0x200L): null
    flag mapping end*/
}
