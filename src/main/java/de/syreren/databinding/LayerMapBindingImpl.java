/*
 * Binds a LayerMapViewModel to a layout whose root is a LayerMapView, with an included filter
 * layout and a fragment container inside it. A 36-bit dirty mask links these pieces. Bits 0–33 are
 * the watched observables and the included binding, bit 34 means a new model was set, and bit 35
 * means everything is invalid. Observable callbacks, setData and invalidateAll only set bits and
 * request a rebind. executeBindings later takes the mask, rereads what is dirty from the model,
 * re-subscribes to those observables, and pushes the values into the map view and the filter
 * binding.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import de.syreren.BR;

/**
 * View binding for the map layer layout. The superclass supplies the filterContainer and mapLayer
 * view fields and the mData model field. This class owns the dirty mask and the mapping from
 * observables to setters.
 */
public class LayerMapBindingImpl extends LayerMapBinding  {

    /**
     * Describes the one included layout. The view at binding index 0 (the root) hosts the
     * layer_filter layout, and its binding lands in bindings slot 1.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that have no binding expression to binding slots. Here map_layer goes to slot
     * 2.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The size 3 must match the binding count given to mapBindings in the public constructor.
        // Slot 0 is the root, slot 1 is the include and slot 2 is map_layer.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(3);
        // The include belongs to index 0, so the filter layout sits directly under the
        // LayerMapView root.
        sIncludes.setIncludes(0, 
            new String[] {"layer_filter"},
            new int[] {1},
            new int[] {de.syreren.R.layout.layer_filter});
        sViewsWithIds = new android.util.SparseIntArray();
        // map_layer's view goes to slot 2, which the private constructor casts to
        // FragmentContainerView. If this index and that cast drift apart, construction fails with
        // a ClassCastException.
        sViewsWithIds.put(de.syreren.R.id.map_layer, 2);
    }
    // views
    @NonNull
    private final de.syreren.views.layer.views.LayerMapView layerMapView;

    /**
     * mapBindings walks the inflated tree under root and fills a three-element array, using
     * sIncludes and sViewsWithIds to decide which view or binding goes in which slot.
     */
    public LayerMapBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    /**
     * Takes the mapped array. Index 0 must hold a LayerMapView, index 1 a LayerFilterBinding and
     * index 2 a FragmentContainerView, or the casts below throw.
     */
    private LayerMapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 34 is the number of observable slots, 0 through 33. Those same numbers are used by
        // updateRegistration in executeBindings and by the switch in onFieldChange, so adding a
        // watched property means raising this count too.
        super(bindingComponent, root, 34
            , (de.syreren.databinding.LayerFilterBinding) bindings[1]
            , (androidx.fragment.app.FragmentContainerView) bindings[2]
            );
        // Registers this binding as the container of the included filter binding, so the include
        // is treated as part of this layout rather than as a separate root.
        setContainedBinding(this.filterContainer);
        // The root view itself is the map view, so no separate lookup by id is needed.
        this.layerMapView = (de.syreren.views.layer.views.LayerMapView) bindings[0];
        this.layerMapView.setTag(null);
        // Stores this binding on the root view so it can later be found from the view.
        setRootTag(root);
        // Runs only after every field is assigned, because invalidateAll touches filterContainer
        // and requests a rebind. It also replaces the all-ones starting value of mDirtyFlags with
        // bit 35 alone, so the first executeBindings treats everything as dirty.
        invalidateAll();
    }

    /**
     * Marks the whole layout and the include as needing a full rebind. A single bit is enough
     * because every per-property mask in executeBindings contains bit 35.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Any bits already pending are dropped, but none is lost,
                // since bit 35 alone already makes every property block run.
                mDirtyFlags = 0x800000000L;
        }
        // The included filter binding keeps its own dirty state, so it has to be invalidated
        // separately. Its pending work then runs through executeBindingsOn at the end of this
        // binding's pass.
        filterContainer.invalidateAll();
        // Only schedules the pass. No view is touched until executeBindings runs.
        requestRebind();
    }

    /**
     * Reports pending work when this binding has any dirty bit or the included filter binding has
     * unapplied changes.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including bit 30 (the include) and bit 34 (the model).
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock, because the child binding guards its own flags.
        if (filterContainer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Only the variable id BR.data is accepted; any other id returns false so callers can tell it
     * was ignored. A non-null value that is not a LayerMapViewModel throws ClassCastException at
     * the cast, while null is passed through and clears the model.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // BR.data is the one variable this layout declares, so this is the only branch that stores
        // anything.
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerMapViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Replaces the model. The observables of the old model stay subscribed until the next
     * executeBindings, where updateRegistration swaps each slot to the new model's observable, or
     * to none if Data is null.
     */
    @Override
    public void setData(@Nullable de.syreren.views.layer.views.LayerMapViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 34 (0x400000000) appears in every property mask, so a new model makes the next
            // pass reread and re-register every property. Example: with only bit 34 set,
            // 0x400000000 & 0xc00000002 is non-zero, so initialLatitude is read again.
            mDirtyFlags |= 0x400000000L;
        }
        // Lets anyone observing this binding object learn that its data variable changed.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    /**
     * The included filter binding gets the same lifecycle owner so its LiveData-backed
     * expressions, if any, follow the same lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        filterContainer.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Called when a registered observable in slot localFieldId reports a change. The case number
     * equals both the slot id given to updateRegistration and the dirty bit it sets; case 5, for
     * example, sets bit 5 (0x20). A true return tells the superclass to request a rebind. Ids with
     * no case return false and cause no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // The casts are unchecked, so the object must be the same observable type that
            // executeBindings registered in that slot.
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataInitialLatitude((de.syreren.utils.ObservableDeltaField<java.lang.Double>) object, fieldId);
            case 2 :
                return onChangeDataInitialLongitude((de.syreren.utils.ObservableDeltaField<java.lang.Double>) object, fieldId);
            case 3 :
                return onChangeDataCurrentRect((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerMapViewModel.MapRect>) object, fieldId);
            case 4 :
                return onChangeDataShowTraffic((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 5 :
                return onChangeDataLayerRouteColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 6 :
                return onChangeDataZoomOnUpdate((de.syreren.utils.ObservableDeltaField<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 8 :
                return onChangeDataMapReadyCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>>) object, fieldId);
            case 9 :
                return onChangeDataVisiblePaddingRight((de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize>) object, fieldId);
            case 10 :
                return onChangeDataMosView((de.syreren.utils.ObservableDeltaField<de.syreren.MosView>) object, fieldId);
            case 11 :
                return onChangeDataNavigationMode((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 12 :
                return onChangeDataZoomToMarkers((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerMapViewModel.ZoomToMarkers>) object, fieldId);
            case 13 :
                return onChangeDataVisiblePaddingBottom((de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize>) object, fieldId);
            case 14 :
                return onChangeDataMakeRouteOfMarkers((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 15 :
                return onChangeDataInfoWindowAdapter((de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.GoogleMap.InfoWindowAdapter>) object, fieldId);
            case 16 :
                return onChangeDataLocation((de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.model.LatLng>) object, fieldId);
            case 17 :
                return onChangeDataLayerMarkers((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.subLayer.MapLayer.Marker>>) object, fieldId);
            case 18 :
                return onChangeDataFilterVisibility((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 19 :
                return onChangeDataActionCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.util.List<de.syreren.Action>, kotlin.Unit>>) object, fieldId);
            case 20 :
                return onChangeDataSelectionCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>>) object, fieldId);
            case 21 :
                return onChangeDataRectChangeCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<de.syreren.views.layer.views.LayerMapViewModel.MapRect, kotlin.Unit>>) object, fieldId);
            case 22 :
                return onChangeDataOnRectChange((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 23 :
                return onChangeDataVisiblePaddingTop((de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize>) object, fieldId);
            case 24 :
                return onChangeDataClickReaction((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 25 :
                return onChangeDataZoomedRadius((de.syreren.utils.ObservableDeltaField<java.lang.Double>) object, fieldId);
            case 26 :
                return onChangeDataEnableClustering((de.syreren.utils.ObservableDeltaField<java.lang.Boolean>) object, fieldId);
            case 27 :
                return onChangeDataInitialZoom((de.syreren.utils.ObservableDeltaField<java.lang.Double>) object, fieldId);
            case 28 :
                return onChangeDataVisiblePaddingLeft((de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize>) object, fieldId);
            case 29 :
                return onChangeDataMapStyle((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            // Slot 30 is the included filter binding, not a model property. It has no
            // updateRegistration call in executeBindings, and its bit is left out of the gate
            // there.
            case 30 :
                return onChangeFilterContainer((de.syreren.databinding.LayerFilterBinding) object, fieldId);
            case 31 :
                return onChangeDataZoomMode((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 32 :
                return onChangeDataScrollTo((de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.model.LatLng>) object, fieldId);
            case 33 :
                return onChangeDataRoute((de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.model.PolylineOptions>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler below follows the same rule. Only a change reported as BR._all marks its bit
     * dirty and returns true; changes for any other field id are ignored and return false. This
     * one owns bit 0 (0x1), which drives the root view's visibility.
     */
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // The OR happens under the same lock that executeBindings uses to take and
                    // clear the mask, so a bit set during a pass survives for the next one.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInitialLatitude(de.syreren.utils.ObservableDeltaField<java.lang.Double> DataInitialLatitude, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInitialLongitude(de.syreren.utils.ObservableDeltaField<java.lang.Double> DataInitialLongitude, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataCurrentRect(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerMapViewModel.MapRect> DataCurrentRect, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataShowTraffic(de.syreren.utils.ObservableDeltaBoolean DataShowTraffic, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayerRouteColor(de.syreren.utils.ObservableDeltaInt DataLayerRouteColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataZoomOnUpdate(de.syreren.utils.ObservableDeltaField<java.lang.Boolean> DataZoomOnUpdate, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 7 (0x80) feeds setAlpha, which is applied only on SDK 11 and up.
     */
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataMapReadyCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> DataMapReadyCallback, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataVisiblePaddingRight(de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> DataVisiblePaddingRight, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataMosView(de.syreren.utils.ObservableDeltaField<de.syreren.MosView> DataMosView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataNavigationMode(de.syreren.utils.ObservableDeltaInt DataNavigationMode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataZoomToMarkers(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerMapViewModel.ZoomToMarkers> DataZoomToMarkers, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataVisiblePaddingBottom(de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> DataVisiblePaddingBottom, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataMakeRouteOfMarkers(de.syreren.utils.ObservableDeltaBoolean DataMakeRouteOfMarkers, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInfoWindowAdapter(de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.GoogleMap.InfoWindowAdapter> DataInfoWindowAdapter, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLocation(de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.model.LatLng> DataLocation, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayerMarkers(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.subLayer.MapLayer.Marker>> DataLayerMarkers, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataFilterVisibility(de.syreren.utils.ObservableDeltaInt DataFilterVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataActionCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.util.List<de.syreren.Action>, kotlin.Unit>> DataActionCallback, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataSelectionCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>> DataSelectionCallback, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataRectChangeCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<de.syreren.views.layer.views.LayerMapViewModel.MapRect, kotlin.Unit>> DataRectChangeCallback, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 22 (0x400000) is for the String-valued onRectChange property. It is separate from bit
     * 21, which carries the rectChangeCallback function.
     */
    private boolean onChangeDataOnRectChange(de.syreren.utils.ObservableDeltaField<java.lang.String> DataOnRectChange, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataVisiblePaddingTop(de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> DataVisiblePaddingTop, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataClickReaction(de.syreren.utils.ObservableDeltaInt DataClickReaction, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataZoomedRadius(de.syreren.utils.ObservableDeltaField<java.lang.Double> DataZoomedRadius, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataEnableClustering(de.syreren.utils.ObservableDeltaField<java.lang.Boolean> DataEnableClustering, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataInitialZoom(de.syreren.utils.ObservableDeltaField<java.lang.Double> DataInitialZoom, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataVisiblePaddingLeft(de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> DataVisiblePaddingLeft, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataMapStyle(de.syreren.utils.ObservableDeltaField<java.lang.String> DataMapStyle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 30 (0x40000000) on its own causes no reads or setters in executeBindings, because the
     * gate mask there leaves it out. The include is still brought up to date by the final
     * executeBindingsOn call.
     */
    private boolean onChangeFilterContainer(de.syreren.databinding.LayerFilterBinding FilterContainer, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x80000000L is bit 31 and, with the L suffix, a positive long. Without the suffix the int
     * literal would be negative and would sign-extend, setting bits 32 through 63 when ORed into
     * the long.
     */
    private boolean onChangeDataZoomMode(de.syreren.utils.ObservableDeltaInt DataZoomMode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 32 (0x100000000L) is the first flag beyond 32 bits, one reason the mask has to be a
     * long. Its per-property mask in executeBindings is 0xd00000000, that is 0x100000000 |
     * 0xc00000000.
     */
    private boolean onChangeDataScrollTo(de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.model.LatLng> DataScrollTo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 33 (0x200000000L), masked in executeBindings as 0xe00000000, which is 0x200000000 |
     * 0xc00000000.
     */
    private boolean onChangeDataRoute(de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.model.PolylineOptions> DataRoute, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies pending changes in two phases. First it rereads and re-subscribes every dirty
     * property of the model, then it calls the view setters for those same bits. The superclass
     * decides when this runs after requestRebind.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the mask in one locked step means a change that arrives during this
        // pass sets a fresh bit and gets another rebind instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the setters receive when the model or an observable is null: 0
        // for ints, false for booleans, 0.0f for alpha and null for objects.
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        int dataIsVisibleValue = 0;
        de.syreren.utils.ObservableDeltaField<java.lang.Double> dataInitialLatitude = null;
        java.lang.Double dataInitialLatitudeValue = null;
        de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.model.LatLng> dataLocation = null;
        com.google.android.gms.maps.model.LatLng locationValue = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.subLayer.MapLayer.Marker>> dataLayerMarkers = null;
        java.util.List<de.syreren.layers.subLayer.MapLayer.Marker> dataLayerMarkersValue = null;
        de.syreren.utils.ObservableDeltaBoolean dataMakeRouteOfMarkers = null;
        boolean dataMakeRouteOfMarkersValue = false;
        de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> dataVisiblePaddingTop = null;
        de.syreren.utils.UnitSize dataVisiblePaddingTopValue = null;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        float dataAlphaValue = 0.0f;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> dataMapReadyCallback = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> dataMapReadyCallbackValue = null;
        int dataLayerRouteColorValue = 0;
        de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> dataVisiblePaddingRight = null;
        de.syreren.utils.UnitSize dataVisiblePaddingRightValue = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.MosView> dataMosView = null;
        de.syreren.MosView dataMosViewValue = null;
        int dataNavigationModeValue = 0;
        de.syreren.utils.ObservableDeltaInt dataFilterVisibility = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Double> dataZoomedRadius = null;
        java.lang.Double dataZoomedRadiusValue = null;
        // Reads the model field once so that every property in this pass comes from the same model
        // object, even if setData runs meanwhile.
        de.syreren.views.layer.views.LayerMapViewModel mData = this.mData;
        int dataZoomModeValue = 0;
        de.syreren.utils.ObservableDeltaInt dataClickReaction = null;
        int dataClickReactionValue = 0;
        de.syreren.utils.ObservableDeltaField<java.lang.Boolean> dataZoomOnUpdate = null;
        java.lang.Boolean dataZoomOnUpdateValue = null;
        de.syreren.views.layer.views.SmartFilterModel dataFilterFilter = null;
        de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.model.PolylineOptions> dataRoute = null;
        com.google.android.gms.maps.model.PolylineOptions dataRouteValue = null;
        de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.model.LatLng> dataScrollTo = null;
        com.google.android.gms.maps.model.LatLng dataScrollToValue = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Double> dataInitialLongitude = null;
        java.lang.Double dataInitialLongitudeValue = null;
        // Despite its name, dataShowTrafficValue holds the observable and dataShowTrafficValue_1
        // holds the boolean. dataLayerRouteColorValue_1, dataNavigationModeValue_1 and
        // dataZoomModeValue_1 follow the same pattern and hold observables.
        de.syreren.utils.ObservableDeltaBoolean dataShowTrafficValue = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>> dataSelectionCallback = null;
        kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit> dataSelectionCallbackValue = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> dataVisiblePaddingLeft = null;
        de.syreren.utils.UnitSize dataVisiblePaddingLeftValue = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.util.List<de.syreren.Action>, kotlin.Unit>> dataActionCallback = null;
        kotlin.jvm.functions.Function1<java.util.List<de.syreren.Action>, kotlin.Unit> dataActionCallbackValue = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<de.syreren.views.layer.views.LayerMapViewModel.MapRect, kotlin.Unit>> dataRectChangeCallback = null;
        kotlin.jvm.functions.Function1<de.syreren.views.layer.views.LayerMapViewModel.MapRect, kotlin.Unit> dataRectChangeCallbackValue = null;
        de.syreren.utils.ObservableDeltaField<com.google.android.gms.maps.GoogleMap.InfoWindowAdapter> dataInfoWindowAdapter = null;
        com.google.android.gms.maps.GoogleMap.InfoWindowAdapter dataInfoWindowAdapterValue = null;
        de.syreren.utils.ObservableDeltaInt dataZoomModeValue_1 = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerMapViewModel.ZoomToMarkers> dataZoomToMarkers = null;
        de.syreren.views.layer.views.LayerMapViewModel.ZoomToMarkers dataZoomToMarkersValue = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerMapViewModel.MapRect> dataCurrentRect = null;
        de.syreren.views.layer.views.LayerMapViewModel.MapRect dataCurrentRectValue = null;
        int dataFilterVisibilityValue = 0;
        de.syreren.utils.ObservableDeltaInt dataLayerRouteColorValue_1 = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataOnRectChange = null;
        java.lang.String dataOnRectChangeValue = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Double> dataInitialZoom = null;
        java.lang.Double dataInitialZoomValue = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataMapStyle = null;
        java.lang.String dataMapStyleValue = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Boolean> dataEnableClustering = null;
        java.lang.Boolean dataEnableClusteringValue = null;
        de.syreren.utils.ObservableDeltaInt dataNavigationModeValue_1 = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> dataVisiblePaddingBottom = null;
        de.syreren.utils.UnitSize dataVisiblePaddingBottomValue = null;
        boolean dataShowTrafficValue_1 = false;

        // 0xfbfffffffL has bits 0 through 35 set except bit 30. A pass triggered only by the
        // include therefore skips all model reads, because 0x40000000 & 0xfbfffffffL is 0.
        if ((dirtyFlags & 0xfbfffffffL) != 0) {


            // Each block tests its own bit together with 0xc00000000 (bits 34 and 35). Example:
            // 0xc00000001 runs for an isVisible change, a new model or invalidateAll, but not for
            // a change to initialLatitude alone, since 0x2 & 0xc00000001 is 0.
            if ((dirtyFlags & 0xc00000001L) != 0) {

                    // read data.isVisible
                    dataIsVisible = (mData != null) ? mData.isVisible() : null;
                    // Re-subscribes slot 0 to whatever observable the current model returns, or to
                    // nothing when it is null. Future changes to that observable then arrive at
                    // onFieldChange case 0.
                    updateRegistration(0, dataIsVisible);
                    if ((dirtyFlags & 0xc00000001L) != 0) {
                        // With a null model or observable the value stays 0. Passed to
                        // setVisibility, 0 is View.VISIBLE, so the map shows.
                        if(dataIsVisible!=null) {
                            // read data.isVisible.get()
                            dataIsVisibleValue = dataIsVisible.get();
                        }
                    }
            }
            // Null leaves the Double as null, and that null is passed unchanged to
            // setInitialLatitude.
            if ((dirtyFlags & 0xc00000002L) != 0) {

                    // read data.initialLatitude
                    dataInitialLatitude = (mData != null) ? mData.getInitialLatitude() : null;
                    updateRegistration(1, dataInitialLatitude);
                    if ((dirtyFlags & 0xc00000002L) != 0) {
                        if(dataInitialLatitude!=null) {
                            // read data.initialLatitude.get()
                            dataInitialLatitudeValue = dataInitialLatitude.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00000004L) != 0) {

                    // read data.initialLongitude
                    dataInitialLongitude = (mData != null) ? mData.getInitialLongitude() : null;
                    updateRegistration(2, dataInitialLongitude);
                    if ((dirtyFlags & 0xc00000004L) != 0) {
                        if(dataInitialLongitude!=null) {
                            // read data.initialLongitude.get()
                            dataInitialLongitudeValue = dataInitialLongitude.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00000008L) != 0) {

                    // read data.currentRect
                    dataCurrentRect = (mData != null) ? mData.getCurrentRect() : null;
                    updateRegistration(3, dataCurrentRect);
                    if ((dirtyFlags & 0xc00000008L) != 0) {
                        if(dataCurrentRect!=null) {
                            // read data.currentRect.get()
                            dataCurrentRectValue = dataCurrentRect.get();
                        }
                    }
            }
            // Reads into the observable-named local. The primitive lands in dataShowTrafficValue_1
            // and stays false when nothing is bound.
            if ((dirtyFlags & 0xc00000010L) != 0) {

                    // read data.showTraffic
                    dataShowTrafficValue = (mData != null) ? mData.getShowTraffic() : null;
                    updateRegistration(4, dataShowTrafficValue);
                    if ((dirtyFlags & 0xc00000010L) != 0) {
                        if(dataShowTrafficValue!=null) {
                            // read data.showTraffic.get()
                            dataShowTrafficValue_1 = dataShowTrafficValue.get();
                        }
                    }
            }
            // The observable goes into dataLayerRouteColorValue_1 and its int into
            // dataLayerRouteColorValue, which stays 0 without a model.
            if ((dirtyFlags & 0xc00000020L) != 0) {

                    // read data.layerRouteColor
                    dataLayerRouteColorValue_1 = (mData != null) ? mData.getLayerRouteColor() : null;
                    updateRegistration(5, dataLayerRouteColorValue_1);
                    if ((dirtyFlags & 0xc00000020L) != 0) {
                        if(dataLayerRouteColorValue_1!=null) {
                            // read data.layerRouteColor.get()
                            dataLayerRouteColorValue = dataLayerRouteColorValue_1.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00000040L) != 0) {

                    // read data.zoomOnUpdate
                    dataZoomOnUpdate = (mData != null) ? mData.getZoomOnUpdate() : null;
                    updateRegistration(6, dataZoomOnUpdate);
                    if ((dirtyFlags & 0xc00000040L) != 0) {
                        if(dataZoomOnUpdate!=null) {
                            // read data.zoomOnUpdate.get()
                            dataZoomOnUpdateValue = dataZoomOnUpdate.get();
                        }
                    }
            }
            // If there is no model, alpha stays 0.0f, and setAlpha(0f) later makes the view fully
            // transparent.
            if ((dirtyFlags & 0xc00000080L) != 0) {

                    // read data.alpha
                    dataAlpha = (mData != null) ? mData.getAlpha() : null;
                    updateRegistration(7, dataAlpha);
                    if(dataAlpha!=null) {
                        // read data.alpha.get()
                        dataAlphaValue = dataAlpha.get();
                    }
            }
            if ((dirtyFlags & 0xc00000100L) != 0) {

                    // read data.mapReadyCallback
                    dataMapReadyCallback = (mData != null) ? mData.getMapReadyCallback() : null;
                    updateRegistration(8, dataMapReadyCallback);
                    if ((dirtyFlags & 0xc00000100L) != 0) {
                        if(dataMapReadyCallback!=null) {
                            // read data.mapReadyCallback.get()
                            dataMapReadyCallbackValue = dataMapReadyCallback.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00000200L) != 0) {

                    // read data.visiblePaddingRight
                    dataVisiblePaddingRight = (mData != null) ? mData.getVisiblePaddingRight() : null;
                    updateRegistration(9, dataVisiblePaddingRight);
                    if ((dirtyFlags & 0xc00000200L) != 0) {
                        if(dataVisiblePaddingRight!=null) {
                            // read data.visiblePaddingRight.get()
                            dataVisiblePaddingRightValue = dataVisiblePaddingRight.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00000400L) != 0) {

                    // read data.mosView
                    dataMosView = (mData != null) ? mData.getMosView() : null;
                    updateRegistration(10, dataMosView);
                    if ((dirtyFlags & 0xc00000400L) != 0) {
                        if(dataMosView!=null) {
                            // read data.mosView.get()
                            dataMosViewValue = dataMosView.get();
                        }
                    }
            }
            // dataNavigationModeValue_1 is the observable and dataNavigationModeValue is its int,
            // 0 when unbound.
            if ((dirtyFlags & 0xc00000800L) != 0) {

                    // read data.navigationMode
                    dataNavigationModeValue_1 = (mData != null) ? mData.getNavigationMode() : null;
                    updateRegistration(11, dataNavigationModeValue_1);
                    if ((dirtyFlags & 0xc00000800L) != 0) {
                        if(dataNavigationModeValue_1!=null) {
                            // read data.navigationMode.get()
                            dataNavigationModeValue = dataNavigationModeValue_1.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00001000L) != 0) {

                    // read data.zoomToMarkers
                    dataZoomToMarkers = (mData != null) ? mData.getZoomToMarkers() : null;
                    updateRegistration(12, dataZoomToMarkers);
                    if ((dirtyFlags & 0xc00001000L) != 0) {
                        if(dataZoomToMarkers!=null) {
                            // read data.zoomToMarkers.get()
                            dataZoomToMarkersValue = dataZoomToMarkers.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00002000L) != 0) {

                    // read data.visiblePaddingBottom
                    dataVisiblePaddingBottom = (mData != null) ? mData.getVisiblePaddingBottom() : null;
                    updateRegistration(13, dataVisiblePaddingBottom);
                    if ((dirtyFlags & 0xc00002000L) != 0) {
                        if(dataVisiblePaddingBottom!=null) {
                            // read data.visiblePaddingBottom.get()
                            dataVisiblePaddingBottomValue = dataVisiblePaddingBottom.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00004000L) != 0) {

                    // read data.makeRouteOfMarkers
                    dataMakeRouteOfMarkers = (mData != null) ? mData.getMakeRouteOfMarkers() : null;
                    updateRegistration(14, dataMakeRouteOfMarkers);
                    if(dataMakeRouteOfMarkers!=null) {
                        // read data.makeRouteOfMarkers.get()
                        dataMakeRouteOfMarkersValue = dataMakeRouteOfMarkers.get();
                    }
            }
            if ((dirtyFlags & 0xc00008000L) != 0) {

                    // read data.infoWindowAdapter
                    dataInfoWindowAdapter = (mData != null) ? mData.getInfoWindowAdapter() : null;
                    updateRegistration(15, dataInfoWindowAdapter);
                    if ((dirtyFlags & 0xc00008000L) != 0) {
                        if(dataInfoWindowAdapter!=null) {
                            // read data.infoWindowAdapter.get()
                            dataInfoWindowAdapterValue = dataInfoWindowAdapter.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00010000L) != 0) {

                    // read data.location
                    dataLocation = (mData != null) ? mData.getLocation() : null;
                    updateRegistration(16, dataLocation);
                    if ((dirtyFlags & 0xc00010000L) != 0) {
                        if(dataLocation!=null) {
                            // read data.location.get()
                            locationValue = dataLocation.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00020000L) != 0) {

                    // read data.layerMarkers
                    dataLayerMarkers = (mData != null) ? mData.getLayerMarkers() : null;
                    updateRegistration(17, dataLayerMarkers);
                    if ((dirtyFlags & 0xc00020000L) != 0) {
                        if(dataLayerMarkers!=null) {
                            // read data.layerMarkers.get()
                            dataLayerMarkersValue = dataLayerMarkers.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00040000L) != 0) {

                    // read data.filterVisibility
                    dataFilterVisibility = (mData != null) ? mData.getFilterVisibility() : null;
                    updateRegistration(18, dataFilterVisibility);
                    if ((dirtyFlags & 0xc00040000L) != 0) {
                        if(dataFilterVisibility!=null) {
                            // read data.filterVisibility.get()
                            dataFilterVisibilityValue = dataFilterVisibility.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00080000L) != 0) {

                    // read data.actionCallback
                    dataActionCallback = (mData != null) ? mData.getActionCallback() : null;
                    updateRegistration(19, dataActionCallback);
                    if ((dirtyFlags & 0xc00080000L) != 0) {
                        if(dataActionCallback!=null) {
                            // read data.actionCallback.get()
                            dataActionCallbackValue = dataActionCallback.get();
                        }
                    }
            }
            // The filter is read only when bit 34 or 35 is set and is never registered. A change
            // to it inside the same model reaches the include only after setData or invalidateAll.
            if ((dirtyFlags & 0xc00000000L) != 0) {

                    // read data.filter
                    dataFilterFilter = (mData != null) ? mData.getFilter() : null;
            }
            if ((dirtyFlags & 0xc00100000L) != 0) {

                    // read data.selectionCallback
                    dataSelectionCallback = (mData != null) ? mData.getSelectionCallback() : null;
                    updateRegistration(20, dataSelectionCallback);
                    if ((dirtyFlags & 0xc00100000L) != 0) {
                        if(dataSelectionCallback!=null) {
                            // read data.selectionCallback.get()
                            dataSelectionCallbackValue = dataSelectionCallback.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00200000L) != 0) {

                    // read data.rectChangeCallback
                    dataRectChangeCallback = (mData != null) ? mData.getRectChangeCallback() : null;
                    updateRegistration(21, dataRectChangeCallback);
                    if ((dirtyFlags & 0xc00200000L) != 0) {
                        if(dataRectChangeCallback!=null) {
                            // read data.rectChangeCallback.get()
                            dataRectChangeCallbackValue = dataRectChangeCallback.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc00400000L) != 0) {

                    // read data.onRectChange
                    dataOnRectChange = (mData != null) ? mData.getOnRectChange() : null;
                    updateRegistration(22, dataOnRectChange);
                    if(dataOnRectChange != null) {
                        // read data.onRectChange.get()
                        dataOnRectChangeValue = dataOnRectChange.get();
                    }
            }
            if ((dirtyFlags & 0xc00800000L) != 0) {

                    // read data.visiblePaddingTop
                    dataVisiblePaddingTop = (mData != null) ? mData.getVisiblePaddingTop() : null;
                    updateRegistration(23, dataVisiblePaddingTop);
                    if ((dirtyFlags & 0xc00800000L) != 0) {
                        if(dataVisiblePaddingTop!=null) {
                            // read data.visiblePaddingTop.get()
                            dataVisiblePaddingTopValue = dataVisiblePaddingTop.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc01000000L) != 0) {

                    // read data.clickReaction
                    dataClickReaction = (mData != null) ? mData.getClickReaction() : null;
                    updateRegistration(24, dataClickReaction);
                    if(dataClickReaction!=null) {
                        // read data.clickReaction.get()
                        dataClickReactionValue = dataClickReaction.get();
                    }
            }
            if ((dirtyFlags & 0xc02000000L) != 0) {

                    // read data.zoomedRadius
                    dataZoomedRadius = (mData != null) ? mData.getZoomedRadius() : null;
                    updateRegistration(25, dataZoomedRadius);
                    if(dataZoomedRadius != null) {
                        // read data.zoomedRadius.get()
                        dataZoomedRadiusValue = dataZoomedRadius.get();
                    }
            }
            if ((dirtyFlags & 0xc04000000L) != 0) {

                    // read data.enableClustering
                    dataEnableClustering = (mData != null) ? mData.getEnableClustering() : null;
                    updateRegistration(26, dataEnableClustering);
                    if(dataEnableClustering != null) {
                        // read data.enableClustering.get()
                        dataEnableClusteringValue = dataEnableClustering.get();
                    }
            }
            if ((dirtyFlags & 0xc08000000L) != 0) {

                    // read data.initialZoom
                    dataInitialZoom = (mData != null) ? mData.getInitialZoom() : null;
                    updateRegistration(27, dataInitialZoom);
                    if ((dirtyFlags & 0xc08000000L) != 0) {
                        if(dataInitialZoom!=null) {
                            // read data.initialZoom.get()
                            dataInitialZoomValue = dataInitialZoom.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc10000000L) != 0) {

                    // read data.visiblePaddingLeft
                    dataVisiblePaddingLeft = (mData != null) ? mData.getVisiblePaddingLeft() : null;
                    updateRegistration(28, dataVisiblePaddingLeft);
                    if ((dirtyFlags & 0xc10000000L) != 0) {
                        if(dataVisiblePaddingLeft!=null) {
                            // read data.visiblePaddingLeft.get()
                            dataVisiblePaddingLeftValue = dataVisiblePaddingLeft.get();
                        }
                    }
            }
            if ((dirtyFlags & 0xc20000000L) != 0) {

                    // read data.mapStyle
                    dataMapStyle = (mData != null) ? mData.getMapStyle() : null;
                    updateRegistration(29, dataMapStyle);
                    if(dataMapStyle != null) {
                        // read data.mapStyle.get()
                        dataMapStyleValue = dataMapStyle.get();
                    }
            }
            // Registered in slot 31, so zoomMode change events come back through onFieldChange
            // case 31.
            if ((dirtyFlags & 0xc80000000L) != 0) {

                    // read data.zoomMode
                    dataZoomModeValue_1 = (mData != null) ? mData.getZoomMode() : null;
                    updateRegistration(31, dataZoomModeValue_1);
                    if ((dirtyFlags & 0xc80000000L) != 0) {
                        if(dataZoomModeValue_1!=null) {
                            // read data.zoomMode.get()
                            dataZoomModeValue = dataZoomModeValue_1.get();
                        }
                    }
            }
            // Runs for bit 32, a new model or invalidateAll. The value is read from dataScrollTo,
            // but the last set call sends it on to setScrollTo.
            if ((dirtyFlags & 0xd00000000L) != 0) {

                    // read data.scrollTo
                    dataScrollTo = (mData != null) ? mData.getScrollTo() : null;
                    updateRegistration(32, dataScrollTo);
                    if(dataScrollTo != null) {
                        // read data.scrollTo.get()
                        dataScrollToValue = dataScrollTo.get();
                    }
            }
            // Registered in slot 33, the highest slot, which is why the constructor reserves 34
            // slots.
            if ((dirtyFlags & 0xe00000000L) != 0) {

                    // read data.route
                    dataRoute = (mData != null) ? mData.getRoute() : null;
                    updateRegistration(33, dataRoute);
                    if(dataRoute != null) {
                        // read data.route.get()
                        dataRouteValue = dataRoute.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xc00000000L) != 0) {
            // api target 1

            this.filterContainer.setFilter(dataFilterFilter);
        }
        // A View visibility code taken from the model is applied to the include's root view. An
        // unbound model gives 0, which shows the filter.
        if ((dirtyFlags & 0xc00040000L) != 0) {
            // api target 1

            this.filterContainer.getRoot().setVisibility(dataFilterVisibilityValue);
        }
        // From here on each setter runs only when its property's bit, or bit 34 or 35, was dirty.
        // The map view receives the calls in the order written here within a single pass.
        if ((dirtyFlags & 0xc00000400L) != 0) {
            // api target 1

            this.layerMapView.setMosView(dataMosViewValue);
        }
        // The function value may be null, for example without a model, and it is handed on as is.
        if ((dirtyFlags & 0xc00000100L) != 0) {
            // api target 1

            this.layerMapView.setMapReadyCallback(dataMapReadyCallbackValue);
        }
        if ((dirtyFlags & 0xc00080000L) != 0) {
            // api target 1

            this.layerMapView.setActionCallback(dataActionCallbackValue);
        }
        if ((dirtyFlags & 0xc00100000L) != 0) {
            // api target 1

            this.layerMapView.setSelectionCallback(dataSelectionCallbackValue);
        }
        if ((dirtyFlags & 0xc00008000L) != 0) {
            // api target 1

            this.layerMapView.setInfoWindowAdapter(dataInfoWindowAdapterValue);
        }
        if ((dirtyFlags & 0xc00000010L) != 0) {
            // api target 1

            this.layerMapView.setShowTraffic(dataShowTrafficValue_1);
        }
        if ((dirtyFlags & 0xc00010000L) != 0) {
            // api target 1

            this.layerMapView.setLocation(locationValue);
        }
        // Uses the same 0xe00000000 mask as the read above, so dataRouteValue was computed
        // whenever this setter runs.
        if ((dirtyFlags & 0xe00000000L) != 0) {
            // api target 1

            this.layerMapView.setRoute(dataRouteValue);
        }
        if ((dirtyFlags & 0xc00020000L) != 0) {
            // api target 1

            this.layerMapView.setLayerMarkers(dataLayerMarkersValue);
        }
        // The initial latitude, longitude and zoom are pushed through separate setters with
        // separate bits. A change to one of them does not resend the others.
        if ((dirtyFlags & 0xc00000002L) != 0) {
            // api target 1

            this.layerMapView.setInitialLatitude(dataInitialLatitudeValue);
        }
        if ((dirtyFlags & 0xc00000004L) != 0) {
            // api target 1

            this.layerMapView.setInitialLongitude(dataInitialLongitudeValue);
        }
        if ((dirtyFlags & 0xc08000000L) != 0) {
            // api target 1

            this.layerMapView.setInitialZoom(dataInitialZoomValue);
        }
        if ((dirtyFlags & 0xc20000000L) != 0) {
            // api target 1

            this.layerMapView.setMapStyle(dataMapStyleValue);
        }
        // An unbound model sends 0 here, and the same holds for zoomMode, layerRouteColor and
        // clickReaction below.
        if ((dirtyFlags & 0xc00000800L) != 0) {
            // api target 1

            this.layerMapView.setNavigationMode(dataNavigationModeValue);
        }
        if ((dirtyFlags & 0xc80000000L) != 0) {
            // api target 1

            this.layerMapView.setZoomMode(dataZoomModeValue);
        }
        // The four padding values arrive as separate UnitSize objects in the order left, bottom,
        // right, top, each guarded by its own bit (28, 13, 9, 23).
        if ((dirtyFlags & 0xc10000000L) != 0) {
            // api target 1

            this.layerMapView.setVisiblePaddingLeft(dataVisiblePaddingLeftValue);
        }
        if ((dirtyFlags & 0xc00002000L) != 0) {
            // api target 1

            this.layerMapView.setVisiblePaddingBottom(dataVisiblePaddingBottomValue);
        }
        if ((dirtyFlags & 0xc00000200L) != 0) {
            // api target 1

            this.layerMapView.setVisiblePaddingRight(dataVisiblePaddingRightValue);
        }
        if ((dirtyFlags & 0xc00800000L) != 0) {
            // api target 1

            this.layerMapView.setVisiblePaddingTop(dataVisiblePaddingTopValue);
        }
        if ((dirtyFlags & 0xc00000020L) != 0) {
            // api target 1

            this.layerMapView.setLayerRouteColor(dataLayerRouteColorValue);
        }
        if ((dirtyFlags & 0xc00004000L) != 0) {
            // api target 1

            this.layerMapView.setMakeRouteOfMarkers(dataMakeRouteOfMarkersValue);
        }
        if ((dirtyFlags & 0xc01000000L) != 0) {
            // api target 1

            this.layerMapView.setClickReaction(dataClickReactionValue);
        }
        if ((dirtyFlags & 0xc00400000L) != 0) {
            // api target 1

            this.layerMapView.setOnRectChange(dataOnRectChangeValue);
        }
        if ((dirtyFlags & 0xc00000040L) != 0) {
            // api target 1

            this.layerMapView.setZoomOnUpdate(dataZoomOnUpdateValue);
        }
        if ((dirtyFlags & 0xc00000008L) != 0) {
            // api target 1

            this.layerMapView.setCurrentRect(dataCurrentRectValue);
        }
        if ((dirtyFlags & 0xc00200000L) != 0) {
            // api target 1

            this.layerMapView.setRectChangeCallback(dataRectChangeCallbackValue);
        }
        if ((dirtyFlags & 0xc02000000L) != 0) {
            // api target 1

            this.layerMapView.setZoomedRadius(dataZoomedRadiusValue);
        }
        if ((dirtyFlags & 0xc04000000L) != 0) {
            // api target 1

            this.layerMapView.setEnableClustering(dataEnableClusteringValue);
        }
        // Guarded by 0xd00000000, the same mask as the scrollTo read, so the value passed was
        // fetched in this pass.
        if ((dirtyFlags & 0xd00000000L) != 0) {
            // api target 1

            this.layerMapView.setScrollTo(dataScrollToValue);
        }
        if ((dirtyFlags & 0xc00001000L) != 0) {
            // api target 1

            this.layerMapView.setZoomToMarkers(dataZoomToMarkersValue);
        }
        // Visibility is applied after every other property of the map view in this pass.
        if ((dirtyFlags & 0xc00000001L) != 0) {
            // api target 1

            this.layerMapView.setVisibility(dataIsVisibleValue);
        }
        // setAlpha needs API 11, so on older platforms the alpha bit is consumed without any
        // effect.
        if ((dirtyFlags & 0xc00000080L) != 0) {
            // api target 11

            if (getBuildSdkInt() >= 11) {
                this.layerMapView.setAlpha(dataAlphaValue);
            }
        }
        // Runs the included filter binding's own pending bindings last, after its filter and root
        // visibility have been set above. This call happens on every pass, including one caused
        // only by bit 30.
        executeBindingsOn(filterContainer);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.initialLatitude
        flag 2 (0x4L): data.initialLongitude
        flag 3 (0x8L): data.currentRect
        flag 4 (0x10L): data.showTraffic
        flag 5 (0x20L): data.layerRouteColor
        flag 6 (0x40L): data.zoomOnUpdate
        flag 7 (0x80L): data.alpha
        flag 8 (0x100L): data.mapReadyCallback
        flag 9 (0x200L): data.visiblePaddingRight
        flag 10 (0x400L): data.mosView
        flag 11 (0x800L): data.navigationMode
        flag 12 (0x1000L): data.zoomToMarkers
        flag 13 (0x2000L): data.visiblePaddingBottom
        flag 14 (0x4000L): data.makeRouteOfMarkers
        flag 15 (0x8000L): data.infoWindowAdapter
        flag 16 (0x10000L): data.location
        flag 17 (0x20000L): data.layerMarkers
        flag 18 (0x40000L): data.filterVisibility
        flag 19 (0x80000L): data.actionCallback
        flag 20 (0x100000L): data.selectionCallback
        flag 21 (0x200000L): data.rectChangeCallback
        flag 22 (0x400000L): data.onRectChange
        flag 23 (0x800000L): data.visiblePaddingTop
        flag 24 (0x1000000L): data.clickReaction
        flag 25 (0x2000000L): data.zoomedRadius
        flag 26 (0x4000000L): data.enableClustering
        flag 27 (0x8000000L): data.initialZoom
        flag 28 (0x10000000L): data.visiblePaddingLeft
        flag 29 (0x20000000L): data.mapStyle
        flag 30 (0x40000000L): filterContainer
        flag 31 (0x80000000L): data.zoomMode
        flag 32 (0x100000000L): data.scrollTo
        flag 33 (0x200000000L): data.route
        flag 34 (0x400000000L): data
        flag 35 (0x800000000L): null
    flag mapping end*/
}
