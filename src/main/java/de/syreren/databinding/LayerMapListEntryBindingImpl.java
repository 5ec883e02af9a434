/*
 * Keeps the layer_map_list_entry views in step with a LayerMapListEntryViewModel through a
 * dirty-flag bitmask. setData and the eleven observable handlers only set bits in mDirtyFlags and
 * ask for a rebind. executeBindings later takes and clears those bits, reads the matching
 * observables from the model, registers listeners on them again, and writes each value to the
 * title, subtitle, distance and vr text views or to the root LayerMapListEntryView. Bits 0–10
 * stand for single properties, bit 11 for a new model and bit 12 for invalidateAll, and every read
 * and write mask includes bits 11 and 12.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.syreren.BR;
import de.syreren.R;

public class LayerMapListEntryBindingImpl extends LayerMapListEntryBinding {

    /**
     * This layout has no included layouts, so mapBindings is given null.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views listed here are found by id and put into the given slots of the bindings array.
        // Slots 0 to 4 are not in this table and are filled by mapBindings without it.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.icon, 5);
        sViewsWithIds.put(R.id.right_container, 6);
        sViewsWithIds.put(R.id.content, 7);
    }
    // views
    @NonNull
    private final de.syreren.views.layer.views.LayerMapListEntryView layerMapListEntryView;

    public LayerMapListEntryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 8 is the length of the bindings array, one slot for each view index 0 to 7 that the
        // private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private LayerMapListEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 11 is the number of observable slots, matching local field ids 0 to 10 in
        // onFieldChange and in the updateRegistration calls. Array slots map as follows: 7
        // content, 2 distance, 5 icon, 6 right container, 4 subtitle, 3 title, 1 vr, 0 root.
        super(bindingComponent, root, 11
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        // These views have been resolved into the array by now, so their tags are cleared and the
        // views carry no tag afterwards.
        this.distance.setTag(null);
        // Slot 0 is the root view, cast to LayerMapListEntryView. executeBindings passes it the
        // icon name, bitmap, entry and click listener.
        this.layerMapListEntryView = (de.syreren.views.layer.views.LayerMapListEntryView) bindings[0];
        this.layerMapListEntryView.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        this.vr.setTag(null);
        // Links the root view to this binding so the library can find the binding again from that
        // view.
        setRootTag(root);
        // Leaves only the full-rebind bit set, so the first executeBindings reads every property
        // and registers all eleven observables.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites all bits with 0x1000 (bit 12) instead of ORing. Every mask in
                // executeBindings contains bit 12, so each read and write block runs on the next
                // pass.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The read happens under the same lock as every writer, so a bit set on another thread is
        // seen here.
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
        // Only the data variable id is accepted; any other id returns false so the caller knows
        // nothing was set. A value of the wrong type throws ClassCastException at the cast.
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerMapListEntryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable de.syreren.views.layer.views.LayerMapListEntryViewModel Data) {
        // The model is assigned before the flag is set, so the next executeBindings reads the new
        // model. Bit 0x800 is in every block mask, so a new model, including null, refreshes every
        // view and registers all eleven observables again.
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        // Notifies observers of this binding's data property, then requestRebind schedules
        // executeBindings.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that executeBindings passed to updateRegistration, and each
        // slot sets the flag bit of the same number, for example slot 3 sets 0x8. An unknown id
        // returns false, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeDataVrIsVisible((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 1 :
                return onChangeDataTitle((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeDataItemClickListener((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<de.syreren.views.layer.mapList.MapListEntry, kotlin.Unit>>) object, fieldId);
            case 3 :
                return onChangeDataEntry((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.mapList.MapListEntry>) object, fieldId);
            case 4 :
                return onChangeDataSubtitleIsVisible((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 5 :
                return onChangeDataTitleIsVisible((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 6 :
                return onChangeDataIconBitmap((de.syreren.utils.ObservableDeltaField<android.graphics.Bitmap>) object, fieldId);
            case 7 :
                return onChangeDataDistance((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeDataSubtitle((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeDataDistanceIsVisible((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 10 :
                return onChangeDataIcon((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataVrIsVisible(de.syreren.utils.ObservableDeltaBoolean DataVrIsVisible, int fieldId) {
        // Only a whole-object change (BR._all) sets the bit and returns true. A notification for
        // any other property id returns false and causes no rebind. Every handler below follows
        // this rule with its own bit.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataTitle(de.syreren.utils.ObservableDeltaField<java.lang.String> DataTitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 matches only the listener masks, so a new listener is handed to the root view
     * without any text or visibility being rewritten.
     */
    private boolean onChangeDataItemClickListener(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<de.syreren.views.layer.mapList.MapListEntry, kotlin.Unit>> DataItemClickListener, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 drives only setEntry, so the entry and the click listener can change on their own.
     */
    private boolean onChangeDataEntry(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.mapList.MapListEntry> DataEntry, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataSubtitleIsVisible(de.syreren.utils.ObservableDeltaBoolean DataSubtitleIsVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataTitleIsVisible(de.syreren.utils.ObservableDeltaBoolean DataTitleIsVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataIconBitmap(de.syreren.utils.ObservableDeltaField<android.graphics.Bitmap> DataIconBitmap, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataDistance(de.syreren.utils.ObservableDeltaField<java.lang.String> DataDistance, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataSubtitle(de.syreren.utils.ObservableDeltaField<java.lang.String> DataSubtitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataDistanceIsVisible(de.syreren.utils.ObservableDeltaBoolean DataDistanceIsVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataIcon(de.syreren.utils.ObservableDeltaField<java.lang.String> DataIcon, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A change that arrives while the views
        // are being updated therefore sets fresh bits for another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.syreren.views.layer.views.LayerMapListEntryViewModel data = mData;
        // These defaults stand for a missing value: if data or one of its observables is null,
        // null text and false visibility reach the views below.
        android.graphics.Bitmap dataIconBitmapGet = null;
        java.lang.String dataDistanceGet = null;
        java.lang.String dataSubtitleGet = null;
        de.syreren.utils.ObservableDeltaBoolean dataVrIsVisible = null;
        boolean dataDistanceIsVisibleGet = false;
        boolean dataTitleIsVisibleGet = false;
        java.lang.String dataIconGet = null;
        kotlin.jvm.functions.Function1<de.syreren.views.layer.mapList.MapListEntry, kotlin.Unit> dataItemClickListenerGet = null;
        de.syreren.views.layer.mapList.MapListEntry dataEntryGet = null;
        de.syreren.utils.ObservableDeltaBoolean dataTitleIsVisible = null;
        de.syreren.utils.ObservableDeltaField<android.graphics.Bitmap> dataIconBitmap = null;
        boolean dataVrIsVisibleGet = false;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataDistance = null;
        java.lang.String dataTitleGet = null;
        de.syreren.utils.ObservableDeltaBoolean dataDistanceIsVisible = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataSubtitle = null;
        de.syreren.utils.ObservableDeltaBoolean dataSubtitleIsVisible = null;
        boolean dataSubtitleIsVisibleGet = false;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataIcon = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataTitle = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<de.syreren.views.layer.mapList.MapListEntry, kotlin.Unit>> dataItemClickListener = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.mapList.MapListEntry> dataEntry = null;

        // 0x1fff covers bits 0 to 12. If none is set, every read is skipped, and so is every
        // write, because each write mask lies inside this range.
        if ((dirtyFlags & 0x1fffL) != 0) {


            // Each mask is the property's own bit plus 0x800 (new model) plus 0x1000
            // (invalidateAll). Example: setData sets 0x800, and 0x1801 & 0x800 is nonzero, so this
            // block runs. A change only on the title observable sets 0x2, and 0x1801 & 0x2 is 0,
            // so this block is skipped.
            if ((dirtyFlags & 0x1801L) != 0) {
                    if (data != null) {
                        // read data.vrIsVisible
                        dataVrIsVisible = data.getVrIsVisible();
                    }
                    // This runs even when data is null. Registering null drops the listener on the
                    // previous model's observable, so an old model can no longer mark this binding
                    // dirty.
                    updateRegistration(0, dataVrIsVisible);

                // With no model or no observable the value stays false, and that false is what the
                // vr visibility call receives.
                if (dataVrIsVisible != null) {
                    // read data.vrIsVisible.get()
                    dataVrIsVisibleGet = dataVrIsVisible.get();
                }
            }
            if ((dirtyFlags & 0x1802L) != 0) {
                    if (data != null) {
                        // read data.title
                        dataTitle = data.getTitle();
                    }
                    // Slot 1 must match the title case in onFieldChange; if the slot and the bit
                    // disagreed, a title change would refresh the wrong view.
                    updateRegistration(1, dataTitle);

                if (dataTitle != null) {
                    // read data.title.get()
                    dataTitleGet = dataTitle.get();
                }
            }
            if ((dirtyFlags & 0x1804L) != 0) {
                    if (data != null) {
                        // read data.itemClickListener
                        dataItemClickListener = data.getItemClickListener();
                    }
                    updateRegistration(2, dataItemClickListener);

                if (dataItemClickListener != null) {
                    // read data.itemClickListener.get()
                    dataItemClickListenerGet = dataItemClickListener.get();
                }
            }
            if ((dirtyFlags & 0x1808L) != 0) {
                    if (data != null) {
                        // read data.entry
                        dataEntry = data.getEntry();
                    }
                    updateRegistration(3, dataEntry);

                // A null entry observable passes null to setEntry below.
                if (dataEntry != null) {
                    // read data.entry.get()
                    dataEntryGet = dataEntry.get();
                }
            }
            if ((dirtyFlags & 0x1810L) != 0) {
                    if (data != null) {
                        // read data.subtitleIsVisible
                        dataSubtitleIsVisible = data.getSubtitleIsVisible();
                    }
                    updateRegistration(4, dataSubtitleIsVisible);

                if (dataSubtitleIsVisible != null) {
                    // read data.subtitleIsVisible.get()
                    dataSubtitleIsVisibleGet = dataSubtitleIsVisible.get();
                }
            }
            if ((dirtyFlags & 0x1820L) != 0) {
                    if (data != null) {
                        // read data.titleIsVisible
                        dataTitleIsVisible = data.getTitleIsVisible();
                    }
                    updateRegistration(5, dataTitleIsVisible);

                if (dataTitleIsVisible != null) {
                    // read data.titleIsVisible.get()
                    dataTitleIsVisibleGet = dataTitleIsVisible.get();
                }
            }
            if ((dirtyFlags & 0x1840L) != 0) {
                    if (data != null) {
                        // read data.iconBitmap
                        dataIconBitmap = data.getIconBitmap();
                    }
                    // Slot 6 watches the bitmap observable; a change to its value sets bit 0x40
                    // and rewrites only the bitmap on the root view.
                    updateRegistration(6, dataIconBitmap);

                if (dataIconBitmap != null) {
                    // read data.iconBitmap.get()
                    dataIconBitmapGet = dataIconBitmap.get();
                }
            }
            if ((dirtyFlags & 0x1880L) != 0) {
                    if (data != null) {
                        // read data.distance
                        dataDistance = data.getDistance();
                    }
                    updateRegistration(7, dataDistance);

                if (dataDistance != null) {
                    // read data.distance.get()
                    dataDistanceGet = dataDistance.get();
                }
            }
            if ((dirtyFlags & 0x1900L) != 0) {
                    if (data != null) {
                        // read data.subtitle
                        dataSubtitle = data.getSubtitle();
                    }
                    updateRegistration(8, dataSubtitle);

                if (dataSubtitle != null) {
                    // read data.subtitle.get()
                    dataSubtitleGet = dataSubtitle.get();
                }
            }
            if ((dirtyFlags & 0x1a00L) != 0) {
                    if (data != null) {
                        // read data.distanceIsVisible
                        dataDistanceIsVisible = data.getDistanceIsVisible();
                    }
                    updateRegistration(9, dataDistanceIsVisible);

                if (dataDistanceIsVisible != null) {
                    // read data.distanceIsVisible.get()
                    dataDistanceIsVisibleGet = dataDistanceIsVisible.get();
                }
            }
            // 0x1c00 is 0x400 for the icon name plus the model and full-rebind bits.
            if ((dirtyFlags & 0x1c00L) != 0) {
                    if (data != null) {
                        // read data.icon
                        dataIcon = data.getIcon();
                    }
                    updateRegistration(10, dataIcon);

                if (dataIcon != null) {
                    // read data.icon.get()
                    dataIconGet = dataIcon.get();
                }
            }
        }
        // Writes use the same masks as the reads, so each view is updated only in a pass where its
        // value was just read. A null string from a missing model goes to setText unchanged.
        if ((dirtyFlags & 0x1880L) != 0) {

            TextViewBindingAdapter.setText(this.distance, dataDistanceGet);
        }
        if ((dirtyFlags & 0x1a00L) != 0) {

            // The boolean goes to LayerView.setVisibility, which decides how it maps to the view's
            // visibility.
            de.syreren.views.layer.LayerView.setVisibility(this.distance, dataDistanceIsVisibleGet);
        }
        if ((dirtyFlags & 0x1c00L) != 0) {

            // Icon name and bitmap are set through separate calls. When both bits are set in one
            // pass, setIconBitmap runs after setIcon.
            this.layerMapListEntryView.setIcon(dataIconGet);
        }
        if ((dirtyFlags & 0x1840L) != 0) {

            this.layerMapListEntryView.setIconBitmap(dataIconBitmapGet);
        }
        if ((dirtyFlags & 0x1808L) != 0) {

            this.layerMapListEntryView.setEntry(dataEntryGet);
        }
        if ((dirtyFlags & 0x1804L) != 0) {

            // The listener may be null when the model or its observable is missing;
            // setItemClickListener receives that null.
            this.layerMapListEntryView.setItemClickListener(dataItemClickListenerGet);
        }
        if ((dirtyFlags & 0x1900L) != 0) {

            TextViewBindingAdapter.setText(this.subtitle, dataSubtitleGet);
        }
        if ((dirtyFlags & 0x1810L) != 0) {

            de.syreren.views.layer.LayerView.setVisibility(this.subtitle, dataSubtitleIsVisibleGet);
        }
        if ((dirtyFlags & 0x1802L) != 0) {

            TextViewBindingAdapter.setText(this.title, dataTitleGet);
        }
        if ((dirtyFlags & 0x1820L) != 0) {

            de.syreren.views.layer.LayerView.setVisibility(this.title, dataTitleIsVisibleGet);
        }
        if ((dirtyFlags & 0x1801L) != 0) {

            // Bit 0x1 drives only this call, so toggling this flag leaves every other view
            // untouched.
            de.syreren.views.layer.LayerView.setVisibility(this.vr, dataVrIsVisibleGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.vrIsVisible
        flag 1 (0x2L): data.title
        flag 2 (0x4L): data.itemClickListener
        flag 3 (0x8L): data.entry
        flag 4 (0x10L): data.subtitleIsVisible
        flag 5 (0x20L): data.titleIsVisible
        flag 6 (0x40L): data.iconBitmap
        flag 7 (0x80L): data.distance
        flag 8 (0x100L): data.subtitle
        flag 9 (0x200L): data.distanceIsVisible
        flag 10 (0x400L): data.icon
        flag 11 (0x800L): data
    flag mapping end*/
}
