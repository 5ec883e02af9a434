/*
 * Keeps a horizontal scroll view and the layer container view inside it in step with a
 * LayerContainerViewModel. Each of the model's eight observable fields has its own listener slot
 * (0–7) and dirty bit (0x1–0x80). Setting a new model sets bit 0x100, and invalidateAll sets bit
 * 0x200. onFieldChange and setData only mark bits and ask for a rebind. executeBindings later
 * takes the bits under the lock, re-registers and reads just the fields whose masks match, and
 * pushes those values to the two views. Visibility and alpha go to the scroll view; the other six
 * values go to the container view.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;

public class LayerContainerHorizontalWithBarBindingImpl extends LayerContainerHorizontalWithBarBinding  {

    /**
     * Both tables are null because this layout has no included layouts and no extra id-only views,
     * so mapBindings fills its array only with the two bound views.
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
    private final android.widget.HorizontalScrollView mboundView0;
    /**
     * Receives the other six model values: main-container flag, layout engine, top and bottom
     * insets, child layers and layout iteration.
     */
    @NonNull
    private final de.syreren.views.layer.views.LayerContainerView mboundView1;

    public LayerContainerHorizontalWithBarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the size of the bindings array, whose indexes 0 and 1 are cast to the two views
        // below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private LayerContainerHorizontalWithBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of observable listener slots, matching cases 0–7 in onFieldChange
        // and the ids given to updateRegistration.
        super(bindingComponent, root, 8
        );
        this.mboundView0 = (android.widget.HorizontalScrollView) bindings[0];
        // Clearing the tag drops the binding marker that mapBindings used to locate the view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (de.syreren.views.layer.views.LayerContainerView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Forces the first full bind so both views show the model's state, or the defaults if no
        // model is set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing the all-ones start value; bit 0x200 is in
                // every mask in executeBindings, so each value is read and applied once.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is still waiting for executeBindings to consume it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the data variable belongs to this layout; any other id returns false so the caller
        // knows it was not taken.
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerContainerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable de.syreren.views.layer.views.LayerContainerViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 0x100 is in every per-field mask, so a new model makes all eight observables
            // re-register and re-read.
            mDirtyFlags |= 0x100L;
        }
        // Tells observers of the binding itself that its data property changed, separately from
        // the view rebind requested next.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps a listener slot to its handler; the cast types must match what updateRegistration
        // stored in that slot, and unknown slots report no change.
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
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        // Only a whole-object notification (BR._all) marks the field dirty; any other property id
        // returns false and schedules no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataChildLayers(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.LayerView>> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataIsMainContainer(de.syreren.utils.ObservableDeltaBoolean Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayoutEngine(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayoutIteration(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetTop(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetBottom(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat Data, int fieldId) {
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
        // Copying and zeroing under the lock means changes arriving mid-bind set fresh bits for
        // the next pass instead of being wiped out.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int dataLayoutIteration = 0;
        java.util.List<de.syreren.views.layer.LayerView> dataChildLayers = null;
        float dataAlpha = 0f;
        int dataInsetTop = 0;
        boolean dataIsMainContainer = false;
        int dataInsetBottom = 0;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.LayerView>> dataChildLayersField = null;
        de.syreren.views.layer.views.LayerContainerViewModel data = mData;
        de.syreren.utils.ObservableDeltaBoolean dataIsMainContainerField = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> dataLayoutEngineField = null;
        de.syreren.utils.ObservableDeltaInt dataLayoutIterationField = null;
        de.syreren.utils.ObservableDeltaFloat dataAlphaField = null;
        de.syreren.views.layer.MosLayoutEngine dataLayoutEngine = null;
        int dataIsVisible = 0;
        de.syreren.utils.ObservableDeltaInt dataIsVisibleField = null;
        de.syreren.utils.ObservableDeltaInt dataInsetTopField = null;
        de.syreren.utils.ObservableDeltaInt dataInsetBottomField = null;

        // 0x3ff covers all ten flag bits, so reads happen only if something is dirty.
        if ((dirtyFlags & 0x3ffL) != 0) {


            // For example, if only isVisible changed, the flags are 0x1: 0x1 & 0x301 is non-zero,
            // so this block runs, while 0x1 & 0x302 is 0, so the child layers are not touched.
            if ((dirtyFlags & 0x301L) != 0) {
                    if (data != null) {
                        // read data.isVisible
                        dataIsVisibleField = data.isVisible();
                    }
                    // Runs even when the model or its field is null, so slot 0 always tracks
                    // whatever observable the current model returns.
                    updateRegistration(0, dataIsVisibleField);


                // With no model or field the local keeps its default of 0.
                if (dataIsVisibleField != null) {
                    // read data.isVisible.get()
                    dataIsVisible = dataIsVisibleField.get();
                }
            }
            if ((dirtyFlags & 0x302L) != 0) {
                    if (data != null) {
                        // read data.childLayers
                        dataChildLayersField = data.getChildLayers();
                    }
                    updateRegistration(1, dataChildLayersField);


                if (dataChildLayersField != null) {
                    // read data.childLayers.get()
                    dataChildLayers = dataChildLayersField.get();
                }
            }
            if ((dirtyFlags & 0x304L) != 0) {
                    if (data != null) {
                        // read data.isMainContainer
                        dataIsMainContainerField = data.isMainContainer();
                    }
                    updateRegistration(2, dataIsMainContainerField);


                if (dataIsMainContainerField != null) {
                    // read data.isMainContainer.get()
                    dataIsMainContainer = dataIsMainContainerField.get();
                }
            }
            if ((dirtyFlags & 0x308L) != 0) {
                    if (data != null) {
                        // read data.layoutEngine
                        dataLayoutEngineField = data.getLayoutEngine();
                    }
                    updateRegistration(3, dataLayoutEngineField);


                if (dataLayoutEngineField != null) {
                    // read data.layoutEngine.get()
                    dataLayoutEngine = dataLayoutEngineField.get();
                }
            }
            if ((dirtyFlags & 0x310L) != 0) {
                    if (data != null) {
                        // read data.layoutIteration
                        dataLayoutIterationField = data.getLayoutIteration();
                    }
                    updateRegistration(4, dataLayoutIterationField);


                if (dataLayoutIterationField != null) {
                    // read data.layoutIteration.get()
                    dataLayoutIteration = dataLayoutIterationField.get();
                }
            }
            if ((dirtyFlags & 0x320L) != 0) {
                    if (data != null) {
                        // read data.insetTop
                        dataInsetTopField = data.getInsetTop();
                    }
                    updateRegistration(5, dataInsetTopField);


                if (dataInsetTopField != null) {
                    // read data.insetTop.get()
                    dataInsetTop = dataInsetTopField.get();
                }
            }
            if ((dirtyFlags & 0x340L) != 0) {
                    if (data != null) {
                        // read data.insetBottom
                        dataInsetBottomField = data.getInsetBottom();
                    }
                    updateRegistration(6, dataInsetBottomField);


                if (dataInsetBottomField != null) {
                    // read data.insetBottom.get()
                    dataInsetBottom = dataInsetBottomField.get();
                }
            }
            if ((dirtyFlags & 0x380L) != 0) {
                    if (data != null) {
                        // read data.alpha
                        dataAlphaField = data.getAlpha();
                    }
                    updateRegistration(7, dataAlphaField);


                if (dataAlphaField != null) {
                    // read data.alpha.get()
                    dataAlpha = dataAlphaField.get();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x301L) != 0) {

            // The int is passed straight through as a View visibility constant; without a model it
            // is 0, which is View.VISIBLE.
            this.mboundView0.setVisibility(dataIsVisible);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            // View.setAlpha exists only from API 11. Below that, or without a model, nothing is
            // set or the default 0f (fully transparent) is applied.
            if (getBuildSdkInt() >= 11) {
                this.mboundView0.setAlpha(dataAlpha);
            }
        }
        if ((dirtyFlags & 0x304L) != 0) {

            this.mboundView1.setIsMainContainer(dataIsMainContainer);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            this.mboundView1.setLayoutEngine(dataLayoutEngine);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            this.mboundView1.setInsetTop((int) dataInsetTop);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            this.mboundView1.setInsetBottom((int) dataInsetBottom);
        }
        // May pass null when there is no model or the field holds no list.
        if ((dirtyFlags & 0x302L) != 0) {

            this.mboundView1.setChildLayers(dataChildLayers);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            // Applied last, after all other container values for this pass are set.
            this.mboundView1.setLayoutIteration(dataLayoutIteration);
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
