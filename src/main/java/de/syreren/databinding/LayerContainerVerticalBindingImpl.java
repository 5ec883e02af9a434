/*
 * Binds one view-model object to a ScrollView root and a LayerContainerView child, pushing nine
 * observable values from the model into those two views. Calling setData or having a registered
 * observable fire sets bits in one shared dirty-flag word under the instance lock and asks for a
 * rebind. executeBindings later snapshots and clears that word, rereads only the groups whose bits
 * are set, re-registers listeners on the observables it just read, and calls the matching view
 * setters. Bits 0 to 8 stand for the nine observables, bit 9 for the model itself and bit 10 for a
 * full invalidation, so every group mask is one field bit combined with 0x600.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.syreren.BR;

/**
 * Concrete binding for the vertical container layout; the mData field that setData writes and
 * executeBindings reads is inherited from the parent class.
 */
public class LayerContainerVerticalBindingImpl extends LayerContainerVerticalBinding  {

    /**
     * Both static tables are null, so the layout has no included layouts and no extra id-mapped
     * views, and mapBindings only needs to locate the two bound views.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    /**
     * The container receives seven of the nine values; the ScrollView root receives the other two,
     * visibility and alpha.
     */
    @NonNull
    private final de.syreren.views.layer.views.LayerContainerView mboundView1;

