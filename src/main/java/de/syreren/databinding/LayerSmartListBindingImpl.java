/*
 * Binds a LayerSmartListViewModel to a layout that includes the layer_filter layout, pushing 27
 * observable properties plus a filter model and a state object into smartListContent and the
 * included filter binding. The constructor maps the views into slots and marks everything dirty.
 * After that, a new view model or a change reported by a registered observable sets one bit in
 * mDirtyFlags and asks for a rebind. executeBindings then reads only the properties whose bits are
 * set, or all of them after a full invalidation or a new model. It re-registers listeners on the
 * values it reads, calls the matching setters, and finally runs the filter binding. mDirtyFlags is
 * shared between change callbacks and the binding pass, and every access to it is guarded by
 * synchronizing on this.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.syreren.BR;
import de.syreren.R;
import de.syreren.layers.subLayer.Style;
import de.syreren.utils.ObservableDeltaBoolean;
import de.syreren.utils.ObservableDeltaField;
import de.syreren.utils.ObservableDeltaFloat;
import de.syreren.utils.ObservableDeltaInt;
import de.syreren.utils.UnitSize;
import de.syreren.views.layer.smartList.SmartListAdapter;
import de.syreren.views.layer.smartList.SmartListItemSection;
import de.syreren.views.layer.views.Insets;
import de.syreren.views.layer.views.LayerSmartListViewModel;
import de.syreren.views.layer.views.SmartFilterModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class LayerSmartListBindingImpl extends LayerSmartListBinding  {

    /**
     * Describes the one included layout: the view in slot 1 hosts layer_filter, and that layout's
     * binding is stored in slot 2 of the mapped array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps plain view ids to fixed slots 3 to 8 so mapBindings can store each view by id; the
     * private constructor reads the views back from those same slot numbers, so the two places
     * must change together.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nine slots in total, 0 to 8; this count must match the 9 passed to mapBindings in the
        // public constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        // Slot 1 is the parent view of the include, and slot 2 receives its LayerFilterBinding,
        // which the constructor casts from bindings[2].
        sIncludes.setIncludes(1, 
            new String[] {"layer_filter"},
            new int[] {2},
            new int[] {R.layout.layer_filter});
        // Slots 3 to 8 line up with the casts in the private constructor, e.g. error_text in slot
        // 6 is cast to TextView and smart_list_list in slot 5 to RecyclerView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.smart_list_app_bar, 3);
        sViewsWithIds.put(R.id.swipe_refresh, 4);
        sViewsWithIds.put(R.id.smart_list_list, 5);
        sViewsWithIds.put(R.id.error_text, 6);
        sViewsWithIds.put(R.id.no_entries_text, 7);
        sViewsWithIds.put(R.id.section_right_container, 8);
    }
    // views
    @NonNull
    private final LayerFilterBinding mboundView1;

    /**
     * mapBindings walks the root view once and fills a 9-slot array using sIncludes and
     * sViewsWithIds; the private constructor then takes each view from its slot.
     */
    public LayerSmartListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private LayerSmartListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 27 is the number of local observable slots, matching ids 0 to 26 used by
        // updateRegistration and onFieldChange; each cast relies on the slot numbers fixed in the
        // static tables above.
        super(bindingComponent, root, 27
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (com.google.android.material.appbar.AppBarLayout) bindings[3]
            , (de.syreren.views.layer.views.LayerSmartListView) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[1]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
            );
        // The filter layout's binding comes from slot 2; once it is a contained binding,
        // invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings all forward to
        // it.
        this.mboundView1 = (LayerFilterBinding) bindings[2];
        setContainedBinding(mboundView1);
        // These two views were located by mapBindings; their tags are reset to null once the
        // mapping has been done.
        this.smartListContent.setTag(null);
        this.smartListToolbar.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Marks all properties dirty and schedules the first pass; no observable is listened to
        // until that pass runs, because registration happens only inside executeBindings.
        invalidateAll();
    }

    /**
     * Sets only flag 28. Every read and every setter in executeBindings tests its own bit together
     * with 0x18000000 (flags 27 and 28), so this single bit makes all 27 properties, the filter
     * model and the state be read and applied again. Assigning instead of OR-ing drops bits that
     * were already pending, but the full pass covers them anyway. The field's all-ones starting
     * value is replaced by this call during construction.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10000000L;
        }
        // The included filter binding is invalidated as well, so it also redoes all of its
        // bindings on the next pass.
        mboundView1.invalidateAll();
        // Schedules executeBindings instead of running it now, so several calls before the next
        // pass lead to one pass.
        requestRebind();
    }

    /**
     * Pending work exists if any dirty bit is set here or in the included filter binding; the flag
     * is read under the same lock its writers use.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Only BR.data is accepted; any other id leaves the binding unchanged and returns false, so
     * the caller can tell the variable does not belong to this layout.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerSmartListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Replacing the view model sets flag 27 (0x8000000). Because every read tests this bit, the
     * next pass reads all properties from the new model and moves each listener slot onto its
     * observables. With null, each value falls back to 0, false, 0f or null.
     */
    @Override
    public void setData(@Nullable de.syreren.views.layer.views.LayerSmartListViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x8000000L;
        }
        // Observers of this binding learn that the data property changed; the rebind is then
        // requested so the new model actually reaches the views.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    /**
     * Keeps the included filter binding on the same lifecycle owner as this binding.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Called when a registered observable reports a change. localFieldId is the id given to
     * updateRegistration in executeBindings, so case n handles the property that owns bit n.
     * Returning true makes the library schedule a rebind, and unknown ids return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataPullToRefreshEnabled((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 2 :
                return onChangeDataInsetLeft((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 3 :
                return onChangeDataRefreshListener((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>>) object, fieldId);
            case 4 :
                return onChangeDataUpdating((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 5 :
                return onChangeDataInsetTop((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 6 :
                return onChangeDataInsetRight((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 7 :
                return onChangeDataGetContent((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>>) object, fieldId);
            case 8 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 9 :
                return onChangeDataItemStyle((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 10 :
                return onChangeDataTileLayout((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 11 :
                return onChangeDataDisplaysSectionsOnRight((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 12 :
                return onChangeDataLayout((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 13 :
                return onChangeDataAdapter((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.smartList.SmartListAdapter>) object, fieldId);
            case 14 :
                return onChangeDataInsetBottom((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 15 :
                return onChangeDataGoToIndex((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerSmartListViewModel.IndexIteration>) object, fieldId);
            case 16 :
                return onChangeDataTileWidth((de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize>) object, fieldId);
            case 17 :
                return onChangeDataError((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 18 :
                return onChangeDataStandardNoDataText((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 19 :
                return onChangeDataScrollToTop((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 20 :
                return onChangeDataScrollListener((de.syreren.utils.ObservableDeltaField<androidx.recyclerview.widget.RecyclerView.OnScrollListener>) object, fieldId);
            case 21 :
                return onChangeDataIsTileMode((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 22 :
                return onChangeDataSections((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.smartList.SmartListItemSection>>) object, fieldId);
            case 23 :
                return onChangeDataShowNoDataText((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 24 :
                return onChangeDataNoDataStyle((de.syreren.utils.ObservableDeltaField<de.syreren.layers.subLayer.Style>) object, fieldId);
            case 25 :
                return onChangeDataSystemInsets((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.Insets>) object, fieldId);
            case 26 :
                return onChangeDataGoToId((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerSmartListViewModel.IdIteration>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler here follows one pattern: only a whole-object change (BR._all) counts, setting
     * the property's bit under the lock and returning true; a change reported with any other field
     * id returns false and triggers nothing. Bit 0 (0x1) reruns the isVisible read and the
     * setVisibility call.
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
    /**
     * Bit 1 (0x2) covers the pull-to-refresh flag, which reaches the view through
     * setPullToRefreshEnabled.
     */
    private boolean onChangeDataPullToRefreshEnabled(de.syreren.utils.ObservableDeltaBoolean Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 2 (0x4) covers the left inset, applied by setInsetLeft.
     */
    private boolean onChangeDataInsetLeft(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 3 (0x8) covers the refresh callback; a new Function0 in the field is handed on through
     * setRefreshListener.
     */
    private boolean onChangeDataRefreshListener(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 4 (0x10) covers the updating flag, applied by setUpdating.
     */
    private boolean onChangeDataUpdating(de.syreren.utils.ObservableDeltaBoolean Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 5 (0x20) covers the top inset, applied by setInsetTop.
     */
    private boolean onChangeDataInsetTop(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 6 (0x40) covers the right inset, applied by setInsetRight.
     */
    private boolean onChangeDataInsetRight(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 7 (0x80) covers the getContent callback, passed on through setGetContent.
     */
    private boolean onChangeDataGetContent(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 8 (0x100) covers alpha; the value is always read, but the setter runs only when the
     * build SDK is 11 or higher.
     */
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 9 (0x200) covers the item style, which stays a boxed Integer and may reach setItemStyle
     * as null.
     */
    private boolean onChangeDataItemStyle(de.syreren.utils.ObservableDeltaField<java.lang.Integer> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 10 (0x400) covers the tile layout string, applied by setTileLayout.
     */
    private boolean onChangeDataTileLayout(de.syreren.utils.ObservableDeltaField<java.lang.String> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 11 (0x800) covers whether sections are shown on the right, applied by
     * setDisplaysSectionsOnRight.
     */
    private boolean onChangeDataDisplaysSectionsOnRight(de.syreren.utils.ObservableDeltaBoolean Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 12 (0x1000) covers the layout string, applied by setLayout.
     */
    private boolean onChangeDataLayout(de.syreren.utils.ObservableDeltaField<java.lang.String> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 13 (0x2000) covers the adapter, so swapping the adapter object in the field calls
     * setAdapter again.
     */
    private boolean onChangeDataAdapter(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.smartList.SmartListAdapter> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 14 (0x4000) covers the bottom inset, applied by setInsetBottom.
     */
    private boolean onChangeDataInsetBottom(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 15 (0x8000) covers goToIndex, passed on as an IndexIteration object through
     * setGoToIndex.
     */
    private boolean onChangeDataGoToIndex(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerSmartListViewModel.IndexIteration> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 16 (0x10000) covers the tile width, passed as a UnitSize to setTileWidth.
     */
    private boolean onChangeDataTileWidth(de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 17 (0x20000) covers the error flag, applied by setError.
     */
    private boolean onChangeDataError(de.syreren.utils.ObservableDeltaBoolean Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 18 (0x40000) covers the standard no-data text, applied by setStandardNoDataText.
     */
    private boolean onChangeDataStandardNoDataText(de.syreren.utils.ObservableDeltaField<java.lang.String> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 19 (0x80000) covers scrollToTop, an int handed to setScrollToTop.
     */
    private boolean onChangeDataScrollToTop(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 20 (0x100000) covers the scroll listener, applied by setScrollListener.
     */
    private boolean onChangeDataScrollListener(de.syreren.utils.ObservableDeltaField<androidx.recyclerview.widget.RecyclerView.OnScrollListener> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 21 (0x200000) covers tile mode, applied by setTileMode.
     */
    private boolean onChangeDataIsTileMode(de.syreren.utils.ObservableDeltaBoolean Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 22 (0x400000) covers the section list; the list object itself is passed to setSections.
     */
    private boolean onChangeDataSections(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.smartList.SmartListItemSection>> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 23 (0x800000) covers whether the no-data text is shown, applied by setShowNoDataText.
     */
    private boolean onChangeDataShowNoDataText(de.syreren.utils.ObservableDeltaBoolean Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 24 (0x1000000) covers the no-data Style, applied by setNoDataStyle.
     */
    private boolean onChangeDataNoDataStyle(de.syreren.utils.ObservableDeltaField<de.syreren.layers.subLayer.Style> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 25 (0x2000000) covers the system insets object, applied by setSystemInsets.
     */
    private boolean onChangeDataSystemInsets(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.Insets> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 26 (0x4000000) covers goToId and is the highest per-property bit; bits 27 and 28 are
     * kept for a new view model and for invalidateAll.
     */
    private boolean onChangeDataGoToId(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerSmartListViewModel.IdIteration> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs one binding pass. For example, with only bit 21 set, mask 0x18200000 matches only the
     * tile-mode read and the setTileMode call, while after setData every mask matches.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and zeroed under the lock before any work, so a change reported while
        // this pass runs sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each local starts at the value a setter receives when the model or the observable is
        // null: 0, false, 0f or null.
        ObservableDeltaInt dataIsVisible = null;
        int dataIsVisibleGet = 0;
        ObservableDeltaBoolean dataPullToRefreshEnabled = null;
        boolean dataPullToRefreshEnabledGet = false;
        ObservableDeltaInt dataInsetLeft = null;
        int dataInsetLeftGet = 0;
        ObservableDeltaField<Function0<Unit>> dataRefreshListener = null;
        Function0<Unit> dataRefreshListenerGet = null;
        ObservableDeltaBoolean dataUpdating = null;
        boolean dataUpdatingGet = false;
        ObservableDeltaInt dataInsetTop = null;
        int dataInsetTopGet = 0;
        ObservableDeltaInt dataInsetRight = null;
        int dataInsetRightGet = 0;
        ObservableDeltaField<Function0<Unit>> dataGetContent = null;
        Function0<Unit> dataGetContentGet = null;
        ObservableDeltaFloat dataAlpha = null;
        float dataAlphaGet = 0f;
        ObservableDeltaField<Integer> dataItemStyle = null;
        Integer dataItemStyleGet = null;
        ObservableDeltaField<String> dataTileLayout = null;
        String dataTileLayoutGet = null;
        ObservableDeltaBoolean dataDisplaysSectionsOnRight = null;
        boolean dataDisplaysSectionsOnRightGet = false;
        ObservableDeltaField<String> dataLayout = null;
        String dataLayoutGet = null;
        ObservableDeltaField<SmartListAdapter> dataAdapter = null;
        SmartListAdapter dataAdapterGet = null;
        ObservableDeltaInt dataInsetBottom = null;
        int dataInsetBottomGet = 0;
        ObservableDeltaField<LayerSmartListViewModel.IndexIteration> dataGoToIndex = null;
        LayerSmartListViewModel.IndexIteration dataGoToIndexGet = null;
        ObservableDeltaField<UnitSize> dataTileWidth = null;
        UnitSize dataTileWidthGet = null;
        ObservableDeltaBoolean dataError = null;
        boolean dataErrorGet = false;
        ObservableDeltaField<String> dataStandardNoDataText = null;
        String dataStandardNoDataTextGet = null;
        SmartFilterModel dataFilterModel = null;
        LayerSmartListViewModel.SmartListState dataState = null;
        ObservableDeltaInt dataScrollToTop = null;
        int dataScrollToTopGet = 0;
        ObservableDeltaField<RecyclerView.OnScrollListener> dataScrollListener = null;
        RecyclerView.OnScrollListener dataScrollListenerGet = null;
        ObservableDeltaBoolean dataIsTileMode = null;
        boolean dataIsTileModeGet = false;
        ObservableDeltaField<List<SmartListItemSection>> dataSections = null;
        List<SmartListItemSection> dataSectionsGet = null;
        ObservableDeltaBoolean dataShowNoDataText = null;
        boolean dataShowNoDataTextGet = false;
        ObservableDeltaField<Style> dataNoDataStyle = null;
        Style dataNoDataStyleGet = null;
        ObservableDeltaField<Insets> dataSystemInsets = null;
        Insets dataSystemInsetsGet = null;
        ObservableDeltaField<LayerSmartListViewModel.IdIteration> dataGoToId = null;
        LayerSmartListViewModel.IdIteration dataGoToIdGet = null;

        // The model is read once, so every block in this pass works with the same view model.
        LayerSmartListViewModel data = mData;

        // 0x1fffffff covers bits 0 to 28; when none is set, all reads are skipped, and every
        // setter test below fails as well.
        if ((dirtyFlags & 0x1fffffffL) != 0) {
            // Bit 0 or a full rebind: fetch the observable, move listener slot 0 onto it so its
            // later changes reach onFieldChange case 0, then unbox; with a null model, slot 0 is
            // registered with null and the value stays 0.
            if ((dirtyFlags & 0x18000001L) != 0) {
                if (data != null) {
                    dataIsVisible = data.isVisible();
                }
                updateRegistration(0, dataIsVisible);
                if (dataIsVisible != null) {
                    dataIsVisibleGet = dataIsVisible.get();
                }
            }
            if ((dirtyFlags & 0x18000002L) != 0) {
                if (data != null) {
                    dataPullToRefreshEnabled = data.getPullToRefreshEnabled();
                }
                updateRegistration(1, dataPullToRefreshEnabled);
                if (dataPullToRefreshEnabled != null) {
                    dataPullToRefreshEnabledGet = dataPullToRefreshEnabled.get();
                }
            }
            if ((dirtyFlags & 0x18000004L) != 0) {
                if (data != null) {
                    dataInsetLeft = data.getInsetLeft();
                }
                updateRegistration(2, dataInsetLeft);
                if (dataInsetLeft != null) {
                    dataInsetLeftGet = dataInsetLeft.get();
                }
            }
            // Callbacks such as this Function0 are read and passed on as objects; nothing in this
            // binding invokes them.
            if ((dirtyFlags & 0x18000008L) != 0) {
                if (data != null) {
                    dataRefreshListener = data.getRefreshListener();
                }
                updateRegistration(3, dataRefreshListener);
                if (dataRefreshListener != null) {
                    dataRefreshListenerGet = dataRefreshListener.get();
                }
            }
            if ((dirtyFlags & 0x18000010L) != 0) {
                if (data != null) {
                    dataUpdating = data.getUpdating();
                }
                updateRegistration(4, dataUpdating);
                if (dataUpdating != null) {
                    dataUpdatingGet = dataUpdating.get();
                }
            }
            if ((dirtyFlags & 0x18000020L) != 0) {
                if (data != null) {
                    dataInsetTop = data.getInsetTop();
                }
                updateRegistration(5, dataInsetTop);
                if (dataInsetTop != null) {
                    dataInsetTopGet = dataInsetTop.get();
                }
            }
            if ((dirtyFlags & 0x18000040L) != 0) {
                if (data != null) {
                    dataInsetRight = data.getInsetRight();
                }
                updateRegistration(6, dataInsetRight);
                if (dataInsetRight != null) {
                    dataInsetRightGet = dataInsetRight.get();
                }
            }
            if ((dirtyFlags & 0x18000080L) != 0) {
                if (data != null) {
                    dataGetContent = data.getGetContent();
                }
                updateRegistration(7, dataGetContent);
                if (dataGetContent != null) {
                    dataGetContentGet = dataGetContent.get();
                }
            }
            // Alpha is read regardless of SDK level; only the setter further down checks the build
            // SDK.
            if ((dirtyFlags & 0x18000100L) != 0) {
                if (data != null) {
                    dataAlpha = data.getAlpha();
                }
                updateRegistration(8, dataAlpha);
                if (dataAlpha != null) {
                    dataAlphaGet = dataAlpha.get();
                }
            }
            // The boxed Integer is kept as is, so a null style value reaches setItemStyle
            // unchanged.
            if ((dirtyFlags & 0x18000200L) != 0) {
                if (data != null) {
                    dataItemStyle = data.getItemStyle();
                }
                updateRegistration(9, dataItemStyle);
                if (dataItemStyle != null) {
                    dataItemStyleGet = dataItemStyle.get();
                }
            }
            if ((dirtyFlags & 0x18000400L) != 0) {
                if (data != null) {
                    dataTileLayout = data.getTileLayout();
                }
                updateRegistration(10, dataTileLayout);
                if (dataTileLayout != null) {
                    dataTileLayoutGet = dataTileLayout.get();
                }
            }
            if ((dirtyFlags & 0x18000800L) != 0) {
                if (data != null) {
                    dataDisplaysSectionsOnRight = data.getDisplaysSectionsOnRight();
                }
                updateRegistration(11, dataDisplaysSectionsOnRight);
                if (dataDisplaysSectionsOnRight != null) {
                    dataDisplaysSectionsOnRightGet = dataDisplaysSectionsOnRight.get();
                }
            }
            if ((dirtyFlags & 0x18001000L) != 0) {
                if (data != null) {
                    dataLayout = data.getLayout();
                }
                updateRegistration(12, dataLayout);
                if (dataLayout != null) {
                    dataLayoutGet = dataLayout.get();
                }
            }
            if ((dirtyFlags & 0x18002000L) != 0) {
                if (data != null) {
                    dataAdapter = data.getAdapter();
                }
                updateRegistration(13, dataAdapter);
                if (dataAdapter != null) {
                    dataAdapterGet = dataAdapter.get();
                }
            }
            if ((dirtyFlags & 0x18004000L) != 0) {
                if (data != null) {
                    dataInsetBottom = data.getInsetBottom();
                }
                updateRegistration(14, dataInsetBottom);
                if (dataInsetBottom != null) {
                    dataInsetBottomGet = dataInsetBottom.get();
                }
            }
            // goToIndex is read here whenever its bit or a full rebind is pending, so a new view
            // model sends its current IndexIteration to the view again.
            if ((dirtyFlags & 0x18008000L) != 0) {
                if (data != null) {
                    dataGoToIndex = data.getGoToIndex();
                }
                updateRegistration(15, dataGoToIndex);
                if (dataGoToIndex != null) {
                    dataGoToIndexGet = dataGoToIndex.get();
                }
            }
            if ((dirtyFlags & 0x18010000L) != 0) {
                if (data != null) {
                    dataTileWidth = data.getTileWidth();
                }
                updateRegistration(16, dataTileWidth);
                if (dataTileWidth != null) {
                    dataTileWidthGet = dataTileWidth.get();
                }
            }
            if ((dirtyFlags & 0x18020000L) != 0) {
                if (data != null) {
                    dataError = data.getError();
                }
                updateRegistration(17, dataError);
                if (dataError != null) {
                    dataErrorGet = dataError.get();
                }
            }
            if ((dirtyFlags & 0x18040000L) != 0) {
                if (data != null) {
                    dataStandardNoDataText = data.getStandardNoDataText();
                }
                updateRegistration(18, dataStandardNoDataText);
                if (dataStandardNoDataText != null) {
                    dataStandardNoDataTextGet = dataStandardNoDataText.get();
                }
            }
            // Filter model and state come from plain getters with no listener slot, so they are
            // refreshed only when the model is replaced or everything is invalidated, never by a
            // property change.
            if ((dirtyFlags & 0x18000000L) != 0) {
                if (data != null) {
                    dataFilterModel = data.getFilterModel();
                    dataState = data.getState();
                }
            }
            if ((dirtyFlags & 0x18080000L) != 0) {
                if (data != null) {
                    dataScrollToTop = data.getScrollToTop();
                }
                updateRegistration(19, dataScrollToTop);
                if (dataScrollToTop != null) {
                    dataScrollToTopGet = dataScrollToTop.get();
                }
            }
            if ((dirtyFlags & 0x18100000L) != 0) {
                if (data != null) {
                    dataScrollListener = data.getScrollListener();
                }
                updateRegistration(20, dataScrollListener);
                if (dataScrollListener != null) {
                    dataScrollListenerGet = dataScrollListener.get();
                }
            }
            if ((dirtyFlags & 0x18200000L) != 0) {
                if (data != null) {
                    dataIsTileMode = data.isTileMode();
                }
                updateRegistration(21, dataIsTileMode);
                if (dataIsTileMode != null) {
                    dataIsTileModeGet = dataIsTileMode.get();
                }
            }
            if ((dirtyFlags & 0x18400000L) != 0) {
                if (data != null) {
                    dataSections = data.getSections();
                }
                updateRegistration(22, dataSections);
                if (dataSections != null) {
                    dataSectionsGet = dataSections.get();
                }
            }
            if ((dirtyFlags & 0x18800000L) != 0) {
                if (data != null) {
                    dataShowNoDataText = data.getShowNoDataText();
                }
                updateRegistration(23, dataShowNoDataText);
                if (dataShowNoDataText != null) {
                    dataShowNoDataTextGet = dataShowNoDataText.get();
                }
            }
            // 0x19000000 is bit 24 plus bits 27 and 28; bits 24 and 27 share a hex digit (1 + 8 =
            // 9), and 0x1a000000 and 0x1c000000 below follow the same rule for bits 25 and 26.
            if ((dirtyFlags & 0x19000000L) != 0) {
                if (data != null) {
                    dataNoDataStyle = data.getNoDataStyle();
                }
                updateRegistration(24, dataNoDataStyle);
                if (dataNoDataStyle != null) {
                    dataNoDataStyleGet = dataNoDataStyle.get();
                }
            }
            if ((dirtyFlags & 0x1a000000L) != 0) {
                if (data != null) {
                    dataSystemInsets = data.getSystemInsets();
                }
                updateRegistration(25, dataSystemInsets);
                if (dataSystemInsets != null) {
                    dataSystemInsetsGet = dataSystemInsets.get();
                }
            }
            if ((dirtyFlags & 0x1c000000L) != 0) {
                if (data != null) {
                    dataGoToId = data.getGoToId();
                }
                updateRegistration(26, dataGoToId);
                if (dataGoToId != null) {
                    dataGoToIdGet = dataGoToId.get();
                }
            }
        }
        // Apply phase: each setter uses the same mask as the read that produced its value, so a
        // setter receives a default only when the model or its observable is null.
        if ((dirtyFlags & 0x18000000L) != 0) {
            // The filter model goes to the included binding, which applies it to its own views
            // when executeBindingsOn runs at the end of this pass.
            this.mboundView1.setFilter(dataFilterModel);
            this.smartListContent.setState(dataState);
        }
        // With a null model, the listener passed here is null, clearing any earlier callback on
        // the view.
        if ((dirtyFlags & 0x18000008L) != 0) {
            this.smartListContent.setRefreshListener(dataRefreshListenerGet);
        }
        if ((dirtyFlags & 0x18000080L) != 0) {
            this.smartListContent.setGetContent(dataGetContentGet);
        }
        if ((dirtyFlags & 0x18000002L) != 0) {
            this.smartListContent.setPullToRefreshEnabled(dataPullToRefreshEnabledGet);
        }
        // The scroll listener object is passed on; the view's setter decides how to attach it.
        if ((dirtyFlags & 0x18100000L) != 0) {
            this.smartListContent.setScrollListener(dataScrollListenerGet);
        }
        if ((dirtyFlags & 0x18000200L) != 0) {
            this.smartListContent.setItemStyle(dataItemStyleGet);
        }
        // Runs for bit 24 or a full rebind, the same mask as the noDataStyle read above.
        if ((dirtyFlags & 0x19000000L) != 0) {
            this.smartListContent.setNoDataStyle(dataNoDataStyleGet);
        }
        if ((dirtyFlags & 0x18001000L) != 0) {
            this.smartListContent.setLayout(dataLayoutGet);
        }
        if ((dirtyFlags & 0x18040000L) != 0) {
            this.smartListContent.setStandardNoDataText(dataStandardNoDataTextGet);
        }
        if ((dirtyFlags & 0x18000400L) != 0) {
            this.smartListContent.setTileLayout(dataTileLayoutGet);
        }
        if ((dirtyFlags & 0x18200000L) != 0) {
            this.smartListContent.setTileMode(dataIsTileModeGet);
        }
        if ((dirtyFlags & 0x18010000L) != 0) {
            this.smartListContent.setTileWidth(dataTileWidthGet);
        }
        // A new adapter object reaches the view only through this call, when bit 13 or a full
        // rebind is pending.
        if ((dirtyFlags & 0x18002000L) != 0) {
            this.smartListContent.setAdapter(dataAdapterGet);
        }
        // The section list is passed by reference, so setSections receives the object held in the
        // observable field.
        if ((dirtyFlags & 0x18400000L) != 0) {
            this.smartListContent.setSections(dataSectionsGet);
        }
        if ((dirtyFlags & 0x18000010L) != 0) {
            this.smartListContent.setUpdating(dataUpdatingGet);
        }
        if ((dirtyFlags & 0x18020000L) != 0) {
            this.smartListContent.setError(dataErrorGet);
        }
        if ((dirtyFlags & 0x18000800L) != 0) {
            this.smartListContent.setDisplaysSectionsOnRight(dataDisplaysSectionsOnRightGet);
        }
        if ((dirtyFlags & 0x18800000L) != 0) {
            this.smartListContent.setShowNoDataText(dataShowNoDataTextGet);
        }
        // scrollToTop is handed on as a plain int; this binding gives no meaning to its value.
        if ((dirtyFlags & 0x18080000L) != 0) {
            this.smartListContent.setScrollToTop(dataScrollToTopGet);
        }
        // The four insets are set one by one, each under its own bit, so a change to one side does
        // not resend the others.
        if ((dirtyFlags & 0x18000004L) != 0) {
            this.smartListContent.setInsetLeft(dataInsetLeftGet);
        }
        if ((dirtyFlags & 0x18000020L) != 0) {
            this.smartListContent.setInsetTop(dataInsetTopGet);
        }
        if ((dirtyFlags & 0x18000040L) != 0) {
            this.smartListContent.setInsetRight(dataInsetRightGet);
        }
        if ((dirtyFlags & 0x18004000L) != 0) {
            this.smartListContent.setInsetBottom(dataInsetBottomGet);
        }
        // Because a full rebind matches this mask, the current goToIndex value is sent again after
        // setData or invalidateAll.
        if ((dirtyFlags & 0x18008000L) != 0) {
            this.smartListContent.setGoToIndex(dataGoToIndexGet);
        }
        // goToId follows the same rule as goToIndex: its own bit or a full rebind resends the
        // current IdIteration.
        if ((dirtyFlags & 0x1c000000L) != 0) {
            this.smartListContent.setGoToId(dataGoToIdGet);
        }
        // The system insets object is applied separately from the four per-side inset values set
        // above.
        if ((dirtyFlags & 0x1a000000L) != 0) {
            this.smartListContent.setSystemInsets(dataSystemInsetsGet);
        }
        // The int goes straight to View.setVisibility; with a null model it is 0, which equals
        // View.VISIBLE, so the view stays shown.
        if ((dirtyFlags & 0x18000001L) != 0) {
            this.smartListContent.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0x18000100L) != 0) {
            // The read alpha is applied only when the build SDK is 11 or higher; on lower levels
            // it is dropped.
            if (getBuildSdkInt() >= 11) this.smartListContent.setAlpha(dataAlphaGet);
        }
        // Runs the included filter binding's pending work in this same pass, so the filter model
        // set above reaches its views together with the other changes.
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.isVisible()
        flag 1 (0x2L): data.getPullToRefreshEnabled()
        flag 2 (0x4L): data.getInsetLeft()
        flag 3 (0x8L): data.getRefreshListener()
        flag 4 (0x10L): data.getUpdating()
        flag 5 (0x20L): data.getInsetTop()
        flag 6 (0x40L): data.getInsetRight()
        flag 7 (0x80L): data.getGetContent()
        flag 8 (0x100L): data.getAlpha()
        flag 9 (0x200L): data.getItemStyle()
        flag 10 (0x400L): data.getTileLayout()
        flag 11 (0x800L): data.getDisplaysSectionsOnRight()
        flag 12 (0x1000L): data.getLayout()
        flag 13 (0x2000L): data.getAdapter()
        flag 14 (0x4000L): data.getInsetBottom()
        flag 15 (0x8000L): data.getGoToIndex()
        flag 16 (0x10000L): data.getTileWidth()
        flag 17 (0x20000L): data.getError()
        flag 18 (0x40000L): data.getStandardNoDataText()
        flag 19 (0x80000L): data.getScrollToTop()
        flag 20 (0x100000L): data.getScrollListener()
        flag 21 (0x200000L): data.isTileMode()
        flag 22 (0x400000L): data.getSections()
        flag 23 (0x800000L): data.getShowNoDataText()
        flag 24 (0x1000000L): data.getNoDataStyle()
        flag 25 (0x2000000L): data.getSystemInsets()
        flag 26 (0x4000000L): data.getGoToId()
        flag 27 (0x8000000L): data
        flag 28 (0x10000000L): invalidate all
    flag mapping end*/
}
