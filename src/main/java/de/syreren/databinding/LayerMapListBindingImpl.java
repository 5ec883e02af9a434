/*
 * Connects a LayerMapListViewModel to the root LayerMapListView of a layout and hands seven child
 * views, from the app bar to the progress bar, to the base binding. Three things OR a bit into
 * mDirtyFlags under a lock on this and request a rebind: replacing the view model with setData,
 * calling invalidateAll, or a BR._all notification from any of forty observable properties.
 * executeBindings then takes and clears the mask. It re-reads only the properties whose bits are
 * set, re-registers their listeners and pushes the values into the root view's setters. The
 * constructor ends with invalidateAll, so the first pass always pushes every property.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binds a single variable, data, which setData stores in mData. The child views reach the base
 * class through the constructor, and only the root view is kept here, as mboundView0. Bits 0 to 41
 * of mDirtyFlags record what the next executeBindings pass must redo.
 */
public class LayerMapListBindingImpl extends LayerMapListBinding {

    /**
     * The layout has no included sub-layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each child view ID to its slot in the bindings array that mapBindings fills. Slot 0 is
     * not listed because it always holds the root view.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Indices run from 1 to 7, so with the root slot the array needs 8 entries, the size
        // passed to mapBindings. Adding a view means a new index here, a larger size there and a
        // new cast in the private constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        // The app bar lands in slot 1 and is cast to AppBarLayout; every index in this table is
        // read back by exactly one cast below.
        sViewsWithIds.put(de.syreren.R.id.app_bar, 1);
        sViewsWithIds.put(de.syreren.R.id.collapsing_layout, 2);
        sViewsWithIds.put(de.syreren.R.id.filter, 3);
        sViewsWithIds.put(de.syreren.R.id.map_list_map, 4);
        sViewsWithIds.put(de.syreren.R.id.map_list_map_placeholder, 5);
        sViewsWithIds.put(de.syreren.R.id.list, 6);
        sViewsWithIds.put(de.syreren.R.id.progress, 7);
    }
    // views
    @NonNull
    private final de.syreren.views.layer.views.LayerMapListView mboundView0;

    /**
     * Scans root with mapBindings into an eight-slot array, locating the root and each listed ID,
     * then hands that array to the private constructor.
     */
    public LayerMapListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    /**
     * Casts every slot to the type its view has in the layout. A view declared with a different
     * type in the layout makes the matching cast throw ClassCastException.
     */
    private LayerMapListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 40 is the number of observable slots this binding tracks, matching the onFieldChange
        // cases 0 to 39 and the updateRegistration indices in executeBindings. The child views
        // follow the base constructor's parameter order, not slot order, so slot 6 (list) comes
        // before slot 4 (map_list_map) and slot 5.
        super(bindingComponent, root, 40
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (androidx.fragment.app.FragmentContainerView) bindings[4]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.ProgressBar) bindings[7]
            );
        // Slot 0 is the root itself, so the layout's root element must be a LayerMapListView for
        // this cast to succeed.
        this.mboundView0 = (de.syreren.views.layer.views.LayerMapListView) bindings[0];
        // Clears the root view's tag once the root has been located.
        this.mboundView0.setTag(null);
        // Attaches this binding to root so it can be looked up again from that view.
        setRootTag(root);
        // Sets bit 41 and schedules a pass. The views therefore get values before any setData
        // call: defaults such as null, false and 0 while no view model exists.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20000000000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (de.syreren.BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerMapListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable de.syreren.views.layer.views.LayerMapListViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x10000000000L;
        }
        // Tells observers of this binding that its data property changed, before the rebind is
        // scheduled.
        notifyPropertyChanged(de.syreren.BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataListItemType((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeDataMainEntry((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.mapList.MapListEntry>) object, fieldId);
            case 2 :
                return onChangeDataTitleBarShowBack((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 3 :
                return onChangeDataInitialLatitude((de.syreren.utils.ObservableDeltaField<java.lang.Double>) object, fieldId);
            case 4 :
                return onChangeDataInitialLongitude((de.syreren.utils.ObservableDeltaField<java.lang.Double>) object, fieldId);
            case 5 :
                return onChangeDataTitleBarLeftIcon((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeDataShowTraffic((de.syreren.utils.ObservableDeltaField<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeDataTitleBarTitle((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeDataDisableGestures((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 9 :
                return onChangeDataDisableClustering((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 10 :
                return onChangeDataLayerRouteColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 11 :
                return onChangeDataMainHeadline((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 12 :
                return onChangeDataDividerBackgroundColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 13 :
                return onChangeDataItemActions((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.JSON>>) object, fieldId);
            case 14 :
                return onChangeDataMakeRouteOfMarkers((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 15 :
                return onChangeDataTitleBarForeground((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 16 :
                return onChangeDataTitleBarNextActions((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.Action>>) object, fieldId);
            case 17 :
                return onChangeDataAdapter((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.mapList.MapListAdapter>) object, fieldId);
            case 18 :
                return onChangeDataLettersOnPins((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 19 :
                return onChangeDataDividerForegroundColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 20 :
                return onChangeDataZoomToPoisCount((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 21 :
                return onChangeDataFilteredEntries((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.mapList.MapListEntry>>) object, fieldId);
            case 22 :
                return onChangeDataMainActions((de.syreren.utils.ObservableDeltaField<java.util.List<kotlin.Pair<java.lang.String, java.util.List<de.syreren.layers.Action>>>>) object, fieldId);
            case 23 :
                return onChangeDataMainLongitude((de.syreren.utils.ObservableDeltaField<java.lang.Double>) object, fieldId);
            case 24 :
                return onChangeDataHideDivider((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 25 :
                return onChangeDataTitleBarBackground((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 26 :
                return onChangeDataHideNoneVisibleMarkers((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 27 :
                return onChangeDataTitleBarBackActions((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.Action>>) object, fieldId);
            case 28 :
                return onChangeDataActiveColorInt((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 29 :
                return onChangeDataFilters((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.mapList.Filter>>) object, fieldId);
            case 30 :
                return onChangeDataTitleBarLeftText((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 31 :
                return onChangeDataTitleBarRightIcon((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 32 :
                return onChangeDataDataReady((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 33 :
                return onChangeDataClusterDrawable((de.syreren.utils.ObservableDeltaField<android.graphics.drawable.Drawable>) object, fieldId);
            case 34 :
                return onChangeDataMainLatitude((de.syreren.utils.ObservableDeltaField<java.lang.Double>) object, fieldId);
            case 35 :
                return onChangeDataTitleBarShowNext((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 36 :
                return onChangeDataInitialZoom((de.syreren.utils.ObservableDeltaField<java.lang.Double>) object, fieldId);
            case 37 :
                return onChangeDataMapStyle((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 38 :
                return onChangeDataRoute((de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.model.PolylineOptions>) object, fieldId);
            case 39 :
                return onChangeDataTitleBarRightText((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
        }
        // Slots outside 0 to 39 are never registered by executeBindings, so such a call does no
        // work.
        return false;
    }
    /**
     * Slot 0, listItemType. Like every handler below, it reacts only when fieldId is BR._all; then
     * it ORs one bit, here 0x1, into mDirtyFlags. Any other fieldId returns false. Example: with
     * the mask at 0x1, the next pass matches only the listItemType read block (0x30000000001 & 0x1
     * = 0x1) and setListItemType, while, say, 0x30000000002 & 0x1 = 0.
     */
    private boolean onChangeDataListItemType(de.syreren.utils.ObservableDeltaField<java.lang.String> DataListItemType, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1, mainEntry: bit 0x2 adds the mainEntry read and the setMainEntry call to the next
     * pass. Other fieldIds leave the mask alone.
     */
    private boolean onChangeDataMainEntry(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.mapList.MapListEntry> DataMainEntry, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2, titleBarShowBack: bit 0x4 selects the titleBarShowBack read and setTitleBarShowBack.
     * Only a BR._all notice counts.
     */
    private boolean onChangeDataTitleBarShowBack(de.syreren.utils.ObservableDeltaBoolean DataTitleBarShowBack, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3, initialLatitude: bit 0x8 reruns only the latitude part. setInitialLongitude is not
     * called unless bit 0x10 is also set.
     */
    private boolean onChangeDataInitialLatitude(de.syreren.utils.ObservableDeltaField<java.lang.Double> DataInitialLatitude, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4, initialLongitude: bit 0x10, which pairs with setInitialLongitude and is independent
     * of the latitude bit.
     */
    private boolean onChangeDataInitialLongitude(de.syreren.utils.ObservableDeltaField<java.lang.Double> DataInitialLongitude, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5, titleBarLeftIcon: bit 0x20 leads to setTitleBarLeftIcon in the next pass. Notices
     * for other fieldIds return false.
     */
    private boolean onChangeDataTitleBarLeftIcon(de.syreren.utils.ObservableDeltaField<java.lang.String> DataTitleBarLeftIcon, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 6, showTraffic: bit 0x40. The value behind it is a boxed Boolean, read and passed on as
     * such.
     */
    private boolean onChangeDataShowTraffic(de.syreren.utils.ObservableDeltaField<java.lang.Boolean> DataShowTraffic, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 7, titleBarTitle: bit 0x80 schedules the title read and setTitleBarTitle.
     */
    private boolean onChangeDataTitleBarTitle(de.syreren.utils.ObservableDeltaField<java.lang.String> DataTitleBarTitle, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 8, disableGestures: bit 0x100, the first flag above the low byte, paired with
     * setDisableGestures.
     */
    private boolean onChangeDataDisableGestures(de.syreren.utils.ObservableDeltaBoolean DataDisableGestures, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 9, disableClustering: bit 0x200 reruns the disableClustering read and
     * setDisableClustering.
     */
    private boolean onChangeDataDisableClustering(de.syreren.utils.ObservableDeltaBoolean DataDisableClustering, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 10, layerRouteColor: bit 0x400. The int color is re-read and handed to
     * setLayerRouteColor.
     */
    private boolean onChangeDataLayerRouteColor(de.syreren.utils.ObservableDeltaInt DataLayerRouteColor, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 11, mainHeadline: bit 0x800 leads to a fresh setMainHeadline call.
     */
    private boolean onChangeDataMainHeadline(de.syreren.utils.ObservableDeltaField<java.lang.String> DataMainHeadline, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 12, dividerBackgroundColor: bit 0x1000 affects only the background color. The
     * foreground color has its own bit, 0x80000.
     */
    private boolean onChangeDataDividerBackgroundColor(de.syreren.utils.ObservableDeltaInt DataDividerBackgroundColor, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 13, itemActions: bit 0x2000 re-reads the list and passes it to setItemActions.
     */
    private boolean onChangeDataItemActions(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.JSON>> DataItemActions, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 14, makeRouteOfMarkers: bit 0x4000 schedules setMakeRouteOfMarkers. The route
     * observable itself uses bit 38.
     */
    private boolean onChangeDataMakeRouteOfMarkers(de.syreren.utils.ObservableDeltaBoolean DataMakeRouteOfMarkers, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 15, titleBarForeground: bit 0x8000, the highest bit of the low 16, paired with
     * setTitleBarForeground.
     */
    private boolean onChangeDataTitleBarForeground(de.syreren.utils.ObservableDeltaInt DataTitleBarForeground, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 16, titleBarNextActions: bit 0x10000 re-reads the action list for
     * setTitleBarNextActions.
     */
    private boolean onChangeDataTitleBarNextActions(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.Action>> DataTitleBarNextActions, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 17, adapter: bit 0x20000. Because setAdapter is the final call of executeBindings, a
     * change here ends the next pass with the adapter.
     */
    private boolean onChangeDataAdapter(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.mapList.MapListAdapter> DataAdapter, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 18, lettersOnPins: bit 0x40000 reruns the read and setLettersOnPins.
     */
    private boolean onChangeDataLettersOnPins(de.syreren.utils.ObservableDeltaBoolean DataLettersOnPins, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 19, dividerForegroundColor: bit 0x80000 touches only the foreground color setter.
     */
    private boolean onChangeDataDividerForegroundColor(de.syreren.utils.ObservableDeltaInt DataDividerForegroundColor, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 20, zoomToPoisCount: bit 0x100000. The int is re-read and passed to setZoomToPoisCount,
     * with 0 if the observable is gone.
     */
    private boolean onChangeDataZoomToPoisCount(de.syreren.utils.ObservableDeltaInt DataZoomToPoisCount, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 21, filteredEntries: bit 0x200000 leads to setFilteredEntries, which runs near the end
     * of the setter phase.
     */
    private boolean onChangeDataFilteredEntries(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.mapList.MapListEntry>> DataFilteredEntries, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 22, mainActions: bit 0x400000 re-reads the list of string-to-action-list pairs for
     * setMainActions.
     */
    private boolean onChangeDataMainActions(de.syreren.utils.ObservableDeltaField<java.util.List<kotlin.Pair<java.lang.String, java.util.List<de.syreren.layers.Action>>>> DataMainActions, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 23, mainLongitude: bit 0x800000. The latitude counterpart uses bit 34, so the two can
     * update separately.
     */
    private boolean onChangeDataMainLongitude(de.syreren.utils.ObservableDeltaField<java.lang.Double> DataMainLongitude, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 24, hideDivider: bit 0x1000000 schedules setHideDivider.
     */
    private boolean onChangeDataHideDivider(de.syreren.utils.ObservableDeltaBoolean DataHideDivider, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 25, titleBarBackground: bit 0x2000000 selects the background color read and
     * setTitleBarBackground.
     */
    private boolean onChangeDataTitleBarBackground(de.syreren.utils.ObservableDeltaInt DataTitleBarBackground, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 26, hideNoneVisibleMarkers: bit 0x4000000 reruns this flag's read and setter only.
     */
    private boolean onChangeDataHideNoneVisibleMarkers(de.syreren.utils.ObservableDeltaBoolean DataHideNoneVisibleMarkers, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 27, titleBarBackActions: bit 0x8000000 re-reads the back action list.
     */
    private boolean onChangeDataTitleBarBackActions(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.Action>> DataTitleBarBackActions, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 28, activeColorInt: bit 0x10000000 leads to setActiveColorInt in the next pass.
     */
    private boolean onChangeDataActiveColorInt(de.syreren.utils.ObservableDeltaInt DataActiveColorInt, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 29, filters: bit 0x20000000 re-reads the filter list for setFilters. filteredEntries
     * has its own bit, 21, and is not refreshed by this one.
     */
    private boolean onChangeDataFilters(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.mapList.Filter>> DataFilters, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 30, titleBarLeftText: bit 0x40000000 schedules setTitleBarLeftText.
     */
    private boolean onChangeDataTitleBarLeftText(de.syreren.utils.ObservableDeltaField<java.lang.String> DataTitleBarLeftText, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 31, titleBarRightIcon: bit 0x80000000L, the last one that fits in 32 bits.
     */
    private boolean onChangeDataTitleBarRightIcon(de.syreren.utils.ObservableDeltaField<java.lang.String> DataTitleBarRightIcon, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 32, dataReady: bit 0x100000000L lies beyond the int range, which is why the mask and
     * every literal are longs.
     */
    private boolean onChangeDataDataReady(de.syreren.utils.ObservableDeltaBoolean DataDataReady, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x100000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 33, clusterDrawable: bit 0x200000000L re-reads the Drawable for setClusterDrawable.
     */
    private boolean onChangeDataClusterDrawable(de.syreren.utils.ObservableDeltaField<android.graphics.drawable.Drawable> DataClusterDrawable, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x200000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 34, mainLatitude: bit 0x400000000L, independent of mainLongitude's bit 23.
     */
    private boolean onChangeDataMainLatitude(de.syreren.utils.ObservableDeltaField<java.lang.Double> DataMainLatitude, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x400000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 35, titleBarShowNext: bit 0x800000000L schedules setTitleBarShowNext.
     */
    private boolean onChangeDataTitleBarShowNext(de.syreren.utils.ObservableDeltaBoolean DataTitleBarShowNext, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x800000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 36, initialZoom: bit 0x1000000000L. The zoom is read as a boxed Double, so null passes
     * through when it is absent.
     */
    private boolean onChangeDataInitialZoom(de.syreren.utils.ObservableDeltaField<java.lang.Double> DataInitialZoom, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 37, mapStyle: bit 0x2000000000L leads to the mapStyle read and setMapStyle.
     */
    private boolean onChangeDataMapStyle(de.syreren.utils.ObservableDeltaField<java.lang.String> DataMapStyle, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 38, route: bit 0x4000000000L re-reads the PolylineOptions and passes it to setRoute.
     */
    private boolean onChangeDataRoute(de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.model.PolylineOptions> DataRoute, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 39, titleBarRightText: bit 0x8000000000L, the highest per-field bit. Bits 40 and 41
     * belong to setData and invalidateAll.
     */
    private boolean onChangeDataTitleBarRightText(de.syreren.utils.ObservableDeltaField<java.lang.String> DataTitleBarRightText, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8000000000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the mask in one locked step. A change arriving during the pass sets a
        // fresh bit and asks for another pass instead of being wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every local starts at null, false or 0. When data or one of its observables is null,
        // that default is what the matching setter receives, e.g. setZoomToPoisCount(0) or
        // setMainHeadline(null).
        java.lang.String dataListItemTypeGet = null;
        java.util.List<de.syreren.layers.Action> dataTitleBarNextActionsGet = null;
        java.util.List<de.syreren.views.layer.mapList.MapListEntry> dataFilteredEntriesGet = null;
        com.google.android.gms.maps.model.PolylineOptions dataRouteGet = null;
        int dataTitleBarBackgroundGet = 0;
        boolean dataHideNoneVisibleMarkersGet = false;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataTitleBarRightIcon = null;
        java.util.List<de.syreren.views.layer.mapList.Filter> dataFiltersGet = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.mapList.MapListAdapter> dataAdapter = null;
        java.util.List<kotlin.Pair<java.lang.String,java.util.List<de.syreren.layers.Action>>> dataMainActionsGet = null;
        java.lang.Double dataMainLatitudeGet = null;
        java.lang.String dataMapStyleGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataTitleBarTitle = null;
        de.syreren.utils.ObservableDeltaField<android.graphics.drawable.Drawable> dataClusterDrawable = null;
        int dataActiveColorIntGet = 0;
        de.syreren.utils.ObservableDeltaBoolean dataTitleBarShowBack = null;
        int dataZoomToPoisCountGet = 0;
        java.lang.Double dataInitialLongitudeGet = null;
        java.lang.String dataMainHeadlineGet = null;
        boolean dataHideDividerGet = false;
        // mData is read once, so every block of this pass sees the same view model. A setData call
        // made meanwhile sets bit 40 again and causes another pass.
        de.syreren.views.layer.views.LayerMapListViewModel data = mData;
        de.syreren.utils.ObservableDeltaBoolean dataDisableGestures = null;
        boolean dataMakeRouteOfMarkersGet = false;
        de.syreren.utils.ObservableDeltaInt dataZoomToPoisCount = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<kotlin.Pair<java.lang.String,java.util.List<de.syreren.layers.Action>>>> dataMainActions = null;
        de.syreren.views.layer.views.MapListState dataState = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.mapList.MapListEntry>> dataFilteredEntries = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataMainHeadline = null;
        de.syreren.views.layer.mapList.MapListEntry dataMainEntryGet = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> dataFilterWithFilters = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.JSON>> dataItemActions = null;
        java.lang.Double dataMainLongitudeGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataListItemType = null;
        java.util.List<de.syreren.JSON> dataItemActionsGet = null;
        int dataTitleBarForegroundGet = 0;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataMapStyle = null;
        java.lang.String dataTitleBarTitleGet = null;
        java.lang.String dataTitleBarRightIconGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataTitleBarLeftIcon = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Double> dataInitialLongitude = null;
        int dataLayerRouteColorGet = 0;
        int dataDividerBackgroundColorGet = 0;
        android.graphics.drawable.Drawable dataClusterDrawableGet = null;
        java.lang.Boolean dataShowTrafficGet = null;
        boolean dataLettersOnPinsGet = false;
        java.lang.String dataTitleBarLeftTextGet = null;
        de.syreren.utils.ObservableDeltaInt dataLayerRouteColor = null;
        de.syreren.views.layer.mapList.MapListAdapter dataAdapterGet = null;
        de.syreren.utils.ObservableDeltaInt dataActiveColorInt = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Boolean> dataShowTraffic = null;
        de.syreren.utils.ObservableDeltaBoolean dataMakeRouteOfMarkers = null;
        de.syreren.utils.ObservableDeltaBoolean dataHideDivider = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Double> dataInitialLatitude = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.mapList.Filter>> dataFilters = null;
        de.syreren.utils.ObservableDeltaBoolean dataLettersOnPins = null;
        kotlin.jvm.functions.Function1<de.syreren.views.layer.mapList.MapListEntry, kotlin.Unit> dataMapEntryClicked = null;
        boolean dataTitleBarShowNextGet = false;
        de.syreren.utils.ObservableDeltaBoolean dataHideNoneVisibleMarkers = null;
        kotlin.jvm.functions.Function1<android.location.Location, kotlin.Unit> dataCalculateDistance = null;
        java.util.List<de.syreren.layers.Action> dataTitleBarBackActionsGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataTitleBarLeftText = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Double> dataInitialZoom = null;
        java.lang.Double dataInitialLatitudeGet = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> dataAskPermission = null;
        java.lang.String dataTitleBarLeftIconGet = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> dataFilterMarkers = null;
        de.syreren.utils.ObservableDeltaBoolean dataDisableClustering = null;
        boolean dataDisableClusteringGet = false;
        int dataDividerForegroundColorGet = 0;
        boolean dataDisableGesturesGet = false;
        de.syreren.utils.ObservableDeltaBoolean dataTitleBarShowNext = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.Action>> dataTitleBarNextActions = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.Action>> dataTitleBarBackActions = null;
        de.syreren.utils.ObservableDeltaBoolean dataDataReady = null;
        boolean dataDataReadyGet = false;
        de.syreren.utils.ObservableDeltaInt dataDividerForegroundColor = null;
        de.syreren.utils.ObservableDeltaInt dataDividerBackgroundColor = null;
        de.syreren.utils.ObservableDeltaInt dataTitleBarForeground = null;
        de.syreren.utils.ObservableDeltaInt dataTitleBarBackground = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Double> dataMainLongitude = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.mapList.MapListEntry> dataMainEntry = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Double> dataMainLatitude = null;
        boolean dataTitleBarShowBackGet = false;
        java.lang.Double dataInitialZoomGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataTitleBarRightText = null;
        java.lang.String dataTitleBarRightTextGet = null;
        de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.model.PolylineOptions> dataRoute = null;

        // 0x3ffffffffffL covers bits 0 to 41, every flag in use, so any pending bit enters the
        // read phase.
        if ((dirtyFlags & 0x3ffffffffffL) != 0) {


            // 0x30000000001 is bit 0 plus bits 40 and 41: listItemType is re-read when it changed,
            // when the view model was replaced, or after invalidateAll. Every block below follows
            // this scheme with its own bit.
            if ((dirtyFlags & 0x30000000001L) != 0) {
                    if (data != null) {
                        // read data.listItemType
                        dataListItemType = data.getListItemType();
                    }
                // Registers slot 0 on the current observable even when it is null. A different or
                // null object replaces the previous registration, so an old view model's
                // observable stops reaching onFieldChange.
                updateRegistration(0, dataListItemType);


                    // The value is read only after registering; with no observable the string
                    // stays null.
                    if (dataListItemType != null) {
                        // read data.listItemType.get()
                        dataListItemTypeGet = dataListItemType.get();
                    }
            }
            // mainEntry, bit 1 and slot 1: a null entry reaches setMainEntry when the model or its
            // observable is missing.
            if ((dirtyFlags & 0x30000000002L) != 0) {
                    if (data != null) {
                        // read data.mainEntry
                        dataMainEntry = data.getMainEntry();
                    }
                updateRegistration(1, dataMainEntry);


                    if (dataMainEntry != null) {
                        // read data.mainEntry.get()
                        dataMainEntryGet = dataMainEntry.get();
                    }
            }
            // titleBarShowBack, bit 2 and slot 2: the flag falls back to false without an
            // observable.
            if ((dirtyFlags & 0x30000000004L) != 0) {
                    if (data != null) {
                        // read data.titleBarShowBack
                        dataTitleBarShowBack = data.getTitleBarShowBack();
                    }
                updateRegistration(2, dataTitleBarShowBack);


                    if (dataTitleBarShowBack != null) {
                        // read data.titleBarShowBack.get()
                        dataTitleBarShowBackGet = dataTitleBarShowBack.get();
                    }
            }
            // initialLatitude, bit 3 and slot 3: kept as a boxed Double, so an absent value is
            // passed on as null rather than 0.
            if ((dirtyFlags & 0x30000000008L) != 0) {
                    if (data != null) {
                        // read data.initialLatitude
                        dataInitialLatitude = data.getInitialLatitude();
                    }
                updateRegistration(3, dataInitialLatitude);


                    if (dataInitialLatitude != null) {
                        // read data.initialLatitude.get()
                        dataInitialLatitudeGet = dataInitialLatitude.get();
                    }
            }
            // initialLongitude, bit 4 and slot 4: same null fallback as initialLatitude.
            if ((dirtyFlags & 0x30000000010L) != 0) {
                    if (data != null) {
                        // read data.initialLongitude
                        dataInitialLongitude = data.getInitialLongitude();
                    }
                updateRegistration(4, dataInitialLongitude);


                    if (dataInitialLongitude != null) {
                        // read data.initialLongitude.get()
                        dataInitialLongitudeGet = dataInitialLongitude.get();
                    }
            }
            // titleBarLeftIcon, bit 5 and slot 5: a string that stays null without an observable.
            if ((dirtyFlags & 0x30000000020L) != 0) {
                    if (data != null) {
                        // read data.titleBarLeftIcon
                        dataTitleBarLeftIcon = data.getTitleBarLeftIcon();
                    }
                updateRegistration(5, dataTitleBarLeftIcon);


                    if (dataTitleBarLeftIcon != null) {
                        // read data.titleBarLeftIcon.get()
                        dataTitleBarLeftIconGet = dataTitleBarLeftIcon.get();
                    }
            }
            // showTraffic, bit 6 and slot 6. Unlike the other flags it is a boxed Boolean, so the
            // default given to setShowTraffic is null, not false.
            if ((dirtyFlags & 0x30000000040L) != 0) {
                    if (data != null) {
                        // read data.showTraffic
                        dataShowTraffic = data.getShowTraffic();
                    }
                updateRegistration(6, dataShowTraffic);


                    if (dataShowTraffic != null) {
                        // read data.showTraffic.get()
                        dataShowTrafficGet = dataShowTraffic.get();
                    }
            }
            // titleBarTitle, bit 7 and slot 7.
            if ((dirtyFlags & 0x30000000080L) != 0) {
                    if (data != null) {
                        // read data.titleBarTitle
                        dataTitleBarTitle = data.getTitleBarTitle();
                    }
                updateRegistration(7, dataTitleBarTitle);


                    if (dataTitleBarTitle != null) {
                        // read data.titleBarTitle.get()
                        dataTitleBarTitleGet = dataTitleBarTitle.get();
                    }
            }
            // disableGestures, bit 8 and slot 8; a primitive boolean defaulting to false.
            if ((dirtyFlags & 0x30000000100L) != 0) {
                    if (data != null) {
                        // read data.disableGestures
                        dataDisableGestures = data.getDisableGestures();
                    }
                updateRegistration(8, dataDisableGestures);


                    if (dataDisableGestures != null) {
                        // read data.disableGestures.get()
                        dataDisableGesturesGet = dataDisableGestures.get();
                    }
            }
            // disableClustering, bit 9 and slot 9; defaults to false.
            if ((dirtyFlags & 0x30000000200L) != 0) {
                    if (data != null) {
                        // read data.disableClustering
                        dataDisableClustering = data.getDisableClustering();
                    }
                updateRegistration(9, dataDisableClustering);


                    if (dataDisableClustering != null) {
                        // read data.disableClustering.get()
                        dataDisableClusteringGet = dataDisableClustering.get();
                    }
            }
            // layerRouteColor, bit 10 and slot 10; a primitive int, so a missing observable yields
            // color 0.
            if ((dirtyFlags & 0x30000000400L) != 0) {
                    if (data != null) {
                        // read data.layerRouteColor
                        dataLayerRouteColor = data.getLayerRouteColor();
                    }
                updateRegistration(10, dataLayerRouteColor);


                    if (dataLayerRouteColor != null) {
                        // read data.layerRouteColor.get()
                        dataLayerRouteColorGet = dataLayerRouteColor.get();
                    }
            }
            // mainHeadline, bit 11 and slot 11.
            if ((dirtyFlags & 0x30000000800L) != 0) {
                    if (data != null) {
                        // read data.mainHeadline
                        dataMainHeadline = data.getMainHeadline();
                    }
                updateRegistration(11, dataMainHeadline);


                    if (dataMainHeadline != null) {
                        // read data.mainHeadline.get()
                        dataMainHeadlineGet = dataMainHeadline.get();
                    }
            }
            // dividerBackgroundColor, bit 12 and slot 12; int default 0.
            if ((dirtyFlags & 0x30000001000L) != 0) {
                    if (data != null) {
                        // read data.dividerBackgroundColor
                        dataDividerBackgroundColor = data.getDividerBackgroundColor();
                    }
                updateRegistration(12, dataDividerBackgroundColor);


                    if (dataDividerBackgroundColor != null) {
                        // read data.dividerBackgroundColor.get()
                        dataDividerBackgroundColorGet = dataDividerBackgroundColor.get();
                    }
            }
            // itemActions, bit 13 and slot 13; the list stays null without an observable.
            if ((dirtyFlags & 0x30000002000L) != 0) {
                    if (data != null) {
                        // read data.itemActions
                        dataItemActions = data.getItemActions();
                    }
                updateRegistration(13, dataItemActions);


                    if (dataItemActions != null) {
                        // read data.itemActions.get()
                        dataItemActionsGet = dataItemActions.get();
                    }
            }
            // makeRouteOfMarkers, bit 14 and slot 14; defaults to false.
            if ((dirtyFlags & 0x30000004000L) != 0) {
                    if (data != null) {
                        // read data.makeRouteOfMarkers
                        dataMakeRouteOfMarkers = data.getMakeRouteOfMarkers();
                    }
                updateRegistration(14, dataMakeRouteOfMarkers);


                    if (dataMakeRouteOfMarkers != null) {
                        // read data.makeRouteOfMarkers.get()
                        dataMakeRouteOfMarkersGet = dataMakeRouteOfMarkers.get();
                    }
            }
            // titleBarForeground, bit 15 and slot 15; int default 0.
            if ((dirtyFlags & 0x30000008000L) != 0) {
                    if (data != null) {
                        // read data.titleBarForeground
                        dataTitleBarForeground = data.getTitleBarForeground();
                    }
                updateRegistration(15, dataTitleBarForeground);


                    if (dataTitleBarForeground != null) {
                        // read data.titleBarForeground.get()
                        dataTitleBarForegroundGet = dataTitleBarForeground.get();
                    }
            }
            // Mask 0x30000000000 has only bits 40 and 41. The callbacks and state below are plain
            // getters with no registration slot, so they are re-read only when the view model is
            // replaced or everything is invalidated. Replacing one of them on the same view model
            // reaches the view only after setData or invalidateAll.
            if ((dirtyFlags & 0x30000000000L) != 0) {



                    // All six are read together. With no view model each stays null, and null is
                    // what the view receives.
                    if (data != null) {
                        // read data.filterMarkers
                        dataFilterMarkers = data.getFilterMarkers();
                        // read data.calculateDistance
                        dataCalculateDistance = data.getCalculateDistance();
                        // read data.mapEntryClicked
                        dataMapEntryClicked = data.getMapEntryClicked();
                        // read data.filterWithFilters
                        dataFilterWithFilters = data.getFilterWithFilters();
                        // read data.state
                        dataState = data.getState();
                        // read data.askPermission
                        dataAskPermission = data.getAskPermission();
                    }
            }
            // titleBarNextActions, bit 16 and slot 16.
            if ((dirtyFlags & 0x30000010000L) != 0) {
                    if (data != null) {
                        // read data.titleBarNextActions
                        dataTitleBarNextActions = data.getTitleBarNextActions();
                    }
                updateRegistration(16, dataTitleBarNextActions);


                    if (dataTitleBarNextActions != null) {
                        // read data.titleBarNextActions.get()
                        dataTitleBarNextActionsGet = dataTitleBarNextActions.get();
                    }
            }
            // adapter, bit 17 and slot 17; a null adapter is passed on if the observable or its
            // value is absent.
            if ((dirtyFlags & 0x30000020000L) != 0) {
                    if (data != null) {
                        // read data.adapter
                        dataAdapter = data.getAdapter();
                    }
                updateRegistration(17, dataAdapter);


                    if (dataAdapter != null) {
                        // read data.adapter.get()
                        dataAdapterGet = dataAdapter.get();
                    }
            }
            // lettersOnPins, bit 18 and slot 18; defaults to false.
            if ((dirtyFlags & 0x30000040000L) != 0) {
                    if (data != null) {
                        // read data.lettersOnPins
                        dataLettersOnPins = data.getLettersOnPins();
                    }
                updateRegistration(18, dataLettersOnPins);


                    if (dataLettersOnPins != null) {
                        // read data.lettersOnPins.get()
                        dataLettersOnPinsGet = dataLettersOnPins.get();
                    }
            }
            // dividerForegroundColor, bit 19 and slot 19; int default 0.
            if ((dirtyFlags & 0x30000080000L) != 0) {
                    if (data != null) {
                        // read data.dividerForegroundColor
                        dataDividerForegroundColor = data.getDividerForegroundColor();
                    }
                updateRegistration(19, dataDividerForegroundColor);


                    if (dataDividerForegroundColor != null) {
                        // read data.dividerForegroundColor.get()
                        dataDividerForegroundColorGet = dataDividerForegroundColor.get();
                    }
            }
            // zoomToPoisCount, bit 20 and slot 20. Example: a mask of 0x100000 gives 0x30000100000
            // & 0x100000 = 0x100000 here, while every other block's mask ANDs to 0.
            if ((dirtyFlags & 0x30000100000L) != 0) {
                    if (data != null) {
                        // read data.zoomToPoisCount
                        dataZoomToPoisCount = data.getZoomToPoisCount();
                    }
                updateRegistration(20, dataZoomToPoisCount);


                    if (dataZoomToPoisCount != null) {
                        // read data.zoomToPoisCount.get()
                        dataZoomToPoisCountGet = dataZoomToPoisCount.get();
                    }
            }
            // filteredEntries, bit 21 and slot 21.
            if ((dirtyFlags & 0x30000200000L) != 0) {
                    if (data != null) {
                        // read data.filteredEntries
                        dataFilteredEntries = data.getFilteredEntries();
                    }
                updateRegistration(21, dataFilteredEntries);


                    if (dataFilteredEntries != null) {
                        // read data.filteredEntries.get()
                        dataFilteredEntriesGet = dataFilteredEntries.get();
                    }
            }
            // mainActions, bit 22 and slot 22.
            if ((dirtyFlags & 0x30000400000L) != 0) {
                    if (data != null) {
                        // read data.mainActions
                        dataMainActions = data.getMainActions();
                    }
                updateRegistration(22, dataMainActions);


                    if (dataMainActions != null) {
                        // read data.mainActions.get()
                        dataMainActionsGet = dataMainActions.get();
                    }
            }
            // mainLongitude, bit 23 and slot 23; a boxed Double defaulting to null.
            if ((dirtyFlags & 0x30000800000L) != 0) {
                    if (data != null) {
                        // read data.mainLongitude
                        dataMainLongitude = data.getMainLongitude();
                    }
                updateRegistration(23, dataMainLongitude);


                    if (dataMainLongitude != null) {
                        // read data.mainLongitude.get()
                        dataMainLongitudeGet = dataMainLongitude.get();
                    }
            }
            // hideDivider, bit 24 and slot 24; defaults to false.
            if ((dirtyFlags & 0x30001000000L) != 0) {
                    if (data != null) {
                        // read data.hideDivider
                        dataHideDivider = data.getHideDivider();
                    }
                updateRegistration(24, dataHideDivider);


                    if (dataHideDivider != null) {
                        // read data.hideDivider.get()
                        dataHideDividerGet = dataHideDivider.get();
                    }
            }
            // titleBarBackground, bit 25 and slot 25; int default 0.
            if ((dirtyFlags & 0x30002000000L) != 0) {
                    if (data != null) {
                        // read data.titleBarBackground
                        dataTitleBarBackground = data.getTitleBarBackground();
                    }
                updateRegistration(25, dataTitleBarBackground);


                    if (dataTitleBarBackground != null) {
                        // read data.titleBarBackground.get()
                        dataTitleBarBackgroundGet = dataTitleBarBackground.get();
                    }
            }
            // hideNoneVisibleMarkers, bit 26 and slot 26.
            if ((dirtyFlags & 0x30004000000L) != 0) {
                    if (data != null) {
                        // read data.hideNoneVisibleMarkers
                        dataHideNoneVisibleMarkers = data.getHideNoneVisibleMarkers();
                    }
                updateRegistration(26, dataHideNoneVisibleMarkers);


                    if (dataHideNoneVisibleMarkers != null) {
                        // read data.hideNoneVisibleMarkers.get()
                        dataHideNoneVisibleMarkersGet = dataHideNoneVisibleMarkers.get();
                    }
            }
            // titleBarBackActions, bit 27 and slot 27.
            if ((dirtyFlags & 0x30008000000L) != 0) {
                    if (data != null) {
                        // read data.titleBarBackActions
                        dataTitleBarBackActions = data.getTitleBarBackActions();
                    }
                updateRegistration(27, dataTitleBarBackActions);


                    if (dataTitleBarBackActions != null) {
                        // read data.titleBarBackActions.get()
                        dataTitleBarBackActionsGet = dataTitleBarBackActions.get();
                    }
            }
            // activeColorInt, bit 28 and slot 28; int default 0.
            if ((dirtyFlags & 0x30010000000L) != 0) {
                    if (data != null) {
                        // read data.activeColorInt
                        dataActiveColorInt = data.getActiveColorInt();
                    }
                updateRegistration(28, dataActiveColorInt);


                    if (dataActiveColorInt != null) {
                        // read data.activeColorInt.get()
                        dataActiveColorIntGet = dataActiveColorInt.get();
                    }
            }
            // filters, bit 29 and slot 29.
            if ((dirtyFlags & 0x30020000000L) != 0) {
                    if (data != null) {
                        // read data.filters
                        dataFilters = data.getFilters();
                    }
                updateRegistration(29, dataFilters);


                    if (dataFilters != null) {
                        // read data.filters.get()
                        dataFiltersGet = dataFilters.get();
                    }
            }
            // titleBarLeftText, bit 30 and slot 30.
            if ((dirtyFlags & 0x30040000000L) != 0) {
                    if (data != null) {
                        // read data.titleBarLeftText
                        dataTitleBarLeftText = data.getTitleBarLeftText();
                    }
                updateRegistration(30, dataTitleBarLeftText);


                    if (dataTitleBarLeftText != null) {
                        // read data.titleBarLeftText.get()
                        dataTitleBarLeftTextGet = dataTitleBarLeftText.get();
                    }
            }
            // titleBarRightIcon, bit 31 and slot 31.
            if ((dirtyFlags & 0x30080000000L) != 0) {
                    if (data != null) {
                        // read data.titleBarRightIcon
                        dataTitleBarRightIcon = data.getTitleBarRightIcon();
                    }
                updateRegistration(31, dataTitleBarRightIcon);


                    if (dataTitleBarRightIcon != null) {
                        // read data.titleBarRightIcon.get()
                        dataTitleBarRightIconGet = dataTitleBarRightIcon.get();
                    }
            }
            // dataReady, bit 32 and slot 32; false unless an observable supplies true.
            if ((dirtyFlags & 0x30100000000L) != 0) {
                    if (data != null) {
                        // read data.dataReady
                        dataDataReady = data.getDataReady();
                    }
                updateRegistration(32, dataDataReady);


                    if (dataDataReady != null) {
                        // read data.dataReady.get()
                        dataDataReadyGet = dataDataReady.get();
                    }
            }
            // clusterDrawable, bit 33 and slot 33; a null Drawable without an observable.
            if ((dirtyFlags & 0x30200000000L) != 0) {
                    if (data != null) {
                        // read data.clusterDrawable
                        dataClusterDrawable = data.getClusterDrawable();
                    }
                updateRegistration(33, dataClusterDrawable);


                    if (dataClusterDrawable != null) {
                        // read data.clusterDrawable.get()
                        dataClusterDrawableGet = dataClusterDrawable.get();
                    }
            }
            // mainLatitude, bit 34 and slot 34; a boxed Double defaulting to null.
            if ((dirtyFlags & 0x30400000000L) != 0) {
                    if (data != null) {
                        // read data.mainLatitude
                        dataMainLatitude = data.getMainLatitude();
                    }
                updateRegistration(34, dataMainLatitude);


                    if (dataMainLatitude != null) {
                        // read data.mainLatitude.get()
                        dataMainLatitudeGet = dataMainLatitude.get();
                    }
            }
            // titleBarShowNext, bit 35 and slot 35.
            if ((dirtyFlags & 0x30800000000L) != 0) {
                    if (data != null) {
                        // read data.titleBarShowNext
                        dataTitleBarShowNext = data.getTitleBarShowNext();
                    }
                updateRegistration(35, dataTitleBarShowNext);


                    if (dataTitleBarShowNext != null) {
                        // read data.titleBarShowNext.get()
                        dataTitleBarShowNextGet = dataTitleBarShowNext.get();
                    }
            }
            // initialZoom, bit 36 and slot 36: 0x1000000000 plus bits 40 and 41 gives the mask
            // 0x31000000000.
            if ((dirtyFlags & 0x31000000000L) != 0) {
                    if (data != null) {
                        // read data.initialZoom
                        dataInitialZoom = data.getInitialZoom();
                    }
                updateRegistration(36, dataInitialZoom);


                    if (dataInitialZoom != null) {
                        // read data.initialZoom.get()
                        dataInitialZoomGet = dataInitialZoom.get();
                    }
            }
            // mapStyle, bit 37 and slot 37: mask 0x32000000000.
            if ((dirtyFlags & 0x32000000000L) != 0) {
                    if (data != null) {
                        // read data.mapStyle
                        dataMapStyle = data.getMapStyle();
                    }
                updateRegistration(37, dataMapStyle);


                    if (dataMapStyle != null) {
                        // read data.mapStyle.get()
                        dataMapStyleGet = dataMapStyle.get();
                    }
            }
            // route, bit 38 and slot 38: mask 0x34000000000.
            if ((dirtyFlags & 0x34000000000L) != 0) {
                    if (data != null) {
                        // read data.route
                        dataRoute = data.getRoute();
                    }
                updateRegistration(38, dataRoute);


                    if (dataRoute != null) {
                        // read data.route.get()
                        dataRouteGet = dataRoute.get();
                    }
            }
            // titleBarRightText, bit 39 and slot 39: mask 0x38000000000, the last per-field block.
            if ((dirtyFlags & 0x38000000000L) != 0) {
                    if (data != null) {
                        // read data.titleBarRightText
                        dataTitleBarRightText = data.getTitleBarRightText();
                    }
                updateRegistration(39, dataTitleBarRightText);


                    if (dataTitleBarRightText != null) {
                        // read data.titleBarRightText.get()
                        dataTitleBarRightTextGet = dataTitleBarRightText.get();
                    }
            }
        }
        // State and callbacks go to the view first, and only when the view model changed or
        // everything was invalidated, since no other bit refreshes them.
        if ((dirtyFlags & 0x30000000000L) != 0) {
            this.mboundView0.setState(dataState);
            this.mboundView0.setFilterMarkers(dataFilterMarkers);
            this.mboundView0.setFilterWithFilters(dataFilterWithFilters);
            this.mboundView0.setMapEntryClicked(dataMapEntryClicked);
            this.mboundView0.setAskPermission(dataAskPermission);
            this.mboundView0.setCalculateDistance(dataCalculateDistance);
        }
        // From here on each setter repeats its read block's mask. It gets exactly the value read
        // in this pass, or the default when nothing was there.
        if ((dirtyFlags & 0x30010000000L) != 0) {
            this.mboundView0.setActiveColorInt(dataActiveColorIntGet);
        }
        if ((dirtyFlags & 0x30000000200L) != 0) {
            this.mboundView0.setDisableClustering(dataDisableClusteringGet);
        }
        if ((dirtyFlags & 0x30000000100L) != 0) {
            this.mboundView0.setDisableGestures(dataDisableGesturesGet);
        }
        if ((dirtyFlags & 0x30000001000L) != 0) {
            this.mboundView0.setDividerBackgroundColor(dataDividerBackgroundColorGet);
        }
        if ((dirtyFlags & 0x30000080000L) != 0) {
            this.mboundView0.setDividerForegroundColor(dataDividerForegroundColorGet);
        }
        if ((dirtyFlags & 0x30020000000L) != 0) {
            this.mboundView0.setFilters(dataFiltersGet);
        }
        if ((dirtyFlags & 0x30001000000L) != 0) {
            this.mboundView0.setHideDivider(dataHideDividerGet);
        }
        if ((dirtyFlags & 0x30004000000L) != 0) {
            this.mboundView0.setHideNoneVisibleMarkers(dataHideNoneVisibleMarkersGet);
        }
        // The initial coordinates are pushed separately. With only bit 3 set, setInitialLatitude
        // runs and setInitialLongitude does not.
        if ((dirtyFlags & 0x30000000008L) != 0) {
            this.mboundView0.setInitialLatitude(dataInitialLatitudeGet);
        }
        if ((dirtyFlags & 0x30000000010L) != 0) {
            this.mboundView0.setInitialLongitude(dataInitialLongitudeGet);
        }
        // Zoom uses bit 36, so it can update without either initial coordinate.
        if ((dirtyFlags & 0x31000000000L) != 0) {
            this.mboundView0.setInitialZoom(dataInitialZoomGet);
        }
        if ((dirtyFlags & 0x30000002000L) != 0) {
            this.mboundView0.setItemActions(dataItemActionsGet);
        }
        if ((dirtyFlags & 0x30000000400L) != 0) {
            this.mboundView0.setLayerRouteColor(dataLayerRouteColorGet);
        }
        if ((dirtyFlags & 0x30000040000L) != 0) {
            this.mboundView0.setLettersOnPins(dataLettersOnPinsGet);
        }
        // listItemType is pushed here, after the filter, divider and map settings that sort before
        // it.
        if ((dirtyFlags & 0x30000000001L) != 0) {
            this.mboundView0.setListItemType(dataListItemTypeGet);
        }
        if ((dirtyFlags & 0x30000400000L) != 0) {
            this.mboundView0.setMainActions(dataMainActionsGet);
        }
        if ((dirtyFlags & 0x30000000800L) != 0) {
            this.mboundView0.setMainHeadline(dataMainHeadlineGet);
        }
        if ((dirtyFlags & 0x30400000000L) != 0) {
            this.mboundView0.setMainLatitude(dataMainLatitudeGet);
        }
        if ((dirtyFlags & 0x30000800000L) != 0) {
            this.mboundView0.setMainLongitude(dataMainLongitudeGet);
        }
        if ((dirtyFlags & 0x30000004000L) != 0) {
            this.mboundView0.setMakeRouteOfMarkers(dataMakeRouteOfMarkersGet);
        }
        if ((dirtyFlags & 0x32000000000L) != 0) {
            this.mboundView0.setMapStyle(dataMapStyleGet);
        }
        // The route polyline and makeRouteOfMarkers (bit 14) update independently; neither bit
        // triggers the other's setter.
        if ((dirtyFlags & 0x34000000000L) != 0) {
            this.mboundView0.setRoute(dataRouteGet);
        }
        if ((dirtyFlags & 0x30000000040L) != 0) {
            this.mboundView0.setShowTraffic(dataShowTrafficGet);
        }
        // setMainEntry comes after the map settings, with the title bar setters following it.
        if ((dirtyFlags & 0x30000000002L) != 0) {
            this.mboundView0.setMainEntry(dataMainEntryGet);
        }
        if ((dirtyFlags & 0x30008000000L) != 0) {
            this.mboundView0.setTitleBarBackActions(dataTitleBarBackActionsGet);
        }
        if ((dirtyFlags & 0x30002000000L) != 0) {
            this.mboundView0.setTitleBarBackground(dataTitleBarBackgroundGet);
        }
        if ((dirtyFlags & 0x30000008000L) != 0) {
            this.mboundView0.setTitleBarForeground(dataTitleBarForegroundGet);
        }
        if ((dirtyFlags & 0x30000000020L) != 0) {
            this.mboundView0.setTitleBarLeftIcon(dataTitleBarLeftIconGet);
        }
        if ((dirtyFlags & 0x30040000000L) != 0) {
            this.mboundView0.setTitleBarLeftText(dataTitleBarLeftTextGet);
        }
        if ((dirtyFlags & 0x30000010000L) != 0) {
            this.mboundView0.setTitleBarNextActions(dataTitleBarNextActionsGet);
        }
        if ((dirtyFlags & 0x30080000000L) != 0) {
            this.mboundView0.setTitleBarRightIcon(dataTitleBarRightIconGet);
        }
        if ((dirtyFlags & 0x38000000000L) != 0) {
            this.mboundView0.setTitleBarRightText(dataTitleBarRightTextGet);
        }
        if ((dirtyFlags & 0x30000000004L) != 0) {
            this.mboundView0.setTitleBarShowBack(dataTitleBarShowBackGet);
        }
        if ((dirtyFlags & 0x30800000000L) != 0) {
            this.mboundView0.setTitleBarShowNext(dataTitleBarShowNextGet);
        }
        if ((dirtyFlags & 0x30000000080L) != 0) {
            this.mboundView0.setTitleBarTitle(dataTitleBarTitleGet);
        }
        if ((dirtyFlags & 0x30000100000L) != 0) {
            this.mboundView0.setZoomToPoisCount(dataZoomToPoisCountGet);
        }
        // setDataReady, setClusterDrawable, setFilteredEntries and setAdapter come after every
        // other setter. In a full pass the view therefore already holds its configuration, colors
        // and callbacks when these four arrive.
        if ((dirtyFlags & 0x30100000000L) != 0) {
            this.mboundView0.setDataReady(dataDataReadyGet);
        }
        if ((dirtyFlags & 0x30200000000L) != 0) {
            this.mboundView0.setClusterDrawable(dataClusterDrawableGet);
        }
        if ((dirtyFlags & 0x30000200000L) != 0) {
            this.mboundView0.setFilteredEntries(dataFilteredEntriesGet);
        }
        // setAdapter is the last call of any pass in which bit 17, 40 or 41 is set.
        if ((dirtyFlags & 0x30000020000L) != 0) {
            this.mboundView0.setAdapter(dataAdapterGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.listItemType
        flag 1 (0x2L): data.mainEntry
        flag 2 (0x4L): data.titleBarShowBack
        flag 3 (0x8L): data.initialLatitude
        flag 4 (0x10L): data.initialLongitude
        flag 5 (0x20L): data.titleBarLeftIcon
        flag 6 (0x40L): data.showTraffic
        flag 7 (0x80L): data.titleBarTitle
        flag 8 (0x100L): data.disableGestures
        flag 9 (0x200L): data.disableClustering
        flag 10 (0x400L): data.layerRouteColor
        flag 11 (0x800L): data.mainHeadline
        flag 12 (0x1000L): data.dividerBackgroundColor
        flag 13 (0x2000L): data.itemActions
        flag 14 (0x4000L): data.makeRouteOfMarkers
        flag 15 (0x8000L): data.titleBarForeground
        flag 16 (0x10000L): data.titleBarNextActions
        flag 17 (0x20000L): data.adapter
        flag 18 (0x40000L): data.lettersOnPins
        flag 19 (0x80000L): data.dividerForegroundColor
        flag 20 (0x100000L): data.zoomToPoisCount
        flag 21 (0x200000L): data.filteredEntries
        flag 22 (0x400000L): data.mainActions
        flag 23 (0x800000L): data.mainLongitude
        flag 24 (0x1000000L): data.hideDivider
        flag 25 (0x2000000L): data.titleBarBackground
        flag 26 (0x4000000L): data.hideNoneVisibleMarkers
        flag 27 (0x8000000L): data.titleBarBackActions
        flag 28 (0x10000000L): data.activeColorInt
        flag 29 (0x20000000L): data.filters
        flag 30 (0x40000000L): data.titleBarLeftText
        flag 31 (0x80000000L): data.titleBarRightIcon
        flag 32 (0x100000000L): data.dataReady
        flag 33 (0x200000000L): data.clusterDrawable
        flag 34 (0x400000000L): data.mainLatitude
        flag 35 (0x800000000L): data.titleBarShowNext
        flag 36 (0x1000000000L): data.initialZoom
        flag 37 (0x2000000000L): data.mapStyle
        flag 38 (0x4000000000L): data.route
        flag 39 (0x8000000000L): data.titleBarRightText
        flag 40 (0x10000000000L): data
        flag 41 (0x20000000000L): null
    flag mapping end*/
}
