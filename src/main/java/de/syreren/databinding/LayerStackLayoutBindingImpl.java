/*
 * Keeps a LayerStackLayoutView in step with a LayerStackLayoutViewModel by watching the model's
 * five observable properties: visibility, spacing, orientation, children and alpha. Each change
 * notification is routed by slot number through onFieldChange to a handler that sets one bit in
 * mDirtyFlags and asks for a rebind. setData sets 0x20 and invalidateAll sets 0x40, and both bits
 * are part of every mask, so either one marks every property dirty. executeBindings takes and
 * clears the bits under the lock, re-reads only the dirty properties, re-registers their listeners
 * and pushes the values into the view's setters.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.utils.ObservableDeltaField;
import de.syreren.utils.ObservableDeltaFloat;
import de.syreren.utils.ObservableDeltaInt;
import de.syreren.views.layer.views.LayerStackLayoutView;
import de.syreren.views.layer.views.LayerStackLayoutViewModel;

import java.util.List;

public class LayerStackLayoutBindingImpl extends LayerStackLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Pending-change bits, read and written only under the instance lock. Bits 0x1 to 0x10 are the
     * five properties in slot order, 0x20 means a new model and 0x40 means rebind everything. The
     * -1L start value is replaced by 0x40 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final LayerStackLayoutView boundView;

    public LayerStackLayoutBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private LayerStackLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observable slots, 0 to 4, used by updateRegistration and
        // onFieldChange, so a newly observed property needs a new slot and a higher count.
        super(bindingComponent, root, 5
        );
        // views
        this.boundView = (LayerStackLayoutView) bindings[0];
        this.boundView.setTag(null);
        // Stores this binding on the root so DataBindingUtil.getBinding(root) returns it;
        // invalidateAll then schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The bits are assigned, not ORed, because 0x40 is in every mask and on its own makes
            // every property re-read and every setter run.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int bindingId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the data variable is accepted, and any other id returns false. A value that is not
        // a LayerStackLayoutViewModel fails the cast.
        if (BR.data == bindingId) {
            setData((LayerStackLayoutViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable LayerStackLayoutViewModel Data) {
        this.mData = Data;
        synchronized (this) {
            // 0x20 is in every mask, so the next bind reads all five properties from the new model
            // and moves each listener onto its observables, or clears them when Data is null.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    private boolean onChangeDataIsVisible(ObservableDeltaInt sender, int fieldId) {
        // Only a whole-object notification (BR._all) counts: it sets this property's bit and
        // returns true, which makes the base class request a rebind. A notification for a single
        // property id returns false and is ignored. The other four handlers follow the same
        // pattern, each with its own bit.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataSpacing(ObservableField<String> sender, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataOrientation(ObservableDeltaInt sender, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataChildren(ObservableDeltaField<List<LayerStackLayoutViewModel.StackLayoutElement>> sender, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataAlpha(ObservableDeltaFloat sender, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot the observable was registered under in executeBindings, so each
        // cast matches the type registered in that slot; an unknown slot returns false.
        switch (localFieldId) {
            case 0:
                return onChangeDataIsVisible((ObservableDeltaInt) object, fieldId);
            case 1:
                return onChangeDataSpacing((ObservableField<String>) object, fieldId);
            case 2:
                return onChangeDataOrientation((ObservableDeltaInt) object, fieldId);
            case 3:
                return onChangeDataChildren((ObservableDeltaField<List<LayerStackLayoutViewModel.StackLayoutElement>>) object, fieldId);
            case 4:
                return onChangeDataAlpha((ObservableDeltaFloat) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The bits are copied and cleared in one locked step, so a change that arrives while
            // the setters run sets a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults reach the view when data or one of its observables is null: visibility 0,
        // spacing null, orientation 0, children null and alpha 0.0f.
        ObservableDeltaInt dataIsVisible = null;
        List<LayerStackLayoutViewModel.StackLayoutElement> observableDeltaFieldGet = null;
        ObservableField<String> dataSpacing = null;
        int dataIsVisibleGet = 0;
        ObservableDeltaFloat dataAlpha = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.views.LayerStackLayoutViewModel.StackLayoutElement>> dataChildren = null;
        int dataOrientationGet = 0;
        ObservableDeltaInt dataOrientation = null;
        float dataAlphaGet = 0.0f;
        String dataSpacingGet = null;
        de.syreren.views.layer.views.LayerStackLayoutViewModel data = mData;
        
        if ((dirtyFlags & 0x7fL) != 0) {
            // Each mask is the property's own bit plus 0x20 and 0x40, so 0x61 is 0x40 | 0x20 |
            // 0x1. If only isVisible changed, dirtyFlags is 0x1, and only this block and the
            // setVisibility block match.
            if ((dirtyFlags & 0x61L) != 0) {
                if (data != null) {
                    // read data.isVisible
                    dataIsVisible = data.isVisible();
                }
                // Moves the slot-0 listener to the current observable and off any earlier model's
                // observable; a null argument leaves the slot unregistered.
                updateRegistration(0, dataIsVisible);
                if (dataIsVisible != null) {
                    // read data.isVisible.get()
                    dataIsVisibleGet = dataIsVisible.get();
                }
            }

            if ((dirtyFlags & 0x62L) != 0) {
                if (data != null) {
                    // read data.spacing
                    dataSpacing = data.getSpacing();
                }
                updateRegistration(1, dataSpacing);
                if (dataSpacing != null) {
                    // read data.spacing.get()
                    dataSpacingGet = dataSpacing.get();
                }
            }
            if ((dirtyFlags & 0x64L) != 0) {
                if (data != null) {
                    // read data.orientation
                    dataOrientation = data.getOrientation();
                }
                updateRegistration(2, dataOrientation);
                if (dataOrientation != null) {
                    // read data.orientation.get()
                    dataOrientationGet = dataOrientation.get();
                }
            }

            if ((dirtyFlags & 0x68L) != 0) {
                if (data != null) {
                    // read data.children
                    dataChildren = data.getChildren();
                }
                updateRegistration(3, dataChildren);
                if (dataChildren != null) {
                    // read data.children.get()
                    observableDeltaFieldGet = dataChildren.get();
                }
            }

            if ((dirtyFlags & 0x70L) != 0) {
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
        }

        // The setters reuse the read masks, so a value is pushed only when it was just re-read.
        // When several bits are dirty, the setters run in the order written here.
        if ((dirtyFlags & 0x64L) != 0) {
            this.boundView.setMosOrientation(dataOrientationGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            this.boundView.setSpacing(dataSpacingGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            this.boundView.setChildren(observableDeltaFieldGet);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            this.boundView.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            // Alpha is applied only when the build SDK level is at least 11.
            if (getBuildSdkInt() >= 11) {

                this.boundView.setAlpha(dataAlphaGet);
            }
        }
    }

    // dirty flag
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.spacing
        flag 2 (0x4L): data.orientation
        flag 3 (0x8L): data.children
        flag 4 (0x10L): data.alpha
        flag 5 (0x20L): data
        flag 6 (0x40L): null
        flag mapping end*/
}
