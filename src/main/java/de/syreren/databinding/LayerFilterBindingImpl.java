/*
 * Keeps a SmartFilterView in step with the SmartFilterModel held in mFilter. setFilter and sixteen
 * listeners, one per observable field of the model, each set a bit in mDirtyFlags and request a
 * rebind. executeBindings later takes those bits, re-reads only the fields they cover, moves
 * listeners onto the model's current observables, and pushes the values into the view's setters.
 * Bits 0 to 15 stand for the sixteen fields, bit 16 for setting the model itself and bit 17 for a
 * full invalidation, so the last two refresh every field. Each change to mDirtyFlags in these
 * methods is made under the instance lock.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.R;

/**
 * Only the view in slot 0 receives values here. The search, scroll and list views are passed to
 * the base class but no setter in this class writes to them.
 */
public class LayerFilterBindingImpl extends LayerFilterBinding {

    /**
     * There are no included sub-layouts, so mapBindings resolves only plain views of this layout.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps view ids to slots in the bindings array: search goes to 1, filter_scroll to 2 and
        // filter_list to 3. Slot 0 has no id entry. It holds the SmartFilterView that the private
        // constructor casts from bindings[0].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.search, 1);
        sViewsWithIds.put(R.id.filter_scroll, 2);
        sViewsWithIds.put(R.id.filter_list, 3);
    }

    /**
     * Walks the inflated root once through mapBindings, which fills an array of four slots
     * (indices 0 to 3, matching the casts in the private constructor), and hands that array on.
     */
    public LayerFilterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private LayerFilterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 16 is the number of observable registration slots, one per model field, and must
        // match slot ids 0 to 15 used by updateRegistration and onFieldChange. The casts assume
        // each slot holds exactly that view type. A layout change that puts another view type in a
        // slot fails here with a ClassCastException.
        super(bindingComponent, root, 16
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.HorizontalScrollView) bindings[2]
                , (androidx.appcompat.widget.SearchView) bindings[1]
                , (de.syreren.views.layer.views.SmartFilterView) bindings[0]
        );
        // Clears the tag on the smart filter view once the mapping pass has located it.
        this.smartFilter.setTag(null);
        // Tags the root view with this binding so DataBindingUtil can find the binding again from
        // the view.
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings pushes every field. If no model has
        // been set yet, those values are nulls, false or 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs. Bit 17 is part of every mask in executeBindings, so any
            // field bits dropped here are refreshed anyway.
            mDirtyFlags = 0x20000L;
        }
        requestRebind();
    }

    /**
     * Any set bit, including the one left by invalidateAll or setFilter, counts as pending. The
     * answer turns false only after executeBindings has cleared the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.filter is accepted. Any other id leaves the binding untouched and returns false,
        // telling the caller the variable does not belong to this layout.
        boolean variableSet = true;
        if (BR.filter == variableId) {
            setFilter((de.syreren.views.layer.views.SmartFilterModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setFilter(@Nullable de.syreren.views.layer.views.SmartFilterModel Filter) {
        // The model reference is written outside the lock; only the dirty bit below is guarded.
        this.mFilter = Filter;
        synchronized(this) {
            // Bit 16 is in every mask of executeBindings. A new model, or null, therefore re-reads
            // all sixteen fields and the state, and moves every listener to the new model's
            // observables.
            mDirtyFlags |= 0x10000L;
        }
        // Notifies callbacks registered on this binding that the filter property changed, before
        // the rebind is scheduled.
        notifyPropertyChanged(BR.filter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration, and each slot's handler
        // sets that field's dirty bit. Returning true tells the caller a rebind is needed. Slots
        // outside 0 to 15 fall through and return false.
        switch (localFieldId) {
            case 0 :
                return onChangeFilterNoDataTextCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String,kotlin.Unit>>) object, fieldId);
            case 1 :
                return onChangeFilterFilterType((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeFilterMinSearchCharacters((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeFilterStyles((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.subLayer.Style>>) object, fieldId);
            case 4 :
                return onChangeFilterHideFilters((de.syreren.utils.ObservableDeltaField<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeFilterGetContent((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>>) object, fieldId);
            case 6 :
                return onChangeFilterInstantSearch((de.syreren.utils.ObservableDeltaField<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeFilterCheckUnread((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.SmartFilterModel.CheckUnread>) object, fieldId);
            case 8 :
                return onChangeFilterStyleConditions((de.syreren.utils.ObservableDeltaField<java.util.Map<de.syreren.layers.subLayer.Style,de.syreren.evaluable.Evaluable>>) object, fieldId);
            case 9 :
                return onChangeFilterFilterStyle((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 10 :
                return onChangeFilterMosView((de.syreren.utils.ObservableDeltaField<de.syreren.MosView>) object, fieldId);
            case 11 :
                return onChangeFilterSearch((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 12 :
                return onChangeFilterFilters((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.smartFilter.Filter>>) object, fieldId);
            case 13 :
                return onChangeFilterFilterIndices((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 14 :
                return onChangeFilterSearchEnabled((de.syreren.utils.ObservableDeltaField<java.lang.Boolean>) object, fieldId);
            case 15 :
                return onChangeFilterSearchHint((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFilterNoDataTextCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String,kotlin.Unit>> FilterNoDataTextCallback, int fieldId) {
        // Only a change reported with BR._all marks the field dirty. A notification carrying any
        // other property id is ignored and returns false, so no rebind follows from it.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterFilterType(de.syreren.utils.ObservableDeltaField<java.lang.Integer> FilterFilterType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterMinSearchCharacters(de.syreren.utils.ObservableDeltaField<java.lang.Integer> FilterMinSearchCharacters, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterStyles(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.subLayer.Style>> FilterStyles, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterHideFilters(de.syreren.utils.ObservableDeltaField<java.lang.Boolean> FilterHideFilters, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterGetContent(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> FilterGetContent, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterInstantSearch(de.syreren.utils.ObservableDeltaField<java.lang.Boolean> FilterInstantSearch, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterCheckUnread(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.SmartFilterModel.CheckUnread> FilterCheckUnread, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterStyleConditions(de.syreren.utils.ObservableDeltaField<java.util.Map<de.syreren.layers.subLayer.Style,de.syreren.evaluable.Evaluable>> FilterStyleConditions, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterFilterStyle(de.syreren.utils.ObservableDeltaField<java.lang.Integer> FilterFilterStyle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterMosView(de.syreren.utils.ObservableDeltaField<de.syreren.MosView> FilterMosView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterSearch(de.syreren.utils.ObservableDeltaField<java.lang.String> FilterSearch, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterFilters(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.smartFilter.Filter>> FilterFilters, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 14 maps to bit 0x4000 and slot 13 to bit 0x2000, although these two handlers appear in
     * reverse order. The slot-to-bit pairing decides which view setter runs, not the method order.
     */
    private boolean onChangeFilterSearchEnabled(de.syreren.utils.ObservableDeltaField<java.lang.Boolean> FilterSearchEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterFilterIndices(de.syreren.utils.ObservableDeltaField<java.lang.String> FilterFilterIndices, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFilterSearchHint(de.syreren.utils.ObservableDeltaField<java.lang.String> FilterSearchHint, int fieldId) {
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
        // Copies the bits and resets the field in one locked step. A change arriving while the
        // view is being updated then sets fresh bits and triggers another pass instead of being
        // lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every local starts as null, false or 0. A skipped read block leaves its local at that
        // default, but the matching setter below is skipped too, because it tests the same mask.
        de.syreren.views.layer.views.SmartFilterModel.FilterState filterState = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String,kotlin.Unit>> filterNoDataTextCallback = null;
        kotlin.jvm.functions.Function1<java.lang.String,kotlin.Unit> filterNoDataTextCallbackGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> filterFilterType = null;
        java.lang.Integer filterTypeValue = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> filterMinSearchCharacters = null;
        java.lang.Integer minSearchCharactersValue = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.layers.subLayer.Style>> filterStyles = null;
        java.util.List<de.syreren.layers.subLayer.Style> stylesValue = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Boolean> filterHideFilters = null;
        boolean filterHideFiltersValue = false;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> filterGetContent = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> filterGetContentGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Boolean> filterInstantSearch = null;
        java.lang.Boolean instantSearchValue = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.SmartFilterModel.CheckUnread> filterCheckUnread = null;
        de.syreren.views.layer.views.SmartFilterModel.CheckUnread checkUnreadValue = null;
        de.syreren.utils.ObservableDeltaField<java.util.Map<de.syreren.layers.subLayer.Style,de.syreren.evaluable.Evaluable>> filterStyleConditions = null;
        java.util.Map<de.syreren.layers.subLayer.Style,de.syreren.evaluable.Evaluable> styleConditionsValue = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> filterFilterStyle = null;
        int filterStyleValue = 0;
        de.syreren.utils.ObservableDeltaField<de.syreren.MosView> filterMosView = null;
        de.syreren.MosView mosViewValue = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> filterSearch = null;
        java.lang.String searchValue = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.smartFilter.Filter>> filterFilters = null;
        java.util.List<de.syreren.views.layer.smartFilter.Filter> filtersValue = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Boolean> filterSearchEnabled = null;
        boolean searchEnabledValue = false;
        de.syreren.utils.ObservableDeltaField<java.lang.String> filterFilterIndices = null;
        java.lang.String filterIndicesValue = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> filterSearchHint = null;
        java.lang.String searchHintValue = null;

        // 0x3ffff covers all eighteen bits. When none is set, no field is read and no setter is
        // called.
        if ((dirtyFlags & 0x3ffffL) != 0) {


            // Every read block tests 0x30000 (model set or full invalidation) plus its own field
            // bit. Example: if only the search hint fires, dirtyFlags is 0x8000; 0x8000 & 0x30001
            // is 0, so this block is skipped and only the 0x38000 block runs.
            if ((dirtyFlags & 0x30001L) != 0) {

                    // With no model the observable stays null, the value stays null, and null is
                    // what the view setter later receives.
                    if (mFilter != null) {
                        // read Filter.noDataTextCallback
                        filterNoDataTextCallback = mFilter.getNoDataTextCallback();
                    }
                    // Moves slot 0's listener onto whatever observable the model currently
                    // returns. Passing null drops the old listener, so fields of a replaced model
                    // stop marking this binding dirty.
                    updateRegistration(0, filterNoDataTextCallback);


                    if (filterNoDataTextCallback != null) {
                        // read Filter.noDataTextCallback.get()
                        filterNoDataTextCallbackGet = filterNoDataTextCallback.get();
                    }
            }
            if ((dirtyFlags & 0x30002L) != 0) {

                    if (mFilter != null) {
                        // read Filter.filterType
                        filterFilterType = mFilter.getFilterType();
                    }
                    updateRegistration(1, filterFilterType);


                    if (filterFilterType != null) {
                        // read Filter.filterType.get()
                        filterTypeValue = filterFilterType.get();
                    }
            }
            // The state is read but never registered for changes. A change inside it reaches the
            // view only when the model is set again or everything is invalidated.
            if ((dirtyFlags & 0x30000L) != 0) {

                    if (mFilter != null) {
                        // read Filter.state
                        filterState = mFilter.getState();
                    }
            }
            if ((dirtyFlags & 0x30004L) != 0) {

                    if (mFilter != null) {
                        // read Filter.minSearchCharacters
                        filterMinSearchCharacters = mFilter.getMinSearchCharacters();
                    }
                    updateRegistration(2, filterMinSearchCharacters);


                    if (filterMinSearchCharacters != null) {
                        // read Filter.minSearchCharacters.get()
                        minSearchCharactersValue = filterMinSearchCharacters.get();
                    }
            }
            if ((dirtyFlags & 0x30008L) != 0) {

                    if (mFilter != null) {
                        // read Filter.styles
                        filterStyles = mFilter.getStyles();
                    }
                    updateRegistration(3, filterStyles);


                    if (filterStyles != null) {
                        // read Filter.styles.get()
                        stylesValue = filterStyles.get();
                    }
            }
            if ((dirtyFlags & 0x30010L) != 0) {

                    if (mFilter != null) {
                        // read Filter.hideFilters
                        filterHideFilters = mFilter.getHideFilters();
                    }
                    updateRegistration(4, filterHideFilters);


                    // safeUnbox turns a null Boolean into false, so a missing field or null value
                    // reaches setHideFilters as false.
                    if (filterHideFilters != null) {
                        // read Filter.hideFilters.get()
                        filterHideFiltersValue = ViewDataBinding.safeUnbox(filterHideFilters.get());
                    }
            }
            if ((dirtyFlags & 0x30020L) != 0) {

                    if (mFilter != null) {
                        // read Filter.getContent
                        filterGetContent = mFilter.getGetContent();
                    }
                    updateRegistration(5, filterGetContent);


                    if (filterGetContent != null) {
                        // read Filter.getContent.get()
                        filterGetContentGet = filterGetContent.get();
                    }
            }
            if ((dirtyFlags & 0x30040L) != 0) {

                    if (mFilter != null) {
                        // read Filter.instantSearch
                        filterInstantSearch = mFilter.getInstantSearch();
                    }
                    updateRegistration(6, filterInstantSearch);


                    // instantSearch, filterType and minSearchCharacters stay boxed. A null value
                    // is passed to their view setters as null rather than a default.
                    if (filterInstantSearch != null) {
                        // read Filter.instantSearch.get()
                        instantSearchValue = filterInstantSearch.get();
                    }
            }
            if ((dirtyFlags & 0x30080L) != 0) {

                    if (mFilter != null) {
                        // read Filter.checkUnread
                        filterCheckUnread = mFilter.getCheckUnread();
                    }
                    updateRegistration(7, filterCheckUnread);


                    if (filterCheckUnread != null) {
                        // read Filter.checkUnread.get()
                        checkUnreadValue = filterCheckUnread.get();
                    }
            }
            if ((dirtyFlags & 0x30100L) != 0) {

                    if (mFilter != null) {
                        // read Filter.styleConditions
                        filterStyleConditions = mFilter.getStyleConditions();
                    }
                    updateRegistration(8, filterStyleConditions);


                    if (filterStyleConditions != null) {
                        // read Filter.styleConditions.get()
                        styleConditionsValue = filterStyleConditions.get();
                    }
            }
            if ((dirtyFlags & 0x30200L) != 0) {

                    if (mFilter != null) {
                        // read Filter.filterStyle
                        filterFilterStyle = mFilter.getFilterStyle();
                    }
                    updateRegistration(9, filterFilterStyle);


                    // A null Integer becomes 0 here, so setFilterStyle always receives a
                    // primitive.
                    if (filterFilterStyle != null) {
                        // read Filter.filterStyle.get()
                        filterStyleValue = ViewDataBinding.safeUnbox(filterFilterStyle.get());
                    }
            }
            if ((dirtyFlags & 0x30400L) != 0) {

                    if (mFilter != null) {
                        // read Filter.mosView
                        filterMosView = mFilter.getMosView();
                    }
                    updateRegistration(10, filterMosView);


                    if (filterMosView != null) {
                        // read Filter.mosView.get()
                        mosViewValue = filterMosView.get();
                    }
            }
            if ((dirtyFlags & 0x30800L) != 0) {

                    if (mFilter != null) {
                        // read Filter.search
                        filterSearch = mFilter.getSearch();
                    }
                    updateRegistration(11, filterSearch);


                    if (filterSearch != null) {
                        // read Filter.search.get()
                        searchValue = filterSearch.get();
                    }
            }
            if ((dirtyFlags & 0x31000L) != 0) {

                    if (mFilter != null) {
                        // read Filter.filters
                        filterFilters = mFilter.getFilters();
                    }
                    updateRegistration(12, filterFilters);


                    if (filterFilters != null) {
                        // read Filter.filters.get()
                        filtersValue = filterFilters.get();
                    }
            }
            // searchEnabled uses slot 14 and bit 0x4000, and its mask is 0x34000.
            if ((dirtyFlags & 0x34000L) != 0) {

                    if (mFilter != null) {
                        // read Filter.searchEnabled
                        filterSearchEnabled = mFilter.getSearchEnabled();
                    }
                    updateRegistration(14, filterSearchEnabled);


                    // As with hideFilters, a null Boolean arrives at setSearchEnabled as false.
                    if (filterSearchEnabled != null) {
                        // read Filter.searchEnabled.get()
                        searchEnabledValue = ViewDataBinding.safeUnbox(filterSearchEnabled.get());
                    }
            }
            if ((dirtyFlags & 0x32000L) != 0) {

                    if (mFilter != null) {
                        // read Filter.filterIndices
                        filterFilterIndices = mFilter.getFilterIndices();
                    }
                    updateRegistration(13, filterFilterIndices);


                    if (filterFilterIndices != null) {
                        // read Filter.filterIndices.get()
                        filterIndicesValue = filterFilterIndices.get();
                    }
            }
            if ((dirtyFlags & 0x38000L) != 0) {

                    if (mFilter != null) {
                        // read Filter.searchHint
                        filterSearchHint = mFilter.getSearchHint();
                    }
                    updateRegistration(15, filterSearchHint);


                    if (filterSearchHint != null) {
                        // read Filter.searchHint.get()
                        searchHintValue = filterSearchHint.get();
                    }
            }
        }
        // Setters run only after all reads. Each is guarded by the same mask as its read block, so
        // a value is never pushed from a block that did not run.
        if ((dirtyFlags & 0x30000L) != 0) {

            // Example: after setFilter(model), dirtyFlags holds 0x10000. This test and every one
            // below match, so all sixteen setters plus setState are called.
            this.smartFilter.setState(filterState);
        }
        if ((dirtyFlags & 0x30800L) != 0) {

            this.smartFilter.setSearch(searchValue);
        }
        if ((dirtyFlags & 0x30020L) != 0) {

            this.smartFilter.setGetContent(filterGetContentGet);
        }
        if ((dirtyFlags & 0x30001L) != 0) {

            this.smartFilter.setNoDataTextCallback(filterNoDataTextCallbackGet);
        }
        if ((dirtyFlags & 0x32000L) != 0) {

            this.smartFilter.setFilterIndices(filterIndicesValue);
        }
        if ((dirtyFlags & 0x30002L) != 0) {

            this.smartFilter.setFilterType(filterTypeValue);
        }
        if ((dirtyFlags & 0x30200L) != 0) {

            this.smartFilter.setFilterStyle(filterStyleValue);
        }
        if ((dirtyFlags & 0x31000L) != 0) {

            this.smartFilter.setFilters(filtersValue);
        }
        if ((dirtyFlags & 0x30100L) != 0) {

            this.smartFilter.setStyleConditions(styleConditionsValue);
        }
        if ((dirtyFlags & 0x30010L) != 0) {

            this.smartFilter.setHideFilters(filterHideFiltersValue);
        }
        if ((dirtyFlags & 0x34000L) != 0) {

            this.smartFilter.setSearchEnabled(searchEnabledValue);
        }
        if ((dirtyFlags & 0x38000L) != 0) {

            this.smartFilter.setSearchHint(searchHintValue);
        }
        if ((dirtyFlags & 0x30040L) != 0) {

            this.smartFilter.setInstantSearch(instantSearchValue);
        }
        if ((dirtyFlags & 0x30004L) != 0) {

            // Receives null when the model or its observable is missing, since this value is not
            // unboxed.
            this.smartFilter.setMinSearchCharacters(minSearchCharactersValue);
        }
        if ((dirtyFlags & 0x30080L) != 0) {

            this.smartFilter.setCheckUnread(checkUnreadValue);
        }
        if ((dirtyFlags & 0x30008L) != 0) {

            this.smartFilter.setStyles(stylesValue);
        }
        if ((dirtyFlags & 0x30400L) != 0) {

            // Last setter of the pass; its mask 0x30400 matches the registration on slot 10 above.
            this.smartFilter.setMosView(mosViewValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Filter.noDataTextCallback
        flag 1 (0x2L): Filter.filterType
        flag 2 (0x4L): Filter.minSearchCharacters
        flag 3 (0x8L): Filter.styles
        flag 4 (0x10L): Filter.hideFilters
        flag 5 (0x20L): Filter.getContent
        flag 6 (0x40L): Filter.instantSearch
        flag 7 (0x80L): Filter.checkUnread
        flag 8 (0x100L): Filter.styleConditions
        flag 9 (0x200L): Filter.filterStyle
        flag 10 (0x400L): Filter.mosView
        flag 11 (0x800L): Filter.search
        flag 12 (0x1000L): Filter.filters
        flag 13 (0x2000L): Filter.filterIndices
        flag 14 (0x4000L): Filter.searchEnabled
        flag 15 (0x8000L): Filter.searchHint
        flag 16 (0x10000L): Filter
        flag 17 (0x20000L): null
    flag mapping end*/
}
