/*
 * Keeps a LayerCalendarView in step with a LayerCalendarViewModel. setData and observable
 * callbacks set bits in mDirtyFlags, the base class schedules a rebind, and executeBindings later
 * reads the model and pushes visibility, alpha, adapter and scroll direction onto the view. Each
 * of the model's four observables is registered under a local field id from 0 to 3, and
 * onFieldChange maps a notification on that id back to its own dirty bit. Bit 0x10 marks a
 * replaced model and bit 0x20 a full invalidation, and either one makes every value be read again.
 * Every access to mDirtyFlags goes through synchronized(this), so notifications may arrive on
 * other threads.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.syreren.BR;

public class LayerCalendarViewBindingImpl extends LayerCalendarViewBinding  {

    /**
     * With no included layouts and no extra views with ids, mapBindings finds only the root view.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * The layout's root view, taken from bindings[0]; it is the only view this class writes to.
     */
    @NonNull
    private final de.syreren.views.layer.views.LayerCalendarView mboundView0;

    public LayerCalendarViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings is asked for one bound view, which the private constructor reads as
        // bindings[0].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private LayerCalendarViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of local observable slots, matching the ids 0 to 3 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 4
        );
        this.mboundView0 = (de.syreren.views.layer.views.LayerCalendarView) bindings[0];
        // Clears the marker tag that mapBindings used to find this view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Invalidating here makes the first executeBindings apply every value, even before any
        // model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing replaces the initial -1 with only the
                // full-invalidation bit 0x20, which every mask in executeBindings includes.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a value has changed since the last executeBindings, which resets
            // the field to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the data variable exists in this layout; any other id returns false, so the caller
        // knows it was not accepted.
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerCalendarViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable de.syreren.views.layer.views.LayerCalendarViewModel Data) {
        // The model is stored before the flag is set, so the rebind the flag triggers sees the new
        // model. A null model binds defaults: visibility 0, alpha 0f, and a null adapter and
        // scroll direction.
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        // notifyPropertyChanged informs observers of this binding's own data property;
        // requestRebind then schedules executeBindings.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids here match the first argument of each updateRegistration call in executeBindings; an
        // unknown id returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1 :
                return onChangeDataScrollDirection((de.syreren.utils.ObservableDeltaField<de.syreren.enums.LayerScroll>) object, fieldId);
            case 2 :
                return onChangeDataViewAdapter((de.syreren.utils.ObservableDeltaField<de.syreren.adapter.CalendarPageAdapter>) object, fieldId);
            case 3 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
        // Only a whole-object change (BR._all) marks the value dirty; any other field id returns
        // false and leaves the view as it is. A true return makes the base class schedule a
        // rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataScrollDirection(de.syreren.utils.ObservableDeltaField<de.syreren.enums.LayerScroll> DataScrollDirection, int fieldId) {
        // Sets bit 0x2, which mask 0x32 in executeBindings picks up.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataViewAdapter(de.syreren.utils.ObservableDeltaField<de.syreren.adapter.CalendarPageAdapter> DataViewAdapter, int fieldId) {
        // Sets bit 0x4, which mask 0x34 in executeBindings picks up.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        // Sets bit 0x8, which mask 0x38 in executeBindings picks up.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking the flags and clearing them in one locked step means a change arriving during
        // binding sets a fresh bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.syreren.views.layer.views.LayerCalendarViewModel data = mData;
        // localize variables for thread safety
        // data.viewAdapter
        de.syreren.utils.ObservableDeltaField<de.syreren.adapter.CalendarPageAdapter> dataViewAdapter = null;
        // data.viewAdapter.get()
        de.syreren.adapter.CalendarPageAdapter dataViewAdapterField = null;
        // data.alpha.get()
        float dataAlphaField = 0f;
        // data.alpha
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        // data.scrollDirection.get()
        de.syreren.enums.LayerScroll dataScrollDirectionField = null;
        // data.scrollDirection
        de.syreren.utils.ObservableDeltaField<de.syreren.enums.LayerScroll> dataScrollDirection = null;
        // data.isVisible.get()
        int dataIsVisibleField = 0;
        // data.isVisible
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;

        // 0x3f covers all six bits; with no bit set, nothing is read or written.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x34 is viewAdapter 0x4 plus data 0x10 plus full invalidation 0x20. For example,
            // after only an alpha change the flags are 0x8, which matches 0x38 but none of 0x34,
            // 0x32 or 0x31, so only alpha is read and set.
            if ((dirtyFlags & 0x34L) != 0) {

                    if (data != null) {
                        // read data.viewAdapter
                        dataViewAdapter = data.getViewAdapter();
                    }
                    // Registering, even with null, replaces the previous listener in slot 2, so an
                    // old model's adapter field stops triggering rebinds.
                    updateRegistration(2, dataViewAdapter);


                    if (dataViewAdapter != null) {
                        // read data.viewAdapter.get()
                        dataViewAdapterField = dataViewAdapter.get();
                    }
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    if (data != null) {
                        // read data.alpha
                        dataAlpha = data.getAlpha();
                    }
                    updateRegistration(3, dataAlpha);


                    if (dataAlpha != null) {
                        // read data.alpha.get()
                        dataAlphaField = dataAlpha.get();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (data != null) {
                        // read data.scrollDirection
                        dataScrollDirection = data.getScrollDirection();
                    }
                    updateRegistration(1, dataScrollDirection);


                    if (dataScrollDirection != null) {
                        // read data.scrollDirection.get()
                        dataScrollDirectionField = dataScrollDirection.get();
                    }
            }
            if ((dirtyFlags & 0x31L) != 0) {

                    if (data != null) {
                        // read data.isVisible
                        dataIsVisible = data.isVisible();
                    }
                    updateRegistration(0, dataIsVisible);


                    if (dataIsVisible != null) {
                        // read data.isVisible.get()
                        dataIsVisibleField = dataIsVisible.get();
                    }
            }
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // The int from isVisible is used directly as a View visibility constant; with no model
            // it is 0, which is View.VISIBLE.
            this.mboundView0.setVisibility(dataIsVisibleField);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            // Alpha is applied only when the build SDK level is at least 11.
            if (getBuildSdkInt() >= 11) {
                this.mboundView0.setAlpha(dataAlphaField);
            }
        }
        if ((dirtyFlags & 0x34L) != 0) {

            this.mboundView0.setViewAdapter(dataViewAdapterField);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            this.mboundView0.setScrollDirection(dataScrollDirectionField);
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.scrollDirection
        flag 2 (0x4L): data.viewAdapter
        flag 3 (0x8L): data.alpha
        flag 4 (0x10L): data
        flag 5 (0x20L): null
    flag mapping end*/
}
