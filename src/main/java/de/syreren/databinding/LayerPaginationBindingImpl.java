/*
 * Binds a LayerPagingIndicatorViewModel to one root LayerPagingIndicatorView. It copies six
 * observable values from the model onto the view: visibility, fill color, page position, style,
 * page color and alpha. Any change is recorded as a bit in a dirty mask. setData, invalidateAll
 * and the per-observable change callbacks set bits and request a rebind. executeBindings later
 * takes and clears the mask under the lock, re-reads only the values whose bits are set,
 * re-registers listeners on the current observables and pushes those values to the view. Local
 * slots 0 to 5 match bits 0x1 to 0x20, 0x40 marks a new model and 0x80 marks everything.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;

public class LayerPaginationBindingImpl extends LayerPaginationBinding {

    /**
     * Both are null, so mapBindings finds no included layouts and no child views with ids, and
     * only the root ends up in bindings[0].
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @Nullable
    private final de.syreren.views.layer.views.LayerPagingIndicatorView mboundView0;
    /**
     * Starts with every bit set, but the constructor's invalidateAll narrows it to 128 before any
     * pass runs.
     */
    private long mDirtyFlags = -1L;


    public LayerPaginationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 1 sizes the bindings array for the root view alone.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private LayerPaginationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of observable slots, the same ids that updateRegistration and
        // onFieldChange use.
        super(bindingComponent, root, 6);
        this.mboundView0 = ((de.syreren.views.layer.views.LayerPagingIndicatorView) bindings[0]);
        this.mboundView0.setTag(null);
        // setRootTag ties this binding to the root view once its layout tag has been cleared on
        // the line above.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pushes all six values to the view.
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 128 is 0x80, and every section mask in executeBindings (0xc1 to 0xe0) contains it,
            // so all six values are re-read and applied.
            mDirtyFlags = 128;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from any change until the next executeBindings clears the mask.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.data is accepted; other ids return false. A value of the wrong type throws
        // ClassCastException at the cast.
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerPagingIndicatorViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable de.syreren.views.layer.views.LayerPagingIndicatorViewModel Data) {
        this.mData = Data;
        synchronized (this) {
            // 0x40 is part of every section mask, so a new model makes all six observables be
            // re-read and re-registered even though only this bit is set.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration; an unknown id marks nothing and
        // returns false.
        switch (localFieldId) {
            case 0:
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 1:
                return onChangeDataFillColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 2:
                return onChangeDataPagePosition((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerPagingIndicatorViewModel.PagePosition>) object, fieldId);
            case 3:
                return onChangeDataStyle((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 4:
                return onChangeDataPageColor((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 5:
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
        }
        return false;
    }

    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
        // Only BR._all counts; other field ids return false and mark nothing. Example: a
        // visibility change sets 0x1, which only the 0xc1 mask matches, so only setVisibility runs
        // in the next pass.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataFillColor(de.syreren.utils.ObservableDeltaInt DataFillColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataPagePosition(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerPagingIndicatorViewModel.PagePosition> DataPagePosition, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataStyle(de.syreren.utils.ObservableDeltaField<java.lang.String> DataStyle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataPageColor(de.syreren.utils.ObservableDeltaInt DataPageColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and zeroing under the lock means a change that arrives during the pass sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults of 0 and null reach the view whenever the model or one of its observables
        // is null.
        int dataPageColorJavaLangObjectNullInt = 0;
        de.syreren.views.layer.views.LayerPagingIndicatorViewModel data = mData;
        int DataIsVisibleGet = 0;
        int DataFillColorGet = 0;
        float DataAlphaGet = 0;
        de.syreren.utils.ObservableDeltaInt DataFillColor = null;
        de.syreren.views.layer.views.LayerPagingIndicatorViewModel.PagePosition dataPagePositionGet = null;
        de.syreren.utils.ObservableDeltaInt DataPageColor = null;
        de.syreren.utils.ObservableDeltaFloat DataAlpha = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerPagingIndicatorViewModel.PagePosition> DataPagePosition = null;
        java.lang.String dataStyleJavaLangObjectNullString = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> DataStyle = null;
        de.syreren.utils.ObservableDeltaInt DataIsVisible = null;

        // 0xff covers all eight bits, so a set mask always enters this block.
        if ((dirtyFlags & 0xffL) != 0) {

            // 0xc1 is 0x80, 0x40 and 0x01, so visibility is re-read on a full refresh, a new
            // model, or a change of its own observable; the later masks follow the same pattern.
            if ((dirtyFlags & 0xc1L) != 0) {


                // read data.isVisible()
                DataIsVisible = (data != null) ? data.isVisible() : null;

                // Moves the slot 0 listener onto the current observable, or drops it when the
                // observable is null, so onFieldChange only hears the model in use.
                updateRegistration(0, DataIsVisible);


                if (DataIsVisible != null) {
                    // read data.isVisible().get()
                    DataIsVisibleGet = DataIsVisible.get();
                }
            }
            if ((dirtyFlags & 0xc2L) != 0) {


                // read data.getFillColor()
                DataFillColor = (data != null) ? data.getFillColor() : null;

                updateRegistration(1, DataFillColor);


                if (DataFillColor != null) {
                    // read data.getFillColor().get()
                    DataFillColorGet = DataFillColor.get();
                }
            }
            if ((dirtyFlags & 0xc4L) != 0) {


                // read data.getPagePosition()
                DataPagePosition = (data != null) ? data.getPagePosition() : null;

                updateRegistration(2, DataPagePosition);


                if (DataPagePosition != null) {
                    // read data.getPagePosition().get()
                    dataPagePositionGet = DataPagePosition.get();
                }
            }
            if ((dirtyFlags & 0xc8L) != 0) {


                // read data.getStyle()
                DataStyle = (data != null) ? data.getStyle() : null;

                updateRegistration(3, DataStyle);


                if (DataStyle != null) {
                    // read data.getStyle().get()
                    dataStyleJavaLangObjectNullString = DataStyle.get();
                }
            }
            if ((dirtyFlags & 0xd0L) != 0) {


                // read data.getPageColor()
                DataPageColor = (data != null) ? data.getPageColor() : null;

                updateRegistration(4, DataPageColor);


                if (DataPageColor != null) {
                    // read data.getPageColor().get()
                    dataPageColorJavaLangObjectNullInt = DataPageColor.get();
                }
            }
            if ((dirtyFlags & 0xe0L) != 0) {


                // read data.getAlpha()
                DataAlpha = (data != null) ? data.getAlpha() : null;

                updateRegistration(5, DataAlpha);


                if (DataAlpha != null) {
                    // read data.getAlpha().get()
                    DataAlphaGet = DataAlpha.get();
                }
            }
        }
        // Only the setters whose bits are set run, so unchanged properties of the view are left
        // alone.
        if ((dirtyFlags & 0xc8L) != 0) {

            this.mboundView0.setStyle(dataStyleJavaLangObjectNullString);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            this.mboundView0.setPageColor(dataPageColorJavaLangObjectNullInt);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            this.mboundView0.setFillColor(DataFillColorGet);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            this.mboundView0.setPagePosition(dataPagePositionGet);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // The int is passed straight to setVisibility; a missing model gives 0, which is
            // View.VISIBLE.
            this.mboundView0.setVisibility(DataIsVisibleGet);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            // setAlpha needs API level 11

            if (getBuildSdkInt() >= 11) {
                this.mboundView0.setAlpha(DataAlphaGet);
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.fillColor
        flag 2 (0x4L): data.pagePosition
        flag 3 (0x8L): data.style
        flag 4 (0x10L): data.pageColor
        flag 5 (0x20L): data.alpha
        flag 6 (0x40L): data
        flag 7 (0x80L): null
    flag mapping end*/
}
