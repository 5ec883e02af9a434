/*
 * Concrete binding that keeps a zoom layout and a LayerContainerView in step with twelve
 * observable fields of a LayerContainerViewModel. Each watched observable is registered under a
 * local field id from 0 to 11. A change notice on one sets its own bit in mDirtyFlags, setData
 * sets bit 12, and invalidateAll sets bit 13, and each of these asks for a rebind. executeBindings
 * takes and clears the flags under a lock, re-reads and re-registers only the dirty fields, then
 * calls the matching setters on the two views. Every read and write of mDirtyFlags is synchronized
 * on this binding.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.utils.NonSuckingZoomLayout;
import de.syreren.utils.ObservableDeltaBoolean;
import de.syreren.utils.ObservableDeltaDouble;
import de.syreren.utils.ObservableDeltaField;
import de.syreren.utils.ObservableDeltaFloat;
import de.syreren.utils.ObservableDeltaInt;
import de.syreren.views.layer.views.LayerContainerView;
import de.syreren.views.layer.views.LayerContainerViewModel;

public class LayerContainerZoomBindingImpl extends LayerContainerZoomBinding  {

    /**
     * Both tables are null, so mapBindings gets no included layouts and no extra id-mapped views,
     * only the tagged bound views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final NonSuckingZoomLayout mboundView0;
    /**
     * Child view; it receives main-container flag, layout engine, insets, child layers and layout
     * iteration.
     */
    @NonNull
    private final LayerContainerView mboundView1;

    public LayerContainerZoomBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Count 2 makes mapBindings return an array whose slots 0 and 1 hold the two bound views
        // that the private constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private LayerContainerZoomBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 12 matches the local field ids 0 to 11 used by updateRegistration and by onFieldChange.
        super(bindingComponent, root, 12
            );
        this.mboundView0 = (NonSuckingZoomLayout) bindings[0];
        // Clears the tag that mapBindings used to find this view, so it holds no binding marker
        // afterwards.
        this.mboundView0.setTag(null);
        this.mboundView1 = (LayerContainerView) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root view so a later lookup from that view finds it.
        setRootTag(root);
        // Schedules the first full binding pass; nothing is pushed to the views inside the
        // constructor.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs bit 13, which overwrites the all-ones start value; every
            // field mask in executeBindings contains 0x2000, so the next pass refreshes all twelve
            // fields.
            mDirtyFlags = 0x2000L;
        }
        // Only schedules executeBindings; the views update later.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left set, from a field change, setData or invalidateAll, counts as pending
            // work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.data is known here; any other id leaves the binding unchanged and returns false.
        if (BR.data == variableId) {
            setData((LayerContainerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 12 (0x1000), which is in every field mask, so the next pass re-reads all twelve
     * observables from the new model and moves each registration to them.
     */
    public void setData(@Nullable LayerContainerViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        // Notifies listeners of this binding, as a property source, that data changed, separately
        // from scheduling the rebind.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings, so each cast
        // matches the type registered there; true means a dirty bit was set.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataChildLayers((ObservableDeltaField<java.util.List<de.syreren.views.layer.LayerView>>) object, fieldId);
            case 2 :
                return onChangeDataIsMainContainer((ObservableDeltaBoolean) object, fieldId);
            case 3 :
                return onChangeDataInsetTop((ObservableDeltaInt) object, fieldId);
            case 4 :
                return onChangeDataAlpha((ObservableDeltaFloat) object, fieldId);
            case 5 :
                return onChangeDataLayoutEngine((ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine>) object, fieldId);
            case 6 :
                return onChangeDataZoomable((ObservableDeltaBoolean) object, fieldId);
            case 7 :
                return onChangeDataLayoutIteration((ObservableDeltaInt) object, fieldId);
            case 8 :
                return onChangeDataDoubleTapScale((ObservableDeltaDouble) object, fieldId);
            case 9 :
                return onChangeDataMinZoom((ObservableDeltaDouble) object, fieldId);
            case 10 :
                return onChangeDataInsetBottom((ObservableDeltaInt) object, fieldId);
            case 11 :
                return onChangeDataMaxZoom((ObservableDeltaDouble) object, fieldId);
        }
        return false;
    }
    /**
     * Only a BR._all notice marks the field dirty; a notice for any other property id is ignored
     * and returns false, so no rebind follows. Here bit 0x1 later drives setVisibility on the zoom
     * layout.
     */
    private boolean onChangeDataIsVisible(ObservableDeltaInt DataIsVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 drives both re-reading childLayers and calling setChildLayers on the container view.
     */
    private boolean onChangeDataChildLayers(ObservableDeltaField<java.util.List<de.syreren.views.layer.LayerView>> DataChildLayers, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 drives setIsMainContainer on the container view.
     */
    private boolean onChangeDataIsMainContainer(ObservableDeltaBoolean DataIsMainContainer, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetTop(ObservableDeltaInt DataInsetTop, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 drives setAlpha on the zoom layout.
     */
    private boolean onChangeDataAlpha(ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 drives setLayoutEngine on the container view.
     */
    private boolean onChangeDataLayoutEngine(ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> DataLayoutEngine, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 drives setZoomEnabled on the zoom layout.
     */
    private boolean onChangeDataZoomable(ObservableDeltaBoolean DataZoomable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayoutIteration(ObservableDeltaInt DataLayoutIteration, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100 drives setDoubleTapScale on the zoom layout.
     */
    private boolean onChangeDataDoubleTapScale(ObservableDeltaDouble DataDoubleTapScale, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataMinZoom(ObservableDeltaDouble DataMinZoom, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInsetBottom(ObservableDeltaInt DataInsetBottom, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x800 drives setMaxScale on the zoom layout.
     */
    private boolean onChangeDataMaxZoom(ObservableDeltaDouble DataMaxZoom, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and zeroed in one locked step, so a change that arrives during this
        // pass sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive when the model or a field is null: false, 0,
        // 0.0, 0.0f or null.
        boolean dataZoomableGet = false;
        int dataIsVisibleGet = 0;
        int dataInsetBottomGet = 0;
        double dataMinZoomGet = 0.0;
        java.util.List<de.syreren.views.layer.LayerView> dataChildLayersGet = null;
        int dataLayoutIterationGet = 0;
        boolean dataIsMainContainerGet = false;
        de.syreren.views.layer.MosLayoutEngine dataLayoutEngineGet = null;
        // Reads mData once, so the whole pass works from a single model even if setData runs
        // meanwhile.
        de.syreren.views.layer.views.LayerContainerViewModel data = mData;
        float dataAlphaGet = 0.0f;
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        double dataDoubleTapScaleGet = 0.0;
        int dataInsetTopGet = 0;
        de.syreren.utils.ObservableDeltaInt dataInsetBottom = null;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        double dataMaxZoomGet = 0.0;
        de.syreren.utils.ObservableDeltaBoolean dataIsMainContainer = null;
        de.syreren.utils.ObservableDeltaInt dataInsetTop = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.LayerView>> dataChildLayers = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> dataLayoutEngine = null;
        de.syreren.utils.ObservableDeltaDouble dataMaxZoom = null;
        de.syreren.utils.ObservableDeltaBoolean dataZoomable = null;
        de.syreren.utils.ObservableDeltaInt dataLayoutIteration = null;
        de.syreren.utils.ObservableDeltaDouble dataDoubleTapScale = null;
        de.syreren.utils.ObservableDeltaDouble dataMinZoom = null;

        // 0x3fff covers bits 0 to 13, meaning any field change, a new model, or a full
        // invalidation.
        if ((dirtyFlags & 0x3fffL) != 0) {


            // Each mask is one field bit plus 0x3000 for bits 12 and 13. Example: after setData
            // the flags are 0x1000, and 0x1000 & 0x3001 is nonzero, so isVisible is re-read; after
            // only an alpha change the flags are 0x10, and 0x10 & 0x3001 is 0, so this block is
            // skipped.
            if ((dirtyFlags & 0x3001L) != 0) {
                    if (data != null) {
                        // read data.isVisible
                        dataIsVisible = data.isVisible();
                    }
                // Runs even when the observable is null, which moves slot 0's listener from the
                // old observable to the new one or drops it; the slot number must match case 0 in
                // onFieldChange.
                updateRegistration(0, dataIsVisible);


                    // A missing observable leaves the default 0 in place.
                    if (dataIsVisible != null) {
                        // read data.isVisible.get()
                        dataIsVisibleGet = dataIsVisible.get();
                    }
            }
            // Same pattern for slot 1; a missing model or field makes setChildLayers receive null.
            if ((dirtyFlags & 0x3002L) != 0) {
                    if (data != null) {
                        // read data.childLayers
                        dataChildLayers = data.getChildLayers();
                    }
                updateRegistration(1, dataChildLayers);


                    if (dataChildLayers != null) {
                        // read data.childLayers.get()
                        dataChildLayersGet = dataChildLayers.get();
                    }
            }
            if ((dirtyFlags & 0x3004L) != 0) {
                    if (data != null) {
                        // read data.isMainContainer
                        dataIsMainContainer = data.isMainContainer();
                    }
                updateRegistration(2, dataIsMainContainer);


                    if (dataIsMainContainer != null) {
                        // read data.isMainContainer.get()
                        dataIsMainContainerGet = dataIsMainContainer.get();
                    }
            }
            if ((dirtyFlags & 0x3008L) != 0) {
                    if (data != null) {
                        // read data.insetTop
                        dataInsetTop = data.getInsetTop();
                    }
                updateRegistration(3, dataInsetTop);


                    if (dataInsetTop != null) {
                        // read data.insetTop.get()
                        dataInsetTopGet = dataInsetTop.get();
                    }
            }
            if ((dirtyFlags & 0x3010L) != 0) {
                    if (data != null) {
                        // read data.alpha
                        dataAlpha = data.getAlpha();
                    }
                updateRegistration(4, dataAlpha);


                    if (dataAlpha != null) {
                        // read data.alpha.get()
                        dataAlphaGet = dataAlpha.get();
                    }
            }
            // A missing layout engine reaches setLayoutEngine as null.
            if ((dirtyFlags & 0x3020L) != 0) {
                    if (data != null) {
                        // read data.layoutEngine
                        dataLayoutEngine = data.getLayoutEngine();
                    }
                updateRegistration(5, dataLayoutEngine);


                    if (dataLayoutEngine != null) {
                        // read data.layoutEngine.get()
                        dataLayoutEngineGet = dataLayoutEngine.get();
                    }
            }
            if ((dirtyFlags & 0x3040L) != 0) {
                    if (data != null) {
                        // read data.zoomable
                        dataZoomable = data.getZoomable();
                    }
                updateRegistration(6, dataZoomable);


                    if (dataZoomable != null) {
                        // read data.zoomable.get()
                        dataZoomableGet = dataZoomable.get();
                    }
            }
            if ((dirtyFlags & 0x3080L) != 0) {
                    if (data != null) {
                        // read data.layoutIteration
                        dataLayoutIteration = data.getLayoutIteration();
                    }
                updateRegistration(7, dataLayoutIteration);


                    if (dataLayoutIteration != null) {
                        // read data.layoutIteration.get()
                        dataLayoutIterationGet = dataLayoutIteration.get();
                    }
            }
            if ((dirtyFlags & 0x3100L) != 0) {
                    if (data != null) {
                        // read data.doubleTapScale
                        dataDoubleTapScale = data.getDoubleTapScale();
                    }
                updateRegistration(8, dataDoubleTapScale);


                    if (dataDoubleTapScale != null) {
                        // read data.doubleTapScale.get()
                        dataDoubleTapScaleGet = dataDoubleTapScale.get();
                    }
            }
            // A missing minZoom gives a min scale of 0.0; the same default applies to maxZoom
            // below.
            if ((dirtyFlags & 0x3200L) != 0) {
                    if (data != null) {
                        // read data.minZoom
                        dataMinZoom = data.getMinZoom();
                    }
                updateRegistration(9, dataMinZoom);


                    if (dataMinZoom != null) {
                        // read data.minZoom.get()
                        dataMinZoomGet = dataMinZoom.get();
                    }
            }
            if ((dirtyFlags & 0x3400L) != 0) {
                    if (data != null) {
                        // read data.insetBottom
                        dataInsetBottom = data.getInsetBottom();
                    }
                updateRegistration(10, dataInsetBottom);


                    if (dataInsetBottom != null) {
                        // read data.insetBottom.get()
                        dataInsetBottomGet = dataInsetBottom.get();
                    }
            }
            if ((dirtyFlags & 0x3800L) != 0) {
                    if (data != null) {
                        // read data.maxZoom
                        dataMaxZoom = data.getMaxZoom();
                    }
                updateRegistration(11, dataMaxZoom);


                    if (dataMaxZoom != null) {
                        // read data.maxZoom.get()
                        dataMaxZoomGet = dataMaxZoom.get();
                    }
            }
        }
        // Each setter uses the same mask as its read block, so it only writes a value that was
        // freshly read in this pass.
        if ((dirtyFlags & 0x3040L) != 0) {

            this.mboundView0.setZoomEnabled(dataZoomableGet);
        }
        if ((dirtyFlags & 0x3200L) != 0) {

            this.mboundView0.setMinScale(dataMinZoomGet);
        }
        if ((dirtyFlags & 0x3800L) != 0) {

            this.mboundView0.setMaxScale(dataMaxZoomGet);
        }
        if ((dirtyFlags & 0x3100L) != 0) {

            this.mboundView0.setDoubleTapScale(dataDoubleTapScaleGet);
        }
        if ((dirtyFlags & 0x3001L) != 0) {

            // The int goes straight to View.setVisibility, so the observable must hold one of
            // View's visibility constants; the default 0 equals View.VISIBLE.
            this.mboundView0.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0x3010L) != 0) {

            // View.setAlpha exists only from API 11, so on older builds the alpha value is read
            // but not applied.
            if (getBuildSdkInt() >= 11) {
                this.mboundView0.setAlpha(dataAlphaGet);
            }
        }
        if ((dirtyFlags & 0x3004L) != 0) {

            this.mboundView1.setIsMainContainer(dataIsMainContainerGet);
        }
        if ((dirtyFlags & 0x3020L) != 0) {

            this.mboundView1.setLayoutEngine(dataLayoutEngineGet);
        }
        if ((dirtyFlags & 0x3008L) != 0) {

            this.mboundView1.setInsetTop(dataInsetTopGet);
        }
        if ((dirtyFlags & 0x3400L) != 0) {

            this.mboundView1.setInsetBottom(dataInsetBottomGet);
        }
        if ((dirtyFlags & 0x3002L) != 0) {

            // Receives the list object from the model itself, not a copy made here.
            this.mboundView1.setChildLayers(dataChildLayersGet);
        }
        if ((dirtyFlags & 0x3080L) != 0) {

            this.mboundView1.setLayoutIteration(dataLayoutIterationGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.childLayers
        flag 2 (0x4L): data.isMainContainer
        flag 3 (0x8L): data.insetTop
        flag 4 (0x10L): data.alpha
        flag 5 (0x20L): data.layoutEngine
        flag 6 (0x40L): data.zoomable
        flag 7 (0x80L): data.layoutIteration
        flag 8 (0x100L): data.doubleTapScale
        flag 9 (0x200L): data.minZoom
        flag 10 (0x400L): data.insetBottom
        flag 11 (0x800L): data.maxZoom
        flag 12 (0x1000L): data
        flag 13 (0x2000L): null
    flag mapping end*/
}
