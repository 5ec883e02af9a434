/*
 * Keeps a LayerTextView in step with a LayerTextViewModel across twelve properties: ten observable
 * fields and two LiveData values, text and font colour. Each change notification is routed by slot
 * number through onFieldChange to a handler that sets one bit in mDirtyFlags. setData sets 0x1000
 * and invalidateAll sets 0x2000, and because both bits are in every mask they mark all twelve
 * properties dirty. executeBindings takes and clears the bits under the lock, re-reads only the
 * dirty properties, re-registers their listeners and then calls the matching LayerTextView setters
 * in a fixed order.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import de.syreren.BR;
import de.syreren.enums.ScaleType;
import de.syreren.enums.TextAlign;
import de.syreren.utils.ObservableDeltaBoolean;
import de.syreren.utils.ObservableDeltaField;
import de.syreren.utils.ObservableDeltaFloat;
import de.syreren.utils.ObservableDeltaInt;
import de.syreren.views.layer.MosLayoutEngine;
import de.syreren.views.layer.views.LayerTextView;
import de.syreren.views.layer.views.LayerTextViewModel;

public class LayerTextBindingImpl extends LayerTextBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Pending-change bits guarded by the instance lock. Bits 0x1 to 0x800 are the twelve
     * properties in slot order, 0x1000 is a new model and 0x2000 is a full rebind. The -1L start
     * value is replaced by 0x2000 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final LayerTextView boundView;

    public LayerTextBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // With no includes and no id table, mapBindings returns a single entry, the root view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private LayerTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 12 is the slot count. Slots 0 to 11 are the indexes passed to updateRegistration and
        // updateLiveDataRegistration and switched on in onFieldChange, so adding a property needs
        // a new slot, a higher count and a new dirty bit.
        super(bindingComponent, root, 12
        );
        // views
        this.boundView = (LayerTextView) bindings[0];
        this.boundView.setTag(null);
        // Stores this binding on the root so DataBindingUtil.getBinding(root) can return it, and
        // then the first full bind is scheduled.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The bits are assigned, not ORed, because 0x2000 is in every mask and any other bit
            // would add nothing.
            mDirtyFlags = 0x2000L;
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
        // Only BR.data is accepted; any other id returns false and leaves the binding unchanged. A
        // value that is not a LayerTextViewModel fails the cast.
        if (de.syreren.BR.data == bindingId) {
            setData((LayerTextViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable LayerTextViewModel Data) {
        this.mData = Data;
        synchronized (this) {
            // 0x1000 makes the next bind read every property of the new model and move all twelve
            // registrations to its observables, or clear them when Data is null.
            mDirtyFlags |= 0x1000L;
        }
        // Reports the change of the @Bindable data property to this binding's own observers.
        notifyPropertyChanged(de.syreren.BR.data);
        super.requestRebind();
    }

    private boolean onChangeDataIsVisible(ObservableDeltaInt sender, int fieldId) {
        // Only a whole-object notification (BR._all) counts: it sets this property's bit and
        // returns true, which makes the base class request a rebind. A notification for any other
        // property id returns false and is ignored. All twelve handlers follow this pattern.
        if (fieldId == de.syreren.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataScaleType(ObservableDeltaField<ScaleType> sender, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * text is LiveData rather than an observable field, so its changes arrive here through the
     * LiveData observer that updateLiveDataRegistration installs in slot 2; fontColor arrives the
     * same way in slot 11.
     */
    private boolean onChangeDataText(LiveData<CharSequence> sender, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataFont(ObservableDeltaField<String> sender, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataAlpha(ObservableDeltaFloat sender, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataLayoutEngine(ObservableDeltaField<MosLayoutEngine> sender, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataTextAlign(ObservableDeltaField<TextAlign> sender, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataSelectable(ObservableDeltaBoolean sender, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataLineBreakInfo(ObservableDeltaField<LayerTextViewModel.LineBreakInfo> sender, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataFontSizeInfo(ObservableDeltaField<LayerTextViewModel.FontSizeInfo> sender, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataPadding(ObservableDeltaInt sender, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDataFontColor(LiveData<Integer> sender, int fieldId) {
        if (fieldId == de.syreren.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot number picks the handler, and each cast relies on executeBindings registering
        // exactly that type in that slot. Unknown slots return false.
        switch (localFieldId) {
            case 0:
                return onChangeDataIsVisible((ObservableDeltaInt) object, fieldId);
            case 1:
                return onChangeDataScaleType((ObservableDeltaField<ScaleType>) object, fieldId);
            case 2:
                return onChangeDataText((LiveData<CharSequence>) object, fieldId);
            case 3:
                return onChangeDataFont((ObservableDeltaField<String>) object, fieldId);
            case 4:
                return onChangeDataAlpha((ObservableDeltaFloat) object, fieldId);
            case 5:
                return onChangeDataLayoutEngine((ObservableDeltaField<MosLayoutEngine>) object, fieldId);
            case 6:
                return onChangeDataTextAlign((ObservableDeltaField<TextAlign>) object, fieldId);
            case 7:
                return onChangeDataSelectable((ObservableDeltaBoolean) object, fieldId);
            case 8:
                return onChangeDataLineBreakInfo((ObservableDeltaField<LayerTextViewModel.LineBreakInfo>) object, fieldId);
            case 9:
                return onChangeDataFontSizeInfo((ObservableDeltaField<LayerTextViewModel.FontSizeInfo>) object, fieldId);
            case 10:
                return onChangeDataPadding((ObservableDeltaInt) object, fieldId);
            case 11:
                return onChangeDataFontColor((LiveData<Integer>) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The bits are copied and cleared in one locked step, so a notification that arrives
            // while the setters run sets a fresh bit and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults reach the view when data or one of its holders is null: null for objects,
        // 0 for ints, false for selectable and 0.0f for alpha.
        ObservableDeltaField<ScaleType> dataScaleType = null;
        ObservableDeltaInt dataIsVisible = null;
        float dataAlphaGet = 0.0f;
        ScaleType dataScaleTypeGet = null;
        ObservableDeltaField<MosLayoutEngine> dataLayoutEngine = null;
        TextAlign dataTextAlignGet = null;
        LayerTextViewModel.FontSizeInfo dataFontSizeInfoGet = null;
        int dataIsVisibleGet = 0;
        boolean dataSelectableGet = false;
        int dataPaddingGet = 0;
        ObservableDeltaField<TextAlign> dataTextAlign = null;
        androidx.lifecycle.LiveData<java.lang.CharSequence> dataText = null;
        ObservableDeltaField<LayerTextViewModel.LineBreakInfo> dataLineBreakInfo = null;
        CharSequence dataTextGet = null;
        androidx.lifecycle.LiveData<java.lang.Integer> dataFontColor = null;
        String dataFontFileNameGet = null;
        LayerTextViewModel.LineBreakInfo dataLineBreakInfoGet = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerTextViewModel.FontSizeInfo> dataFontSizeInfo = null;
        de.syreren.views.layer.MosLayoutEngine dataLayoutEngineGet = null;
        ObservableDeltaField<String> dataFont = null;
        ObservableDeltaInt dataPadding = null;
        ObservableDeltaFloat dataAlpha = null;
        ObservableDeltaBoolean dataSelectable = null;
        int dataFontColorGet = 0;
        de.syreren.views.layer.views.LayerTextViewModel data = mData;
        
        // 0x3fff covers all fourteen bits, so the reads are skipped only when nothing is pending.
        if ((dirtyFlags & 0x3fffL) != 0) {
            // Each read block's mask is its own bit plus 0x1000 and 0x2000, so 0x3001 is 0x2000 |
            // 0x1000 | 0x1. If only the font changed, dirtyFlags is 0x8, which matches the 0x3008
            // read block and the setFont call and no other block.
            if ((dirtyFlags & 0x3001L) != 0) {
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

            if ((dirtyFlags & 0x3002L) != 0) {
                if (data != null) {
                    // read data.scaleType
                    dataScaleType = data.getScaleType();
                }
                updateRegistration(1, dataScaleType);
                if (dataScaleType != null) {
                    // read data.scaleType.get()
                    dataScaleTypeGet = dataScaleType.get();
                }
            }

            if ((dirtyFlags & 0x3004L) != 0) {
                if (data != null) {
                    // read data.text
                    dataText = data.getText();
                }
                // LiveData registered with updateLiveDataRegistration delivers changes only while
                // the binding has a lifecycle owner set with setLifecycleOwner. getValue() returns
                // null until a value has been set.
                updateLiveDataRegistration(2, dataText);
                if (dataText != null) {
                    // read data.text.getValue()
                    dataTextGet = dataText.getValue();
                }
            }
            if ((dirtyFlags & 0x3008L) != 0) {
                if (data != null) {
                    // read data.font
                    dataFont = data.getFont();
                }
                updateRegistration(3, dataFont);
                if (dataFont != null) {
                    // read data.font.get()
                    dataFontFileNameGet = dataFont.get();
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
                    // read data.textAlign
                    dataTextAlign = data.getTextAlign();
                }
                updateRegistration(6, dataTextAlign);
                if (dataTextAlign != null) {
                    // read data.textAlign.get()
                    dataTextAlignGet = dataTextAlign.get();
                }
            }

            if ((dirtyFlags & 0x3080L) != 0) {
                if (data != null) {
                    // read data.selectable
                    dataSelectable = data.getSelectable();
                }
                updateRegistration(7, dataSelectable);
                if (dataSelectable != null) {
                    // read data.selectable.get()
                    dataSelectableGet = dataSelectable.get();
                }
            }

            if ((dirtyFlags & 0x3100L) != 0) {
                if (data != null) {
                    // read data.lineBreakInfo
                    dataLineBreakInfo = data.getLineBreakInfo();
                }
                updateRegistration(8, dataLineBreakInfo);
                if (dataLineBreakInfo != null) {
                    // read data.lineBreakInfo.get()
                    dataLineBreakInfoGet = dataLineBreakInfo.get();
                }
            }

            if ((dirtyFlags & 0x3200L) != 0) {
                if (data != null) {
                    // read data.fontSizeInfo
                    dataFontSizeInfo = data.getFontSizeInfo();
                }
                updateRegistration(9, dataFontSizeInfo);
                if (dataFontSizeInfo != null) {
                    // read data.fontSizeInfo.get()
                    dataFontSizeInfoGet = dataFontSizeInfo.get();
                }
            }

            if ((dirtyFlags & 0x3400L) != 0) {
                if (data != null) {
                    // read data.padding
                    dataPadding = data.getPadding();
                }
                updateRegistration(10, dataPadding);
                if (dataPadding != null) {
                    // read data.padding.get()
                    dataPaddingGet = dataPadding.get();
                }
            }

            if ((dirtyFlags & 0x3800L) != 0) {
                if (data != null) {
                    // read data.fontColor
                    dataFontColor = data.getFontColor();
                }
                updateLiveDataRegistration(11, dataFontColor);
                // read safeUnbox(data.fontColor.getValue())
                dataFontColorGet = ViewDataBinding.safeUnbox(dataFontColor!= null ? dataFontColor.getValue() : null);
            }
        }

        // The setters reuse the read masks, so each one runs only for a property that was just
        // re-read. When several properties are dirty, as after setData, they run in the order
        // written here, with font size info first and alpha last.
        if ((dirtyFlags & 0x3200L) != 0) {
            this.boundView.setFontSizeInfo(dataFontSizeInfoGet);
        }

        if ((dirtyFlags & 0x3080L) != 0) {
            this.boundView.setSelectable(dataSelectableGet);
        }
        if ((dirtyFlags & 0x3020L) != 0) {
            this.boundView.setLayoutEngine(dataLayoutEngineGet);
        }
        if ((dirtyFlags & 0x3004L) != 0) {
            // TextViewBindingAdapter.setText skips the call when the new text has the same content
            // as the current text, so rebinding unchanged text leaves the view's text as it is.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.boundView, dataTextGet);
        }
        if ((dirtyFlags & 0x3008L) != 0) {
            this.boundView.setFont(dataFontFileNameGet);
        }
        if ((dirtyFlags & 0x3040L) != 0) {
            this.boundView.setTextAlignment(dataTextAlignGet);
        }
        if ((dirtyFlags & 0x3002L) != 0) {
            this.boundView.setScaleType(dataScaleTypeGet);
        }
        if ((dirtyFlags & 0x3800L) != 0) {
            this.boundView.setTextColor(dataFontColorGet);
        }
        if ((dirtyFlags & 0x3400L) != 0) {
            this.boundView.setFontPadding(dataPaddingGet);
        }
        if ((dirtyFlags & 0x3100L) != 0) {

            this.boundView.setLineBreakInfo(dataLineBreakInfoGet);
        }
        if ((dirtyFlags & 0x3001L) != 0) {

            this.boundView.setVisibility(dataIsVisibleGet);
        }
        if ((dirtyFlags & 0x3010L) != 0) {
            // Alpha is set only when the build SDK level is at least 11.
            if (getBuildSdkInt() >= 11) {

                this.boundView.setAlpha(dataAlphaGet);
            }
        }
    }

    // dirty flag
    /* flag mapping
        flag 0 (0x1L): data.isVisible
        flag 1 (0x2L): data.scaleType
        flag 2 (0x4L): data.text
        flag 3 (0x8L): data.font
        flag 4 (0x10L): data.alpha
        flag 5 (0x20L): data.layoutEngine
        flag 6 (0x40L): data.textAlign
        flag 7 (0x80L): data.selectable
        flag 8 (0x100L): data.lineBreakInfo
        flag 9 (0x200L): data.fontSizeInfo
        flag 10 (0x400L): data.padding
        flag 11 (0x800L): data.fontColor
        flag 12 (0x1000L): data
        flag 13 (0x2000L): null
        flag mapping end*/
}