    public LayerContainerVerticalBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and returns an array sized two: index 0 holds the
        // root ScrollView and index 1 the container, which the private constructor casts and
        // stores.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private LayerContainerVerticalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nine local observable slots, one for each registration id 0 to 8 used by onFieldChange
        // and executeBindings.
        super(bindingComponent, root, 9
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // The tag held the marker mapBindings used to find this view; once the reference is stored
        // the tag is cleared.
        this.mboundView0.setTag(null);
        this.mboundView1 = (de.syreren.views.layer.views.LayerContainerView) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Leaves only bit 10 set, which matches every group mask, so the first pass writes all
        // values even before setData is called; with no model yet, each view gets its default
        // value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing because bit 10 alone (0x400) already selects every
                // group, so any earlier bits add nothing.
                mDirtyFlags = 0x400L;
        }
        // requestRebind schedules executeBindings instead of running it inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any of the eleven bits counts as pending; the word is only zeroed at the start of
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true only for BR.data; any other id leaves the binding unchanged and reports
        // false so the caller knows the variable does not belong to this layout.
        boolean variableSet = true;
        if (BR.data == variableId) {
            // The cast throws ClassCastException for an object of another type; null passes
            // through and clears the model.
            setData((de.syreren.views.layer.views.LayerContainerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable de.syreren.views.layer.views.LayerContainerViewModel Data) {
        // The model is stored before its flag is set, so the rebind that the flag triggers reads
        // the new model.
        this.mData = Data;
        synchronized(this) {
            // Bit 9 is in every group mask, so replacing the model rereads all nine observables
            // and moves every listener registration onto the new model's objects.
            mDirtyFlags |= 0x200L;
        }
        // Tells listeners on this binding itself that its data property changed, before the rebind
        // is queued.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by registration slot; each slot id was fixed by the updateRegistration call
        // in executeBindings that attached the listener, so each case casts to the type registered
        // in that slot.
        switch (localFieldId) {
            case 0 :
                // Each handler sets its bit only when the change id is BR._all, meaning the
                // observable reported a change of its whole value; any other id returns false and
                // sets no flag.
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
                return onChangeDataSystemInsets((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.Insets>) object, fieldId);
            case 8 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
        }
        // executeBindings only registers slots 0 to 8, so any other slot id reports no change.
        return false;
    }
    /**
     * Slot 0 sets bit 0 (0x1) under the lock, so a concurrent executeBindings snapshot either
     * includes it or leaves it for the next pass.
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
    /**
     * Slot 1 sets bit 1 (0x2), which appears only in mask 0x602, so a new child-layer list leads
     * to setChildLayers and no other setter.
     */
    private boolean onChangeDataChildLayers(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.LayerView>> DataChildLayers, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataIsMainContainer(de.syreren.utils.ObservableDeltaBoolean DataIsMainContainer, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayoutEngine(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> DataLayoutEngine, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayoutIteration(de.syreren.utils.ObservableDeltaInt DataLayoutIteration, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetTop(de.syreren.utils.ObservableDeltaInt DataInsetTop, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetBottom(de.syreren.utils.ObservableDeltaInt DataInsetBottom, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataSystemInsets(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.Insets> DataSystemInsets, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 8 sets bit 8 (0x100), which appears only in mask 0x700, so an alpha change leads to
     * setAlpha alone.
     */
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen together under the lock; a change arriving after this
            // point sets fresh bits and queues another pass, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every local starts at a default of null, 0, false or 0f, and that default is what
        // reaches the view whenever the model or one of its observables is null.
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        java.util.List<de.syreren.views.layer.LayerView> dataChildLayers = null;
        boolean dataIsMainContainer = false;
        int dataVisibility = 0;
        de.syreren.views.layer.views.LayerContainerViewModel data = mData;
        de.syreren.views.layer.MosLayoutEngine dataLayoutEngine = null;
        int dataLayoutIteration = 0;
        int dataInsetTop = 0;
        int dataInsetBottom = 0;
        de.syreren.views.layer.views.Insets dataSystemInsets = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.LayerView>> dataChildLayers1 = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> dataLayoutEngine1 = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.Insets> dataSystemInsets1 = null;
        de.syreren.utils.ObservableDeltaInt dataInsetBottom1 = null;
        de.syreren.utils.ObservableDeltaBoolean dataIsMainContainer1 = null;
        de.syreren.utils.ObservableDeltaInt dataLayoutIteration1 = null;
        float dataAlphaGet = 0;
        de.syreren.utils.ObservableDeltaInt dataInsetTop1 = null;
        float dataAlpha = 0;
        de.syreren.utils.ObservableDeltaFloat dataAlpha1 = null;

        // 0x7ff covers all eleven bits; with none set, no value is read.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // 0x601 is bit 0 plus bits 9 and 10. For example, if only the alpha observable fired,
            // dirtyFlags is 0x100, 0x100 & 0x601 is 0, and this block and setVisibility are both
            // skipped.
            if ((dirtyFlags & 0x601L) != 0) {
                    // read data.isVisible
                    dataIsVisible = null;
                if (data != null) {
                    // read data.isVisible
                    dataIsVisible = data.isVisible();
                }
                // Called even when the observable is null: it moves slot 0's listener to the
                // current observable or drops it, so an observable from a replaced model no longer
                // triggers this binding.
                updateRegistration(0, dataIsVisible);


                // The int read here goes to setVisibility unchanged, so it has to be a View
                // visibility constant; without a model it stays 0.
                if (dataIsVisible != null) {
                    // read data.isVisible.get()
                    dataVisibility = dataIsVisible.get();
                }
            }
            if ((dirtyFlags & 0x602L) != 0) {
                    // read data.childLayers
                    dataChildLayers1 = null;
                if (data != null) {
                    // read data.childLayers
                    dataChildLayers1 = data.getChildLayers();
                }
                // Same re-registration as slot 0, for the child-layer list holder in slot 1.
                updateRegistration(1, dataChildLayers1);


                if (dataChildLayers1 != null) {
                    // read data.childLayers.get()
                    dataChildLayers = dataChildLayers1.get();
                }
            }
            if ((dirtyFlags & 0x604L) != 0) {
                    // read data.isMainContainer
                    dataIsMainContainer1 = null;
                if (data != null) {
                    // read data.isMainContainer
                    dataIsMainContainer1 = data.isMainContainer();
                }
                updateRegistration(2, dataIsMainContainer1);


                if (dataIsMainContainer1 != null) {
                    // read data.isMainContainer.get()
                    dataIsMainContainer = dataIsMainContainer1.get();
                }
            }
            if ((dirtyFlags & 0x608L) != 0) {
                    // read data.layoutEngine
                    dataLayoutEngine1 = null;
                if (data != null) {
                    // read data.layoutEngine
                    dataLayoutEngine1 = data.getLayoutEngine();
                }
                updateRegistration(3, dataLayoutEngine1);


                if (dataLayoutEngine1 != null) {
                    // read data.layoutEngine.get()
                    dataLayoutEngine = dataLayoutEngine1.get();
                }
            }
            if ((dirtyFlags & 0x610L) != 0) {
                    // read data.layoutIteration
                    dataLayoutIteration1 = null;
                if (data != null) {
                    // read data.layoutIteration
                    dataLayoutIteration1 = data.getLayoutIteration();
                }
                updateRegistration(4, dataLayoutIteration1);


                if (dataLayoutIteration1 != null) {
                    // read data.layoutIteration.get()
                    dataLayoutIteration = dataLayoutIteration1.get();
                }
            }
            if ((dirtyFlags & 0x620L) != 0) {
                    // read data.insetTop
                    dataInsetTop1 = null;
                if (data != null) {
                    // read data.insetTop
                    dataInsetTop1 = data.getInsetTop();
                }
                updateRegistration(5, dataInsetTop1);


                if (dataInsetTop1 != null) {
                    // read data.insetTop.get()
                    dataInsetTop = dataInsetTop1.get();
                }
            }
            if ((dirtyFlags & 0x640L) != 0) {
                    // read data.insetBottom
                    dataInsetBottom1 = null;
                if (data != null) {
                    // read data.insetBottom
                    dataInsetBottom1 = data.getInsetBottom();
                }
                updateRegistration(6, dataInsetBottom1);


                if (dataInsetBottom1 != null) {
                    // read data.insetBottom.get()
                    dataInsetBottom = dataInsetBottom1.get();
                }
            }
            if ((dirtyFlags & 0x680L) != 0) {
                    // read data.systemInsets
                    dataSystemInsets1 = null;
                if (data != null) {
                    // read data.systemInsets
                    dataSystemInsets1 = data.getSystemInsets();
                }
                updateRegistration(7, dataSystemInsets1);


                if (dataSystemInsets1 != null) {
                    // read data.systemInsets.get()
                    dataSystemInsets = dataSystemInsets1.get();
                }
            }
            if ((dirtyFlags & 0x700L) != 0) {
                    // read data.alpha
                    dataAlpha1 = null;
                if (data != null) {
                    // read data.alpha
                    dataAlpha1 = data.getAlpha();
                }
                updateRegistration(8, dataAlpha1);


                if (dataAlpha1 != null) {
                    // read data.alpha.get()
                    dataAlphaGet = dataAlpha1.get();
                }
                    // Copies the float that was read; it stays 0f when the model or its alpha
                    // observable is null.
                    dataAlpha = dataAlphaGet;
            }
        }
        // The write phase repeats the read masks, so a view is written only in a pass where its
        // value was just read.
        if ((dirtyFlags & 0x601L) != 0) {

            this.mboundView0.setVisibility(dataVisibility);
        }
        if ((dirtyFlags & 0x700L) != 0) {
            // setAlpha runs only when the build SDK level is 11 or higher; on lower levels the
            // alpha bit is consumed without any write.
            if (getBuildSdkInt() >= 11) {

                this.mboundView0.setAlpha(dataAlpha);
            }
        }
        if ((dirtyFlags & 0x604L) != 0) {

            // On a full rebind the container receives the main-container flag, the layout engine
            // and both insets before the child layers, layout iteration and system insets.
            this.mboundView1.setIsMainContainer(dataIsMainContainer);
        }
        if ((dirtyFlags & 0x608L) != 0) {

            this.mboundView1.setLayoutEngine(dataLayoutEngine);
        }
        if ((dirtyFlags & 0x620L) != 0) {

            this.mboundView1.setInsetTop(dataInsetTop);
        }
        if ((dirtyFlags & 0x640L) != 0) {

            this.mboundView1.setInsetBottom(dataInsetBottom);
        }
        if ((dirtyFlags & 0x602L) != 0) {

            this.mboundView1.setChildLayers(dataChildLayers);
        }
        if ((dirtyFlags & 0x610L) != 0) {

            this.mboundView1.setLayoutIteration(dataLayoutIteration);
        }
        if ((dirtyFlags & 0x680L) != 0) {

            // Last write of the pass; bits set while the setters ran were not in the snapshot and
            // are handled by the next scheduled pass.
            this.mboundView1.setSystemInsets(dataSystemInsets);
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
        flag 7 (0x80L): data.systemInsets
        flag 8 (0x100L): data.alpha
        flag 9 (0x200L): data
        flag 10 (0x400L): null
    flag mapping end*/
}
