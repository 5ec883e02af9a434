/*
 * Keeps a LayerImageView in step with a LayerImageViewModel by reading six observable properties
 * of the model, watching them through registration ids 0 to 5 and pushing their values into the
 * view. Setters and change callbacks only set bits in mDirtyFlags under the object's lock and
 * request a rebind. executeBindings later takes and clears those bits, then reads and applies just
 * the properties whose masks match. Bits 0x40 (new model) and 0x80 (full invalidation) belong to
 * every mask, so either one forces every property to be refreshed.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;

public class LayerImageBindingImpl extends LayerImageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts and no other views with ids, so mapBindings only collects
        // the single root view.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final de.syreren.views.layer.views.LayerImageView mboundView0;

    public LayerImageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for one binding slot, which fills bindings[0] with the view that the
        // private constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private LayerImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 6 local fields matches registration ids 0 to 5, which onFieldChange
        // switches on.
        super(bindingComponent, root, 6
            );
        this.mboundView0 = (de.syreren.views.layer.views.LayerImageView) bindings[0];
        this.mboundView0.setTag(null);
        // Links this binding to the root view so later bind calls on that view can find it.
        setRootTag(root);
        // Runs after the field initializer has set every bit and narrows the flags to 0x80, which
        // still matches every mask, so the first executeBindings pass reads all six properties.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs because 0x80 alone covers every mask in executeBindings,
                // so any bits already pending would add nothing.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit means executeBindings has not yet run for some change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any variable id other than BR.data, so the caller can tell that the
        // variable is not part of this layout.
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerImageViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable de.syreren.views.layer.views.LayerImageViewModel Data) {
        // The field is written before the flag, so the pass that sees 0x40 reads the new model.
        // Because 0x40 is in every mask, all six properties and their listeners are refreshed; for
        // example, flags 0x40 & 0xc8 = 0x40 pass the layoutEngine test.
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        // Notifies observers of this binding's data property, and the rebind request then
        // schedules executeBindings.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration or updateLiveDataRegistration in
        // executeBindings, so 0 is image through 5 alpha. An unknown id returns false and causes
        // no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeDataImage((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerImageViewModel.ImageConfig>) object, fieldId);
            case 1 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 2 :
                return onChangeDataFilter((de.syreren.utils.ObservableDeltaField<de.syreren.enums.ImageFilter>) object, fieldId);
            case 3 :
                return onChangeDataLayoutEngine((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine>) object, fieldId);
            case 4 :
                return onChangeDataTint((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataImage(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerImageViewModel.ImageConfig> DataImage, int fieldId) {
        // Only a whole-object change (BR._all) marks the property dirty and returns true to
        // request a rebind, while notices for a specific field id are ignored. The five handlers
        // below follow the same rule, each with its own bit.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataFilter(de.syreren.utils.ObservableDeltaField<de.syreren.enums.ImageFilter> DataFilter, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataLayoutEngine(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> DataLayoutEngine, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataTint(androidx.lifecycle.LiveData<java.lang.Integer> DataTint, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and reset inside the lock, so a change arriving during this pass
        // sets fresh bits and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int dataIsVisibleGet = 0;
        de.syreren.views.layer.MosLayoutEngine dataLayoutEngineGet = null;
        de.syreren.views.layer.views.LayerImageViewModel.ImageConfig dataImageGet = null;
        float dataAlphaGet = 0f;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        de.syreren.enums.ImageFilter dataFilterGet = null;
        java.lang.Integer dataTintGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> dataTint = null;
        // Despite its name, dataImage holds the whole model. When it is null, every property local
        // keeps its default (for example visibility 0 and alpha 0f), and that default is still
        // applied to the view.
        de.syreren.views.layer.views.LayerImageViewModel dataImage = mData;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerImageViewModel.ImageConfig> dataImageGet1 = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.MosLayoutEngine> dataLayoutEngine = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.enums.ImageFilter> dataFilter1 = null;

        // The mask 0xff covers all eight defined flags. With none set nothing is read, and every
        // view setter below is skipped as well, since each of their masks lies within 0xff.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0xc1 = 0x80 | 0x40 | 0x1, so this block runs on full invalidation, on a new model or
            // on a change of the image field. The blocks below follow the same pattern with their
            // own bit, for example 0xd0 for tint and 0xe0 for alpha.
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (dataImage != null) {
                        // read Data.image
                        dataImageGet1 = dataImage.getImage();
                    }
                    // Registering again on every pass moves the listener to the model's current
                    // field object, and a null argument removes the old listener for id 0.
                    updateRegistration(0, dataImageGet1);

                if (dataImageGet1 != null) {
                    // read Data.image.get()
                    dataImageGet = dataImageGet1.get();
                }
            }
            if ((dirtyFlags & 0xc2L) != 0) {

                    if (dataImage != null) {
                        // read Data.isVisible
                        dataIsVisible = dataImage.isVisible();
                    }
                    updateRegistration(1, dataIsVisible);

                if (dataIsVisible != null) {
                    // read Data.isVisible.get()
                    dataIsVisibleGet = dataIsVisible.get();
                }
            }
            if ((dirtyFlags & 0xc4L) != 0) {

                    if (dataImage != null) {
                        // read Data.filter
                        dataFilter1 = dataImage.getFilter();
                    }
                    updateRegistration(2, dataFilter1);

                if (dataFilter1 != null) {
                    // read Data.filter.get()
                    dataFilterGet = dataFilter1.get();
                }
            }
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (dataImage != null) {
                        // read Data.layoutEngine
                        dataLayoutEngine = dataImage.getLayoutEngine();
                    }
                    updateRegistration(3, dataLayoutEngine);

                if (dataLayoutEngine != null) {
                    // read Data.layoutEngine.get()
                    dataLayoutEngineGet = dataLayoutEngine.get();
                }
            }
            if ((dirtyFlags & 0xd0L) != 0) {

                    if (dataImage != null) {
                        // read Data.tint
                        dataTint = dataImage.getTint();
                    }
                    // Tint is LiveData, so it uses the LiveData registration, which observes
                    // through the binding's lifecycle owner when one is set.
                    updateLiveDataRegistration(4, dataTint);

                if (dataTint != null) {
                    // read Data.tint.getValue()
                    dataTintGetValue = dataTint.getValue();
                }
            }
            if ((dirtyFlags & 0xe0L) != 0) {

                    if (dataImage != null) {
                        // read Data.alpha
                        dataAlpha = dataImage.getAlpha();
                    }
                    updateRegistration(5, dataAlpha);

                if (dataAlpha != null) {
                    // read Data.alpha.get()
                    dataAlphaGet = dataAlpha.get();
                }
            }
        }
        // View setters run only after all the reads, and each uses the same mask as its read, so a
        // property is pushed only when its own bit, 0x40 or 0x80 is set.
        if ((dirtyFlags & 0xc8L) != 0) {

            this.mboundView0.setLayoutEngine(dataLayoutEngineGet);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            this.mboundView0.setImageConfig(dataImageGet);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            this.mboundView0.setTint(dataTint);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            this.mboundView0.setFilter(dataFilterGet);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            this.mboundView0.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            // View.setAlpha exists only from API level 11, so on older builds the alpha is left
            // untouched.
            if(getBuildSdkInt() >= 11) {
                this.mboundView0.setAlpha(dataAlphaGet);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.image
        flag 1 (0x2L): data.isVisible
        flag 2 (0x4L): data.filter
        flag 3 (0x8L): data.layoutEngine
        flag 4 (0x10L): data.tint
        flag 5 (0x20L): data.alpha
        flag 6 (0x40L): data
        flag 7 (0x80L): null
    flag mapping end*/
}
