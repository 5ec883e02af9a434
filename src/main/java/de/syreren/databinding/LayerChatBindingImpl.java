/*
 * Binds a LayerChatViewModel to the LayerChatView at the root of a chat layout, using the Android
 * data binding library's ViewDataBinding machinery. setData and invalidateAll set bits in a shared
 * 64-bit dirty mask and ask for a rebind. Each of the 46 observables the model exposes is
 * registered under a local id from 0 to 45, and when one of them reports a change, onFieldChange
 * sets that id's bit and a rebind is requested. executeBindings then takes and clears the mask,
 * reads only the properties whose own bit, the data bit 46 or the full-refresh bit 47 is set,
 * re-registers those observables and pushes the values into the view's setters. Every read and
 * write of the mask happens while holding the binding's own monitor.
 */
package de.syreren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.syreren.BR;
import de.syreren.R;
import de.syreren.layers.subLayer.ChatLayer;

/**
 * Holds the root LayerChatView plus six child views found by id, and keeps the root in step with
 * the model through bits 0 to 47 of mDirtyFlags: bits 0 to 45 are single properties, bit 46 is a
 * new model and bit 47 forces everything.
 */
public class LayerChatBindingImpl extends LayerChatBinding {

    /**
     * No other layouts are included, so null is passed to mapBindings and hasPendingBindings has
     * no child bindings to ask.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each child view's resource id to its slot in the array that mapBindings fills; slot 0
     * is kept for the root view, which is why the numbering starts at 1.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // messageList lands in slot 1 and is later cast to RecyclerView; any change to these slot
        // numbers must be matched by the casts in the private constructor, or a ClassCastException
        // or a wrong view results.
        sViewsWithIds.put(R.id.messageList, 1);
        sViewsWithIds.put(R.id.input, 2);
        sViewsWithIds.put(R.id.uploadButton, 3);
        // sendButton (slot 4) and uploadButton (slot 3) are both cast to FloatingActionButton, so
        // swapping their slots would not fail at run time but would silently exchange the two
        // buttons.
        sViewsWithIds.put(R.id.sendButton, 4);
        sViewsWithIds.put(R.id.disabledText, 5);
        // Slot 6 is the highest index, so the array needs 7 entries, which is the count the public
        // constructor asks mapBindings for.
        sViewsWithIds.put(R.id.pdfPopUp, 6);
    }
    /**
     * The root view, taken from slot 0. It is the only view executeBindings writes to: every one
     * of the 46 model properties ends up in one of its setters.
     */
    @NonNull
    private final de.syreren.views.layer.views.LayerChatView layerChatView;

    /**
     * mapBindings walks the view tree under root and returns an array of 7 views, the root in slot
     * 0 plus the six ids listed in sViewsWithIds, which the private constructor then unpacks.
     */
    public LayerChatBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private LayerChatBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 46 is the number of observable slots the base class reserves for listeners; it has to
        // equal the count of local field ids used by onFieldChange and by updateRegistration in
        // executeBindings, 0 through 45, or a registration would fall outside the reserved slots.
        super(bindingComponent, root, 46
            , (android.widget.TextView) bindings[5]
            , (android.widget.EditText) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.FrameLayout) bindings[6]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[4]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[3]
            );
        // The root has no entry in sViewsWithIds; mapBindings still places it in slot 0, from
        // where it is cast to its custom view type.
        this.layerChatView = (de.syreren.views.layer.views.LayerChatView) bindings[0];
        // Clears the root's tag once mapping is done, so the view carries no leftover tag value.
        this.layerChatView.setTag(null);
        // Stores this binding on the root view, so the binding can later be looked up from the
        // view alone.
        setRootTag(root);
        // Marks everything dirty so the first pass pushes a value into every setter. If that pass
        // runs before setData, data is null and the view gets the defaults: null for objects, 0
        // for the unboxed colours, false for the booleans, setVisibility(0) and setAlpha(0f).
        invalidateAll();
    }

    /**
     * Forces a full rebind by setting only bit 47. Every mask tested in executeBindings contains
     * 0xc00000000000, that is bits 46 and 47, so for example 0x800000000000 & 0xc00000000001 is
     * non-zero and the messageAction block runs; the same holds for all 46 properties.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so pending single-property bits are dropped; nothing is
                // lost because bit 47 alone already selects every read block and every setter.
                mDirtyFlags = 0x800000000000L;
        }
        // requestRebind schedules a pass instead of binding at once, so several changes in a row
        // are handled by a single executeBindings.
        requestRebind();
    }

    /**
     * Reports whether a pass is still owed: any set bit in mDirtyFlags means some value has not
     * yet reached the view. executeBindings zeroes the mask as its first step, so this turns false
     * as soon as a pass starts, not when it ends.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // With no included child bindings, a zero mask is the whole answer.
        return false;
    }

    /**
     * Lets generic code set a layout variable by its BR id without knowing this class. Only
     * BR.data is known; the value is cast to LayerChatViewModel, so an object of another type
     * throws ClassCastException, while null passes the cast and clears the model.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerChatViewModel) variable);
        }
        else {
            // An unknown id is not an error: false tells the caller that this binding has no such
            // variable, and nothing is marked dirty.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Replaces the view model and requests a full reread. Null is allowed; the next pass then
     * calls updateRegistration with null for each slot, dropping the listeners on the old model's
     * observables, and sends the default values to the view.
     */
    public void setData(@Nullable de.syreren.views.layer.views.LayerChatViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 46 (0x400000000000) appears in every block mask, so all 46 properties are read
            // from the new model and their observables re-registered, the same work invalidateAll
            // causes.
            mDirtyFlags |= 0x400000000000L;
        }
        // The binding is itself observable; this tells its listeners that the data property
        // changed.
        notifyPropertyChanged(BR.data);
        // A pass is only scheduled here; executePendingBindings has to be called if the view must
        // hold the new values before the scheduled pass runs.
        super.requestRebind();
    }

    /**
     * Called by the base class when an observable registered under localFieldId reports a change.
     * The id selects a handler whose bit is 1 shifted left by that id, e.g. id 7 (alpha) sets 0x80
     * and id 44 sets 0x100000000000; a true result makes the base class request a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each cast matches the type passed to updateRegistration or updateLiveDataRegistration
        // for the same id in executeBindings. Ids 1, 3, 9, 10, 14, 16, 18, 22, 26, 28, 34 and 37
        // are LiveData; the other 34 are ObservableDelta types. Changing a model property's type
        // means changing both places.
        switch (localFieldId) {
            case 0 :
                return onChangeDataMessageAction((de.syreren.utils.ObservableDeltaField<ChatLayer.MessageAction>) object, fieldId);
            case 1 :
                return onChangeDataSystemMessageBackground((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeDataMessages((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerChatView.ChatMessageContainer[]>) object, fieldId);
            case 3 :
                return onChangeDataSendForeground((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeDataChatType((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeDataInitialMessage((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeDataImageUploadCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>>) object, fieldId);
            case 7 :
                return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
            case 8 :
                return onChangeDataPdfUploadCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>>) object, fieldId);
            case 9 :
                return onChangeDataSendBackground((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 10 :
                return onChangeDataMyForeground((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 11 :
                return onChangeDataMarkDownActive((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 12 :
                return onChangeDataRetryTitleText((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 13 :
                return onChangeDataRemoveMessageToSendCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit>>) object, fieldId);
            case 14 :
                return onChangeDataNameForeground((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 15 :
                return onChangeDataClearMessage((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 16 :
                return onChangeDataOtherForeground((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 17 :
                return onChangeDataImageCruncherConfig((de.syreren.utils.ObservableDeltaField<de.syreren.types.ImageCruncher>) object, fieldId);
            case 18 :
                return onChangeDataSystemMessageForeground((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 19 :
                return onChangeDataLinkProcessType((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 20 :
                return onChangeDataSendDisabledMessageFont((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 21 :
                return onChangeDataRetryDeclineText((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 22 :
                return onChangeDataMyBackground((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 23 :
                return onChangeDataFontSize((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 24 :
                return onChangeDataImageAdditionalHeaders((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.net.NetworkOptions.AdditionalHeader>>) object, fieldId);
            case 25 :
                return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
            case 26 :
                return onChangeDataDateForeground((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 27 :
                return onChangeDataSendDisabledMessageFontSize((de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize>) object, fieldId);
            case 28 :
                return onChangeDataInputForeground((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 29 :
                return onChangeDataSendDisabledMessage((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 30 :
                return onChangeDataMessageActionCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.util.List<de.syreren.Action>, kotlin.Unit>>) object, fieldId);
            case 31 :
                return onChangeDataFont((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 32 :
                return onChangeDataMosView((de.syreren.utils.ObservableDeltaField<de.syreren.MosView>) object, fieldId);
            case 33 :
                return onChangeDataSendDisabledMessageBackgroundColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 34 :
                return onChangeDataOtherBackground((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 35 :
                return onChangeDataLayerView((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.LayerView>) object, fieldId);
            case 36 :
                return onChangeDataRetryBodyText((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 37 :
                return onChangeDataInputBackground((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 38 :
                return onChangeDataNamedMessageActions((de.syreren.utils.ObservableDeltaField<java.util.Map<java.lang.String, de.syreren.layers.subLayer.ChatLayer.NamedMessageAction>>) object, fieldId);
            case 39 :
                return onChangeDataUploadTypes((de.syreren.utils.ObservableDeltaField<java.util.List<java.lang.Integer>>) object, fieldId);
            case 40 :
                return onChangeDataSendMessageCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.String, java.lang.Boolean, kotlin.Unit>>) object, fieldId);
            case 41 :
                return onChangeDataHtmlActive((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 42 :
                return onChangeDataImageAdditionalHeadersJSON((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.JSON>>) object, fieldId);
            case 43 :
                return onChangeDataSendEnabled((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 44 :
                return onChangeDataSendDisabledMessageFontColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 45 :
                return onChangeDataRetryConfirmationText((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
        }
        // Ids outside 0 to 45 set no flag and request no rebind.
        return false;
    }
    /**
     * Only a notification carrying BR._all counts as a change; one carrying any other property id
     * returns false and leaves mDirtyFlags untouched, so no rebind follows. Every handler below
     * keeps this rule; only the bit differs.
     */
    private boolean onChangeDataMessageAction(de.syreren.utils.ObservableDeltaField<ChatLayer.MessageAction> DataMessageAction, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0 selects the messageAction read block in executeBindings and the
                    // setMessageAction call, and nothing else.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * A LiveData colour: its value is unboxed with safeUnbox before setSystemMessageBackground, so
     * a LiveData with no value yet yields 0.
     */
    private boolean onChangeDataSystemMessageBackground(androidx.lifecycle.LiveData<java.lang.Integer> DataSystemMessageBackground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 2 (0x4) drives setMessages; the array is handed on as read, null when the model or the
     * field is null.
     */
    private boolean onChangeDataMessages(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerChatView.ChatMessageContainer[]> DataMessages, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Unlike most colours, sendForeground reaches the view boxed, so a LiveData with no value yet
     * gives setSendForeground null rather than 0.
     */
    private boolean onChangeDataSendForeground(androidx.lifecycle.LiveData<java.lang.Integer> DataSendForeground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 4 (0x10) covers chatType, a String passed unchanged to setChatType; no other property
     * shares this bit.
     */
    private boolean onChangeDataChatType(de.syreren.utils.ObservableDeltaField<java.lang.String> DataChatType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 5 (0x20) covers initialMessage, which the pass hands over late, after layerView and the
     * other settings.
     */
    private boolean onChangeDataInitialMessage(de.syreren.utils.ObservableDeltaField<java.lang.String> DataInitialMessage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 6 (0x40): a Function0 callback. The new callback object is handed to
     * setImageUploadCallback, not invoked; a missing model or field hands over null.
     */
    private boolean onChangeDataImageUploadCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> DataImageUploadCallback, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 7 (0x80): when the model or field is null the float default 0f is applied, which makes
     * the view fully transparent.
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
    /**
     * The PDF callback has its own bit, 0x100, separate from the image callback's 0x40, so
     * replacing one callback does not resend the other.
     */
    private boolean onChangeDataPdfUploadCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> DataPdfUploadCallback, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 9 (0x200): a LiveData colour that is unboxed, so an unset value becomes 0 in
     * setSendBackground.
     */
    private boolean onChangeDataSendBackground(androidx.lifecycle.LiveData<java.lang.Integer> DataSendBackground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 10 (0x400): myForeground is a LiveData colour passed unboxed; it changes independently
     * of myBackground on bit 22.
     */
    private boolean onChangeDataMyForeground(androidx.lifecycle.LiveData<java.lang.Integer> DataMyForeground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 11 (0x800): a boolean flag; with no model or field the view receives false.
     */
    private boolean onChangeDataMarkDownActive(de.syreren.utils.ObservableDeltaBoolean DataMarkDownActive, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * One of four retry texts on bits 12, 21, 36 and 45; each has its own setter, so changing one
     * does not resend the others.
     */
    private boolean onChangeDataRetryTitleText(de.syreren.utils.ObservableDeltaField<java.lang.String> DataRetryTitleText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 13 (0x2000): a callback taking an Integer; like the other callbacks, it is only handed
     * to the view, never called here.
     */
    private boolean onChangeDataRemoveMessageToSendCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit>> DataRemoveMessageToSendCallback, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 14 (0x4000): nameForeground is unboxed, so a LiveData without a value sends 0.
     */
    private boolean onChangeDataNameForeground(androidx.lifecycle.LiveData<java.lang.Integer> DataNameForeground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 15 (0x8000): clearMessage is an int from an ObservableDeltaInt, sent as 0 when the model
     * or field is absent.
     */
    private boolean onChangeDataClearMessage(de.syreren.utils.ObservableDeltaInt DataClearMessage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 16 (0x10000): otherForeground, an unboxed LiveData colour paired with otherBackground on
     * bit 34.
     */
    private boolean onChangeDataOtherForeground(androidx.lifecycle.LiveData<java.lang.Integer> DataOtherForeground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 17 (0x20000): the ImageCruncher object is passed as is to setImageCruncherConfig.
     */
    private boolean onChangeDataImageCruncherConfig(de.syreren.utils.ObservableDeltaField<de.syreren.types.ImageCruncher> DataImageCruncherConfig, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 18 (0x40000): the foreground partner of systemMessageBackground on bit 1; both are
     * unboxed.
     */
    private boolean onChangeDataSystemMessageForeground(androidx.lifecycle.LiveData<java.lang.Integer> DataSystemMessageForeground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 19 (0x80000): an ObservableDeltaField of Integer, not LiveData, and it is not unboxed,
     * so null can reach setLinkProcessType.
     */
    private boolean onChangeDataLinkProcessType(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataLinkProcessType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 20 (0x100000) belongs to the disabled-message group, bits 20, 27, 29, 33 and 44, each
     * with its own setter on the view.
     */
    private boolean onChangeDataSendDisabledMessageFont(de.syreren.utils.ObservableDeltaField<java.lang.String> DataSendDisabledMessageFont, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 21 (0x200000): the decline text of the retry group, independent of the other three retry
     * bits.
     */
    private boolean onChangeDataRetryDeclineText(de.syreren.utils.ObservableDeltaField<java.lang.String> DataRetryDeclineText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 22 (0x400000): myBackground is unboxed before setMyBackground, so an unset LiveData
     * yields 0.
     */
    private boolean onChangeDataMyBackground(androidx.lifecycle.LiveData<java.lang.Integer> DataMyBackground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 23 (0x800000): fontSize here is a String, unlike sendDisabledMessageFontSize on bit 27,
     * which is a UnitSize.
     */
    private boolean onChangeDataFontSize(de.syreren.utils.ObservableDeltaField<java.lang.String> DataFontSize, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 24 (0x1000000): the header list as AdditionalHeader objects; the JSON form of the
     * headers has its own bit, 42.
     */
    private boolean onChangeDataImageAdditionalHeaders(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.net.NetworkOptions.AdditionalHeader>> DataImageAdditionalHeaders, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 25 (0x2000000): the int goes straight to View.setVisibility, so the default 0 equals
     * View.VISIBLE.
     */
    private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 26 (0x4000000): dateForeground, an unboxed LiveData colour.
     */
    private boolean onChangeDataDateForeground(androidx.lifecycle.LiveData<java.lang.Integer> DataDateForeground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 27 (0x8000000): a UnitSize object passed to setSendDisabledMessageFontSize unchanged.
     */
    private boolean onChangeDataSendDisabledMessageFontSize(de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> DataSendDisabledMessageFontSize, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 28 (0x10000000): inputForeground is passed boxed, so null reaches setInputForeground
     * when the LiveData has no value.
     */
    private boolean onChangeDataInputForeground(androidx.lifecycle.LiveData<java.lang.Integer> DataInputForeground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 29 (0x20000000): the disabled-message text itself, a String.
     */
    private boolean onChangeDataSendDisabledMessage(de.syreren.utils.ObservableDeltaField<java.lang.String> DataSendDisabledMessage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 30 (0x40000000): a callback taking a list of Action; it is handed to the view, not
     * called.
     */
    private boolean onChangeDataMessageActionCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.util.List<de.syreren.Action>, kotlin.Unit>> DataMessageActionCallback, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 31 (0x80000000) is already beyond the positive int range, one reason the mask is a long.
     */
    private boolean onChangeDataFont(de.syreren.utils.ObservableDeltaField<java.lang.String> DataFont, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 32 (0x100000000) is the first bit that does not fit in 32 bits at all; it works only
     * because mDirtyFlags is a long.
     */
    private boolean onChangeDataMosView(de.syreren.utils.ObservableDeltaField<de.syreren.MosView> DataMosView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 33 (0x200000000): an ObservableDeltaField of Integer, passed boxed to
     * setSendDisabledMessageBackgroundColor.
     */
    private boolean onChangeDataSendDisabledMessageBackgroundColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataSendDisabledMessageBackgroundColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 34 (0x400000000): otherBackground is a LiveData colour and is unboxed, so unset means 0.
     */
    private boolean onChangeDataOtherBackground(androidx.lifecycle.LiveData<java.lang.Integer> DataOtherBackground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 35 (0x800000000): the LayerView object is passed to setLayerView unchanged.
     */
    private boolean onChangeDataLayerView(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.LayerView> DataLayerView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 36 (0x1000000000): the body text of the retry group.
     */
    private boolean onChangeDataRetryBodyText(de.syreren.utils.ObservableDeltaField<java.lang.String> DataRetryBodyText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 37 (0x2000000000): inputBackground, like inputForeground, is passed boxed, so null is
     * possible.
     */
    private boolean onChangeDataInputBackground(androidx.lifecycle.LiveData<java.lang.Integer> DataInputBackground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 38 (0x4000000000): a map from String to NamedMessageAction, handed over as is.
     */
    private boolean onChangeDataNamedMessageActions(de.syreren.utils.ObservableDeltaField<java.util.Map<java.lang.String, de.syreren.layers.subLayer.ChatLayer.NamedMessageAction>> DataNamedMessageActions, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 39 (0x8000000000): the list of Integer upload types; null when the model or field is
     * missing.
     */
    private boolean onChangeDataUploadTypes(de.syreren.utils.ObservableDeltaField<java.util.List<java.lang.Integer>> DataUploadTypes, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 40 (0x10000000000): a callback taking a String and a Boolean; its setter is the first
     * one called in each pass.
     */
    private boolean onChangeDataSendMessageCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.String, java.lang.Boolean, kotlin.Unit>> DataSendMessageCallback, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 41 (0x20000000000): a boolean defaulting to false, set in the same pass just before the
     * markDownActive flag when both are dirty.
     */
    private boolean onChangeDataHtmlActive(de.syreren.utils.ObservableDeltaBoolean DataHtmlActive, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 42 (0x40000000000): the header list in JSON form, set right after the AdditionalHeader
     * form when both are dirty.
     */
    private boolean onChangeDataImageAdditionalHeadersJSON(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.JSON>> DataImageAdditionalHeadersJSON, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 43 (0x80000000000): its block mask is 0xc80000000000, bit 43 plus bits 46 and 47.
     */
    private boolean onChangeDataSendEnabled(de.syreren.utils.ObservableDeltaBoolean DataSendEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x100000000000 is 1 shifted left by 44; its block mask is 0xd00000000000, since
     * 0xc00000000000 plus 0x100000000000 fall into the same hex digit.
     */
    private boolean onChangeDataSendDisabledMessageFontColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataSendDisabledMessageFontColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 45 (0x200000000000) is the highest property bit; 0xc00000000000 | 0x200000000000 =
     * 0xe00000000000. Bits 46 and 47 have no handler: only setData and invalidateAll set them.
     */
    private boolean onChangeDataRetryConfirmationText(de.syreren.utils.ObservableDeltaField<java.lang.String> DataRetryConfirmationText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in two phases: it first reads each selected property from the model and re-registers
     * its observable, then calls the view setters, so all setters get values taken in the same
     * pass. A property is handled when its own bit, bit 46 or bit 47 is set; a font change alone
     * gives dirtyFlags 0x80000000, which matches only the font block and only setFont.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the mask under one lock means a change that arrives while this pass
        // runs sets a fresh bit and asks for another pass instead of being wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mData is read once into a local, so the whole pass works on one model even if setData is
        // called meanwhile.
        de.syreren.views.layer.views.LayerChatViewModel data = mData;
        // Locals start at null, 0, false or 0f; these are the values sent when data or an
        // observable is null. When a block is skipped its local keeps the default, but the
        // matching setter is skipped too because it tests the same mask.
        de.syreren.utils.ObservableDeltaField<de.syreren.layers.subLayer.ChatLayer.MessageAction> dataMessageAction = null;
        de.syreren.layers.subLayer.ChatLayer.MessageAction dataMessageActionGet = null;
        androidx.lifecycle.LiveData<java.lang.Integer> dataSystemMessageBackground = null;
        java.lang.Integer dataSystemMessageBackgroundGetValue = null;
        // These int twins hold the unboxed form of a LiveData colour; ViewDataBinding.safeUnbox
        // turns null into 0 instead of throwing.
        int safeUnboxDataSystemMessageBackgroundGetValue = 0;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerChatView.ChatMessageContainer[]> dataMessages = null;
        de.syreren.views.layer.views.LayerChatView.ChatMessageContainer[] dataMessagesGet = null;
        androidx.lifecycle.LiveData<java.lang.Integer> dataSendForeground = null;
        java.lang.Integer dataSendForegroundGetValue = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataChatType = null;
        java.lang.String dataChatTypeGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataInitialMessage = null;
        java.lang.String dataInitialMessageGet = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> dataImageUploadCallback = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> dataImageUploadCallbackGet = null;
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        float dataAlphaGet = 0f;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> dataPdfUploadCallback = null;
        kotlin.jvm.functions.Function0<kotlin.Unit> dataPdfUploadCallbackGet = null;
        androidx.lifecycle.LiveData<java.lang.Integer> dataSendBackground = null;
        java.lang.Integer dataSendBackgroundGetValue = null;
        int safeUnboxDataSendBackgroundGetValue = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> dataMyForeground = null;
        java.lang.Integer dataMyForegroundGetValue = null;
        int safeUnboxDataMyForegroundGetValue = 0;
        de.syreren.utils.ObservableDeltaBoolean dataMarkDownActive = null;
        boolean dataMarkDownActiveGet = false;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataRetryTitleText = null;
        java.lang.String dataRetryTitleTextGet = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit>> dataRemoveMessageToSendCallback = null;
        kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit> dataRemoveMessageToSendCallbackGet = null;
        androidx.lifecycle.LiveData<java.lang.Integer> dataNameForeground = null;
        java.lang.Integer dataNameForegroundGetValue = null;
        int safeUnboxDataNameForegroundGetValue = 0;
        de.syreren.utils.ObservableDeltaInt dataClearMessage = null;
        int dataClearMessageGet = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> dataOtherForeground = null;
        java.lang.Integer dataOtherForegroundGetValue = null;
        int safeUnboxDataOtherForegroundGetValue = 0;
        de.syreren.utils.ObservableDeltaField<de.syreren.types.ImageCruncher> dataImageCruncherConfig = null;
        de.syreren.types.ImageCruncher dataImageCruncherConfigGet = null;
        androidx.lifecycle.LiveData<java.lang.Integer> dataSystemMessageForeground = null;
        java.lang.Integer dataSystemMessageForegroundGetValue = null;
        int safeUnboxDataSystemMessageForegroundGetValue = 0;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataLinkProcessType = null;
        java.lang.Integer dataLinkProcessTypeGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataSendDisabledMessageFont = null;
        java.lang.String dataSendDisabledMessageFontGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataRetryDeclineText = null;
        java.lang.String dataRetryDeclineTextGet = null;
        androidx.lifecycle.LiveData<java.lang.Integer> dataMyBackground = null;
        java.lang.Integer dataMyBackgroundGetValue = null;
        int safeUnboxDataMyBackgroundGetValue = 0;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataFontSize = null;
        java.lang.String dataFontSizeGet = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.net.NetworkOptions.AdditionalHeader>> dataImageAdditionalHeaders = null;
        java.util.List<de.syreren.net.NetworkOptions.AdditionalHeader> dataImageAdditionalHeadersGet = null;
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        int dataIsVisibleGet = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> dataDateForeground = null;
        java.lang.Integer dataDateForegroundGetValue = null;
        int safeUnboxDataDateForegroundGetValue = 0;
        de.syreren.utils.ObservableDeltaField<de.syreren.utils.UnitSize> dataSendDisabledMessageFontSize = null;
        de.syreren.utils.UnitSize dataSendDisabledMessageFontSizeGet = null;
        androidx.lifecycle.LiveData<java.lang.Integer> dataInputForeground = null;
        java.lang.Integer dataInputForegroundGetValue = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataSendDisabledMessage = null;
        java.lang.String dataSendDisabledMessageGet = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.util.List<de.syreren.Action>, kotlin.Unit>> dataMessageActionCallback = null;
        kotlin.jvm.functions.Function1<java.util.List<de.syreren.Action>, kotlin.Unit> dataMessageActionCallbackGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataFont = null;
        java.lang.String dataFontGet = null;
        de.syreren.utils.ObservableDeltaField<de.syreren.MosView> dataMosView = null;
        de.syreren.MosView dataMosViewGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataSendDisabledMessageBackgroundColor = null;
        java.lang.Integer dataSendDisabledMessageBackgroundColorGet = null;
        androidx.lifecycle.LiveData<java.lang.Integer> dataOtherBackground = null;
        java.lang.Integer dataOtherBackgroundGetValue = null;
        int safeUnboxDataOtherBackgroundGetValue = 0;
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.LayerView> dataLayerView = null;
        de.syreren.views.layer.LayerView dataLayerViewGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataRetryBodyText = null;
        java.lang.String dataRetryBodyTextGet = null;
        androidx.lifecycle.LiveData<java.lang.Integer> dataInputBackground = null;
        java.lang.Integer dataInputBackgroundGetValue = null;
        de.syreren.utils.ObservableDeltaField<java.util.Map<java.lang.String, de.syreren.layers.subLayer.ChatLayer.NamedMessageAction>> dataNamedMessageActions = null;
        java.util.Map<java.lang.String, de.syreren.layers.subLayer.ChatLayer.NamedMessageAction> dataNamedMessageActionsGet = null;
        de.syreren.utils.ObservableDeltaField<java.util.List<java.lang.Integer>> dataUploadTypes = null;
        java.util.List<java.lang.Integer> dataUploadTypesGet = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.String, java.lang.Boolean, kotlin.Unit>> dataSendMessageCallback = null;
        kotlin.jvm.functions.Function2<java.lang.String, java.lang.Boolean, kotlin.Unit> dataSendMessageCallbackGet = null;
        de.syreren.utils.ObservableDeltaBoolean dataHtmlActive = null;
        boolean dataHtmlActiveGet = false;
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.JSON>> dataImageAdditionalHeadersJSON = null;
        java.util.List<de.syreren.JSON> dataImageAdditionalHeadersJSONGet = null;
        de.syreren.utils.ObservableDeltaBoolean dataSendEnabled = null;
        boolean dataSendEnabledGet = false;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataSendDisabledMessageFontColor = null;
        java.lang.Integer dataSendDisabledMessageFontColorGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataRetryConfirmationText = null;
        java.lang.String dataRetryConfirmationTextGet = null;

        // 0xffffffffffff covers bits 0 to 47, so the whole read phase is skipped only when no
        // known bit is set.
        if ((dirtyFlags & 0xffffffffffffL) != 0) {


            // Mask 0xc00000000001 is bit 0 plus bits 46 and 47; every block below follows this
            // pattern with its own bit.
            if ((dirtyFlags & 0xc00000000001L) != 0) {

                    if (data != null) {
                        // read data.messageAction
                        dataMessageAction = data.getMessageAction();
                    }
                    // The registration runs even when data is null: passing null drops the
                    // listener on whatever object held slot 0 before, so an old model's observable
                    // stops triggering rebinds.
                    updateRegistration(0, dataMessageAction);


                    // get() is only called on a non-null field; otherwise dataMessageActionGet
                    // keeps its null default and setMessageAction receives null.
                    if (dataMessageAction != null) {
                        // read data.messageAction.get()
                        dataMessageActionGet = dataMessageAction.get();
                    }
            }
            // The first LiveData block; LiveData values are read with getValue() rather than
            // get().
            if ((dirtyFlags & 0xc00000000002L) != 0) {

                    if (data != null) {
                        // read data.systemMessageBackground
                        dataSystemMessageBackground = data.getSystemMessageBackground();
                    }
                    // updateLiveDataRegistration is the LiveData counterpart; LiveData is only
                    // observed once a lifecycle owner has been set on the binding, and without one
                    // later changes to this colour do not trigger a pass.
                    updateLiveDataRegistration(1, dataSystemMessageBackground);


                    // A LiveData that has never been given a value returns null from getValue();
                    // safeUnbox then turns it into 0, so setSystemMessageBackground always
                    // receives an int.
                    if (dataSystemMessageBackground != null) {
                        // read data.systemMessageBackground.getValue()
                        dataSystemMessageBackgroundGetValue = dataSystemMessageBackground.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(data.systemMessageBackground.getValue())
                    safeUnboxDataSystemMessageBackgroundGetValue = androidx.databinding.ViewDataBinding.safeUnbox(dataSystemMessageBackgroundGetValue);
            }
            // Bit 2 block; the array reference itself is observed, so replacing the array triggers
            // a pass, and the binding registers no listener on individual elements.
            if ((dirtyFlags & 0xc00000000004L) != 0) {

                    if (data != null) {
                        // read data.messages
                        dataMessages = data.getMessages();
                    }
                    updateRegistration(2, dataMessages);


                    if (dataMessages != null) {
                        // read data.messages.get()
                        dataMessagesGet = dataMessages.get();
                    }
            }
            // sendForeground's block has no safeUnbox step, unlike the unboxed colour blocks.
            if ((dirtyFlags & 0xc00000000008L) != 0) {

                    if (data != null) {
                        // read data.sendForeground
                        dataSendForeground = data.getSendForeground();
                    }
                    updateLiveDataRegistration(3, dataSendForeground);


                    // The boxed Integer read here, possibly null, is what setSendForeground
                    // receives.
                    if (dataSendForeground != null) {
                        // read data.sendForeground.getValue()
                        dataSendForegroundGetValue = dataSendForeground.getValue();
                    }
            }
            if ((dirtyFlags & 0xc00000000010L) != 0) {

                    if (data != null) {
                        // read data.chatType
                        dataChatType = data.getChatType();
                    }
                    updateRegistration(4, dataChatType);


                    if (dataChatType != null) {
                        // read data.chatType.get()
                        dataChatTypeGet = dataChatType.get();
                    }
            }
            if ((dirtyFlags & 0xc00000000020L) != 0) {

                    if (data != null) {
                        // read data.initialMessage
                        dataInitialMessage = data.getInitialMessage();
                    }
                    updateRegistration(5, dataInitialMessage);


                    if (dataInitialMessage != null) {
                        // read data.initialMessage.get()
                        dataInitialMessageGet = dataInitialMessage.get();
                    }
            }
            if ((dirtyFlags & 0xc00000000040L) != 0) {

                    if (data != null) {
                        // read data.imageUploadCallback
                        dataImageUploadCallback = data.getImageUploadCallback();
                    }
                    updateRegistration(6, dataImageUploadCallback);


                    if (dataImageUploadCallback != null) {
                        // read data.imageUploadCallback.get()
                        dataImageUploadCallbackGet = dataImageUploadCallback.get();
                    }
            }
            // The alpha block; ObservableDeltaFloat.get() yields a primitive float, so the local
            // needs no unboxing.
            if ((dirtyFlags & 0xc00000000080L) != 0) {

                    if (data != null) {
                        // read data.alpha
                        dataAlpha = data.getAlpha();
                    }
                    updateRegistration(7, dataAlpha);


                    // With a null field the local stays at 0f, the value the alpha setter then
                    // applies.
                    if (dataAlpha != null) {
                        // read data.alpha.get()
                        dataAlphaGet = dataAlpha.get();
                    }
            }
            if ((dirtyFlags & 0xc00000000100L) != 0) {

                    if (data != null) {
                        // read data.pdfUploadCallback
                        dataPdfUploadCallback = data.getPdfUploadCallback();
                    }
                    updateRegistration(8, dataPdfUploadCallback);


                    if (dataPdfUploadCallback != null) {
                        // read data.pdfUploadCallback.get()
                        dataPdfUploadCallbackGet = dataPdfUploadCallback.get();
                    }
            }
            // sendBackground, unlike sendForeground on bit 3, goes through safeUnbox, so its
            // setter always gets an int.
            if ((dirtyFlags & 0xc00000000200L) != 0) {

                    if (data != null) {
                        // read data.sendBackground
                        dataSendBackground = data.getSendBackground();
                    }
                    updateLiveDataRegistration(9, dataSendBackground);


                    if (dataSendBackground != null) {
                        // read data.sendBackground.getValue()
                        dataSendBackgroundGetValue = dataSendBackground.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(data.sendBackground.getValue())
                    safeUnboxDataSendBackgroundGetValue = androidx.databinding.ViewDataBinding.safeUnbox(dataSendBackgroundGetValue);
            }
            if ((dirtyFlags & 0xc00000000400L) != 0) {

                    if (data != null) {
                        // read data.myForeground
                        dataMyForeground = data.getMyForeground();
                    }
                    updateLiveDataRegistration(10, dataMyForeground);


                    if (dataMyForeground != null) {
                        // read data.myForeground.getValue()
                        dataMyForegroundGetValue = dataMyForeground.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(data.myForeground.getValue())
                    safeUnboxDataMyForegroundGetValue = androidx.databinding.ViewDataBinding.safeUnbox(dataMyForegroundGetValue);
            }
            if ((dirtyFlags & 0xc00000000800L) != 0) {

                    if (data != null) {
                        // read data.markDownActive
                        dataMarkDownActive = data.getMarkDownActive();
                    }
                    updateRegistration(11, dataMarkDownActive);


                    if (dataMarkDownActive != null) {
                        // read data.markDownActive.get()
                        dataMarkDownActiveGet = dataMarkDownActive.get();
                    }
            }
            if ((dirtyFlags & 0xc00000001000L) != 0) {

                    if (data != null) {
                        // read data.retryTitleText
                        dataRetryTitleText = data.getRetryTitleText();
                    }
                    updateRegistration(12, dataRetryTitleText);


                    if (dataRetryTitleText != null) {
                        // read data.retryTitleText.get()
                        dataRetryTitleTextGet = dataRetryTitleText.get();
                    }
            }
            if ((dirtyFlags & 0xc00000002000L) != 0) {

                    if (data != null) {
                        // read data.removeMessageToSendCallback
                        dataRemoveMessageToSendCallback = data.getRemoveMessageToSendCallback();
                    }
                    updateRegistration(13, dataRemoveMessageToSendCallback);


                    if (dataRemoveMessageToSendCallback != null) {
                        // read data.removeMessageToSendCallback.get()
                        dataRemoveMessageToSendCallbackGet = dataRemoveMessageToSendCallback.get();
                    }
            }
            if ((dirtyFlags & 0xc00000004000L) != 0) {

                    if (data != null) {
                        // read data.nameForeground
                        dataNameForeground = data.getNameForeground();
                    }
                    updateLiveDataRegistration(14, dataNameForeground);


                    if (dataNameForeground != null) {
                        // read data.nameForeground.getValue()
                        dataNameForegroundGetValue = dataNameForeground.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(data.nameForeground.getValue())
                    safeUnboxDataNameForegroundGetValue = androidx.databinding.ViewDataBinding.safeUnbox(dataNameForegroundGetValue);
            }
            // clearMessage is read as a primitive int, defaulting to 0 without a null check on the
            // value.
            if ((dirtyFlags & 0xc00000008000L) != 0) {

                    if (data != null) {
                        // read data.clearMessage
                        dataClearMessage = data.getClearMessage();
                    }
                    updateRegistration(15, dataClearMessage);


                    if (dataClearMessage != null) {
                        // read data.clearMessage.get()
                        dataClearMessageGet = dataClearMessage.get();
                    }
            }
            if ((dirtyFlags & 0xc00000010000L) != 0) {

                    if (data != null) {
                        // read data.otherForeground
                        dataOtherForeground = data.getOtherForeground();
                    }
                    updateLiveDataRegistration(16, dataOtherForeground);


                    if (dataOtherForeground != null) {
                        // read data.otherForeground.getValue()
                        dataOtherForegroundGetValue = dataOtherForeground.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(data.otherForeground.getValue())
                    safeUnboxDataOtherForegroundGetValue = androidx.databinding.ViewDataBinding.safeUnbox(dataOtherForegroundGetValue);
            }
            if ((dirtyFlags & 0xc00000020000L) != 0) {

                    if (data != null) {
                        // read data.imageCruncherConfig
                        dataImageCruncherConfig = data.getImageCruncherConfig();
                    }
                    updateRegistration(17, dataImageCruncherConfig);


                    if (dataImageCruncherConfig != null) {
                        // read data.imageCruncherConfig.get()
                        dataImageCruncherConfigGet = dataImageCruncherConfig.get();
                    }
            }
            if ((dirtyFlags & 0xc00000040000L) != 0) {

                    if (data != null) {
                        // read data.systemMessageForeground
                        dataSystemMessageForeground = data.getSystemMessageForeground();
                    }
                    updateLiveDataRegistration(18, dataSystemMessageForeground);


                    if (dataSystemMessageForeground != null) {
                        // read data.systemMessageForeground.getValue()
                        dataSystemMessageForegroundGetValue = dataSystemMessageForeground.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(data.systemMessageForeground.getValue())
                    safeUnboxDataSystemMessageForegroundGetValue = androidx.databinding.ViewDataBinding.safeUnbox(dataSystemMessageForegroundGetValue);
            }
            // linkProcessType is an ObservableDeltaField of Integer; its value is passed on
            // without unboxing.
            if ((dirtyFlags & 0xc00000080000L) != 0) {

                    if (data != null) {
                        // read data.linkProcessType
                        dataLinkProcessType = data.getLinkProcessType();
                    }
                    updateRegistration(19, dataLinkProcessType);


                    if (dataLinkProcessType != null) {
                        // read data.linkProcessType.get()
                        dataLinkProcessTypeGet = dataLinkProcessType.get();
                    }
            }
            if ((dirtyFlags & 0xc00000100000L) != 0) {

                    if (data != null) {
                        // read data.sendDisabledMessageFont
                        dataSendDisabledMessageFont = data.getSendDisabledMessageFont();
                    }
                    updateRegistration(20, dataSendDisabledMessageFont);


                    if (dataSendDisabledMessageFont != null) {
                        // read data.sendDisabledMessageFont.get()
                        dataSendDisabledMessageFontGet = dataSendDisabledMessageFont.get();
                    }
            }
            if ((dirtyFlags & 0xc00000200000L) != 0) {

                    if (data != null) {
                        // read data.retryDeclineText
                        dataRetryDeclineText = data.getRetryDeclineText();
                    }
                    updateRegistration(21, dataRetryDeclineText);


                    if (dataRetryDeclineText != null) {
                        // read data.retryDeclineText.get()
                        dataRetryDeclineTextGet = dataRetryDeclineText.get();
                    }
            }
            if ((dirtyFlags & 0xc00000400000L) != 0) {

                    if (data != null) {
                        // read data.myBackground
                        dataMyBackground = data.getMyBackground();
                    }
                    updateLiveDataRegistration(22, dataMyBackground);


                    if (dataMyBackground != null) {
                        // read data.myBackground.getValue()
                        dataMyBackgroundGetValue = dataMyBackground.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(data.myBackground.getValue())
                    safeUnboxDataMyBackgroundGetValue = androidx.databinding.ViewDataBinding.safeUnbox(dataMyBackgroundGetValue);
            }
            if ((dirtyFlags & 0xc00000800000L) != 0) {

                    if (data != null) {
                        // read data.fontSize
                        dataFontSize = data.getFontSize();
                    }
                    updateRegistration(23, dataFontSize);


                    if (dataFontSize != null) {
                        // read data.fontSize.get()
                        dataFontSizeGet = dataFontSize.get();
                    }
            }
            if ((dirtyFlags & 0xc00001000000L) != 0) {

                    if (data != null) {
                        // read data.imageAdditionalHeaders
                        dataImageAdditionalHeaders = data.getImageAdditionalHeaders();
                    }
                    updateRegistration(24, dataImageAdditionalHeaders);


                    if (dataImageAdditionalHeaders != null) {
                        // read data.imageAdditionalHeaders.get()
                        dataImageAdditionalHeadersGet = dataImageAdditionalHeaders.get();
                    }
            }
            // The model's getter here is isVisible(), not a get-prefixed name, and it returns an
            // ObservableDeltaInt rather than a boolean.
            if ((dirtyFlags & 0xc00002000000L) != 0) {

                    if (data != null) {
                        // read data.isVisible
                        dataIsVisible = data.isVisible();
                    }
                    updateRegistration(25, dataIsVisible);


                    if (dataIsVisible != null) {
                        // read data.isVisible.get()
                        dataIsVisibleGet = dataIsVisible.get();
                    }
            }
            if ((dirtyFlags & 0xc00004000000L) != 0) {

                    if (data != null) {
                        // read data.dateForeground
                        dataDateForeground = data.getDateForeground();
                    }
                    updateLiveDataRegistration(26, dataDateForeground);


                    if (dataDateForeground != null) {
                        // read data.dateForeground.getValue()
                        dataDateForegroundGetValue = dataDateForeground.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(data.dateForeground.getValue())
                    safeUnboxDataDateForegroundGetValue = androidx.databinding.ViewDataBinding.safeUnbox(dataDateForegroundGetValue);
            }
            if ((dirtyFlags & 0xc00008000000L) != 0) {

                    if (data != null) {
                        // read data.sendDisabledMessageFontSize
                        dataSendDisabledMessageFontSize = data.getSendDisabledMessageFontSize();
                    }
                    updateRegistration(27, dataSendDisabledMessageFontSize);


                    if (dataSendDisabledMessageFontSize != null) {
                        // read data.sendDisabledMessageFontSize.get()
                        dataSendDisabledMessageFontSizeGet = dataSendDisabledMessageFontSize.get();
                    }
            }
            // inputForeground, like sendForeground and inputBackground, is passed boxed to its
            // setter.
            if ((dirtyFlags & 0xc00010000000L) != 0) {

                    if (data != null) {
                        // read data.inputForeground
                        dataInputForeground = data.getInputForeground();
                    }
                    updateLiveDataRegistration(28, dataInputForeground);


                    if (dataInputForeground != null) {
                        // read data.inputForeground.getValue()
                        dataInputForegroundGetValue = dataInputForeground.getValue();
                    }
            }
            if ((dirtyFlags & 0xc00020000000L) != 0) {

                    if (data != null) {
                        // read data.sendDisabledMessage
                        dataSendDisabledMessage = data.getSendDisabledMessage();
                    }
                    updateRegistration(29, dataSendDisabledMessage);


                    if (dataSendDisabledMessage != null) {
                        // read data.sendDisabledMessage.get()
                        dataSendDisabledMessageGet = dataSendDisabledMessage.get();
                    }
            }
            if ((dirtyFlags & 0xc00040000000L) != 0) {

                    if (data != null) {
                        // read data.messageActionCallback
                        dataMessageActionCallback = data.getMessageActionCallback();
                    }
                    updateRegistration(30, dataMessageActionCallback);


                    if (dataMessageActionCallback != null) {
                        // read data.messageActionCallback.get()
                        dataMessageActionCallbackGet = dataMessageActionCallback.get();
                    }
            }
            if ((dirtyFlags & 0xc00080000000L) != 0) {

                    if (data != null) {
                        // read data.font
                        dataFont = data.getFont();
                    }
                    updateRegistration(31, dataFont);


                    if (dataFont != null) {
                        // read data.font.get()
                        dataFontGet = dataFont.get();
                    }
            }
            // mosView is the first property whose bit lies above bit 31, so its mask
            // 0xc00100000000 cannot be written as an int.
            if ((dirtyFlags & 0xc00100000000L) != 0) {

                    if (data != null) {
                        // read data.mosView
                        dataMosView = data.getMosView();
                    }
                    updateRegistration(32, dataMosView);


                    if (dataMosView != null) {
                        // read data.mosView.get()
                        dataMosViewGet = dataMosView.get();
                    }
            }
            if ((dirtyFlags & 0xc00200000000L) != 0) {

                    if (data != null) {
                        // read data.sendDisabledMessageBackgroundColor
                        dataSendDisabledMessageBackgroundColor = data.getSendDisabledMessageBackgroundColor();
                    }
                    updateRegistration(33, dataSendDisabledMessageBackgroundColor);


                    if (dataSendDisabledMessageBackgroundColor != null) {
                        // read data.sendDisabledMessageBackgroundColor.get()
                        dataSendDisabledMessageBackgroundColorGet = dataSendDisabledMessageBackgroundColor.get();
                    }
            }
            if ((dirtyFlags & 0xc00400000000L) != 0) {

                    if (data != null) {
                        // read data.otherBackground
                        dataOtherBackground = data.getOtherBackground();
                    }
                    updateLiveDataRegistration(34, dataOtherBackground);


                    if (dataOtherBackground != null) {
                        // read data.otherBackground.getValue()
                        dataOtherBackgroundGetValue = dataOtherBackground.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(data.otherBackground.getValue())
                    safeUnboxDataOtherBackgroundGetValue = androidx.databinding.ViewDataBinding.safeUnbox(dataOtherBackgroundGetValue);
            }
            if ((dirtyFlags & 0xc00800000000L) != 0) {

                    if (data != null) {
                        // read data.layerView
                        dataLayerView = data.getLayerView();
                    }
                    updateRegistration(35, dataLayerView);


                    if (dataLayerView != null) {
                        // read data.layerView.get()
                        dataLayerViewGet = dataLayerView.get();
                    }
            }
            if ((dirtyFlags & 0xc01000000000L) != 0) {

                    if (data != null) {
                        // read data.retryBodyText
                        dataRetryBodyText = data.getRetryBodyText();
                    }
                    updateRegistration(36, dataRetryBodyText);


                    if (dataRetryBodyText != null) {
                        // read data.retryBodyText.get()
                        dataRetryBodyTextGet = dataRetryBodyText.get();
                    }
            }
            // inputBackground keeps its boxed value; null reaches setInputBackground when the
            // LiveData is unset.
            if ((dirtyFlags & 0xc02000000000L) != 0) {

                    if (data != null) {
                        // read data.inputBackground
                        dataInputBackground = data.getInputBackground();
                    }
                    updateLiveDataRegistration(37, dataInputBackground);


                    if (dataInputBackground != null) {
                        // read data.inputBackground.getValue()
                        dataInputBackgroundGetValue = dataInputBackground.getValue();
                    }
            }
            if ((dirtyFlags & 0xc04000000000L) != 0) {

                    if (data != null) {
                        // read data.namedMessageActions
                        dataNamedMessageActions = data.getNamedMessageActions();
                    }
                    updateRegistration(38, dataNamedMessageActions);


                    if (dataNamedMessageActions != null) {
                        // read data.namedMessageActions.get()
                        dataNamedMessageActionsGet = dataNamedMessageActions.get();
                    }
            }
            if ((dirtyFlags & 0xc08000000000L) != 0) {

                    if (data != null) {
                        // read data.uploadTypes
                        dataUploadTypes = data.getUploadTypes();
                    }
                    updateRegistration(39, dataUploadTypes);


                    if (dataUploadTypes != null) {
                        // read data.uploadTypes.get()
                        dataUploadTypesGet = dataUploadTypes.get();
                    }
            }
            if ((dirtyFlags & 0xc10000000000L) != 0) {

                    if (data != null) {
                        // read data.sendMessageCallback
                        dataSendMessageCallback = data.getSendMessageCallback();
                    }
                    updateRegistration(40, dataSendMessageCallback);


                    if (dataSendMessageCallback != null) {
                        // read data.sendMessageCallback.get()
                        dataSendMessageCallbackGet = dataSendMessageCallback.get();
                    }
            }
            if ((dirtyFlags & 0xc20000000000L) != 0) {

                    if (data != null) {
                        // read data.htmlActive
                        dataHtmlActive = data.getHtmlActive();
                    }
                    updateRegistration(41, dataHtmlActive);


                    if (dataHtmlActive != null) {
                        // read data.htmlActive.get()
                        dataHtmlActiveGet = dataHtmlActive.get();
                    }
            }
            if ((dirtyFlags & 0xc40000000000L) != 0) {

                    if (data != null) {
                        // read data.imageAdditionalHeadersJSON
                        dataImageAdditionalHeadersJSON = data.getImageAdditionalHeadersJSON();
                    }
                    updateRegistration(42, dataImageAdditionalHeadersJSON);


                    if (dataImageAdditionalHeadersJSON != null) {
                        // read data.imageAdditionalHeadersJSON.get()
                        dataImageAdditionalHeadersJSONGet = dataImageAdditionalHeadersJSON.get();
                    }
            }
            // sendEnabled is a primitive boolean, false when the model or field is missing.
            if ((dirtyFlags & 0xc80000000000L) != 0) {

                    if (data != null) {
                        // read data.sendEnabled
                        dataSendEnabled = data.getSendEnabled();
                    }
                    updateRegistration(43, dataSendEnabled);


                    if (dataSendEnabled != null) {
                        // read data.sendEnabled.get()
                        dataSendEnabledGet = dataSendEnabled.get();
                    }
            }
            // 0xd00000000000 is bit 44 plus bits 46 and 47.
            if ((dirtyFlags & 0xd00000000000L) != 0) {

                    if (data != null) {
                        // read data.sendDisabledMessageFontColor
                        dataSendDisabledMessageFontColor = data.getSendDisabledMessageFontColor();
                    }
                    updateRegistration(44, dataSendDisabledMessageFontColor);


                    if (dataSendDisabledMessageFontColor != null) {
                        // read data.sendDisabledMessageFontColor.get()
                        dataSendDisabledMessageFontColorGet = dataSendDisabledMessageFontColor.get();
                    }
            }
            // 0xe00000000000 is bit 45 plus bits 46 and 47, the last property block.
            if ((dirtyFlags & 0xe00000000000L) != 0) {

                    if (data != null) {
                        // read data.retryConfirmationText
                        dataRetryConfirmationText = data.getRetryConfirmationText();
                    }
                    updateRegistration(45, dataRetryConfirmationText);


                    if (dataRetryConfirmationText != null) {
                        // read data.retryConfirmationText.get()
                        dataRetryConfirmationTextGet = dataRetryConfirmationText.get();
                    }
            }
        }
        // Each setter below repeats the mask of its read block, so a setter runs exactly when its
        // value was read in this pass. The setter order is fixed and differs from the read order:
        // the two send callbacks come first, visibility and alpha last.
        if ((dirtyFlags & 0xc10000000000L) != 0) {

            // The callback object is handed over, not called; a null model gives the view a null
            // callback.
            this.layerChatView.setSendMessageCallback(dataSendMessageCallbackGet);
        }
        if ((dirtyFlags & 0xc00000002000L) != 0) {

            this.layerChatView.setRemoveMessageToSendCallback(dataRemoveMessageToSendCallbackGet);
        }
        // The unboxed colours go first, so on a full pass the view has its bubble colours before
        // it receives its texts and messages.
        if ((dirtyFlags & 0xc00000400000L) != 0) {

            this.layerChatView.setMyBackground(safeUnboxDataMyBackgroundGetValue);
        }
        if ((dirtyFlags & 0xc00000000400L) != 0) {

            this.layerChatView.setMyForeground(safeUnboxDataMyForegroundGetValue);
        }
        if ((dirtyFlags & 0xc00400000000L) != 0) {

            this.layerChatView.setOtherBackground(safeUnboxDataOtherBackgroundGetValue);
        }
        if ((dirtyFlags & 0xc00000010000L) != 0) {

            this.layerChatView.setOtherForeground(safeUnboxDataOtherForegroundGetValue);
        }
        if ((dirtyFlags & 0xc00000000200L) != 0) {

            this.layerChatView.setSendBackground(safeUnboxDataSendBackgroundGetValue);
        }
        if ((dirtyFlags & 0xc00004000000L) != 0) {

            this.layerChatView.setDateForeground(safeUnboxDataDateForegroundGetValue);
        }
        if ((dirtyFlags & 0xc00000040000L) != 0) {

            this.layerChatView.setSystemMessageForeground(safeUnboxDataSystemMessageForegroundGetValue);
        }
        if ((dirtyFlags & 0xc00000000002L) != 0) {

            this.layerChatView.setSystemMessageBackground(safeUnboxDataSystemMessageBackgroundGetValue);
        }
        // Boxed value: null reaches setInputBackground when the LiveData has no value.
        if ((dirtyFlags & 0xc02000000000L) != 0) {

            this.layerChatView.setInputBackground(dataInputBackgroundGetValue);
        }
        if ((dirtyFlags & 0xc00010000000L) != 0) {

            this.layerChatView.setInputForeground(dataInputForegroundGetValue);
        }
        if ((dirtyFlags & 0xc00000004000L) != 0) {

            this.layerChatView.setNameForeground(safeUnboxDataNameForegroundGetValue);
        }
        // The third boxed colour, alongside inputBackground and inputForeground.
        if ((dirtyFlags & 0xc00000000008L) != 0) {

            this.layerChatView.setSendForeground(dataSendForegroundGetValue);
        }
        if ((dirtyFlags & 0xc00000001000L) != 0) {

            this.layerChatView.setRetryTitleText(dataRetryTitleTextGet);
        }
        if ((dirtyFlags & 0xc01000000000L) != 0) {

            this.layerChatView.setRetryBodyText(dataRetryBodyTextGet);
        }
        // Uses the 0xe00000000000 mask of bit 45, matching its read block.
        if ((dirtyFlags & 0xe00000000000L) != 0) {

            this.layerChatView.setRetryConfirmationText(dataRetryConfirmationTextGet);
        }
        if ((dirtyFlags & 0xc00000200000L) != 0) {

            this.layerChatView.setRetryDeclineText(dataRetryDeclineTextGet);
        }
        if ((dirtyFlags & 0xc00000000010L) != 0) {

            this.layerChatView.setChatType(dataChatTypeGet);
        }
        if ((dirtyFlags & 0xc00080000000L) != 0) {

            this.layerChatView.setFont(dataFontGet);
        }
        if ((dirtyFlags & 0xc00000800000L) != 0) {

            this.layerChatView.setFontSize(dataFontSizeGet);
        }
        // On a full pass the view already has chatType, font and fontSize when it receives the
        // messages; moving this call changes what the view holds at that moment.
        if ((dirtyFlags & 0xc00000000004L) != 0) {

            this.layerChatView.setMessages(dataMessagesGet);
        }
        // The int read for bit 15, 0 when the model or field is absent.
        if ((dirtyFlags & 0xc00000008000L) != 0) {

            this.layerChatView.setClearMessage(dataClearMessageGet);
        }
        if ((dirtyFlags & 0xc00000020000L) != 0) {

            this.layerChatView.setImageCruncherConfig(dataImageCruncherConfigGet);
        }
        if ((dirtyFlags & 0xc08000000000L) != 0) {

            this.layerChatView.setUploadTypes(dataUploadTypesGet);
        }
        if ((dirtyFlags & 0xc00000000040L) != 0) {

            this.layerChatView.setImageUploadCallback(dataImageUploadCallbackGet);
        }
        if ((dirtyFlags & 0xc00000000100L) != 0) {

            this.layerChatView.setPdfUploadCallback(dataPdfUploadCallbackGet);
        }
        // sendEnabled is set before the four disabled-message settings that follow it.
        if ((dirtyFlags & 0xc80000000000L) != 0) {

            this.layerChatView.setSendEnabled(dataSendEnabledGet);
        }
        if ((dirtyFlags & 0xc00020000000L) != 0) {

            this.layerChatView.setSendDisabledMessage(dataSendDisabledMessageGet);
        }
        if ((dirtyFlags & 0xc00000100000L) != 0) {

            this.layerChatView.setSendDisabledMessageFont(dataSendDisabledMessageFontGet);
        }
        // Uses mask 0xd00000000000, the same as its read block for bit 44.
        if ((dirtyFlags & 0xd00000000000L) != 0) {

            this.layerChatView.setSendDisabledMessageFontColor(dataSendDisabledMessageFontColorGet);
        }
        if ((dirtyFlags & 0xc00200000000L) != 0) {

            this.layerChatView.setSendDisabledMessageBackgroundColor(dataSendDisabledMessageBackgroundColorGet);
        }
        if ((dirtyFlags & 0xc00008000000L) != 0) {

            this.layerChatView.setSendDisabledMessageFontSize(dataSendDisabledMessageFontSizeGet);
        }
        // The message-action group, bits 0, 30 and 38, is applied in that order on a full pass.
        if ((dirtyFlags & 0xc00000000001L) != 0) {

            this.layerChatView.setMessageAction(dataMessageActionGet);
        }
        if ((dirtyFlags & 0xc00040000000L) != 0) {

            this.layerChatView.setMessageActionCallback(dataMessageActionCallbackGet);
        }
        if ((dirtyFlags & 0xc04000000000L) != 0) {

            this.layerChatView.setNamedMessageActions(dataNamedMessageActionsGet);
        }
        if ((dirtyFlags & 0xc00000080000L) != 0) {

            // The boxed Integer, possibly null, goes to setLinkProcessType.
            this.layerChatView.setLinkProcessType(dataLinkProcessTypeGet);
        }
        if ((dirtyFlags & 0xc00001000000L) != 0) {

            this.layerChatView.setImageAdditionalHeaders(dataImageAdditionalHeadersGet);
        }
        if ((dirtyFlags & 0xc40000000000L) != 0) {

            this.layerChatView.setImageAdditionalHeadersJSON(dataImageAdditionalHeadersJSONGet);
        }
        if ((dirtyFlags & 0xc20000000000L) != 0) {

            this.layerChatView.setHtmlActive(dataHtmlActiveGet);
        }
        if ((dirtyFlags & 0xc00000000800L) != 0) {

            this.layerChatView.setMarkDownActive(dataMarkDownActiveGet);
        }
        if ((dirtyFlags & 0xc00100000000L) != 0) {

            this.layerChatView.setMosView(dataMosViewGet);
        }
        if ((dirtyFlags & 0xc00800000000L) != 0) {

            // layerView is set after mosView and just before initialMessage.
            this.layerChatView.setLayerView(dataLayerViewGet);
        }
        if ((dirtyFlags & 0xc00000000020L) != 0) {

            // initialMessage is among the last values applied, after layerView and mosView.
            this.layerChatView.setInitialMessage(dataInitialMessageGet);
        }
        if ((dirtyFlags & 0xc00002000000L) != 0) {

            // dataIsVisibleGet defaults to 0, View.VISIBLE, so a missing model leaves the view
            // shown even though alpha then drops to 0f.
            this.layerChatView.setVisibility(dataIsVisibleGet);
        }
        // Alpha is applied last of all the properties.
        if ((dirtyFlags & 0xc00000000080L) != 0) {
            // setAlpha needs API level 11
            if (getBuildSdkInt() >= 11) {

                // Below API level 11 the alpha value is still read and its observable registered,
                // but it is never applied to the view.
                this.layerChatView.setAlpha(dataAlphaGet);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.messageAction
        flag 1 (0x2L): data.systemMessageBackground
        flag 2 (0x4L): data.messages
        flag 3 (0x8L): data.sendForeground
        flag 4 (0x10L): data.chatType
        flag 5 (0x20L): data.initialMessage
        flag 6 (0x40L): data.imageUploadCallback
        flag 7 (0x80L): data.alpha
        flag 8 (0x100L): data.pdfUploadCallback
        flag 9 (0x200L): data.sendBackground
        flag 10 (0x400L): data.myForeground
        flag 11 (0x800L): data.markDownActive
        flag 12 (0x1000L): data.retryTitleText
        flag 13 (0x2000L): data.removeMessageToSendCallback
        flag 14 (0x4000L): data.nameForeground
        flag 15 (0x8000L): data.clearMessage
        flag 16 (0x10000L): data.otherForeground
        flag 17 (0x20000L): data.imageCruncherConfig
        flag 18 (0x40000L): data.systemMessageForeground
        flag 19 (0x80000L): data.linkProcessType
        flag 20 (0x100000L): data.sendDisabledMessageFont
        flag 21 (0x200000L): data.retryDeclineText
        flag 22 (0x400000L): data.myBackground
        flag 23 (0x800000L): data.fontSize
        flag 24 (0x1000000L): data.imageAdditionalHeaders
        flag 25 (0x2000000L): data.isVisible
        flag 26 (0x4000000L): data.dateForeground
        flag 27 (0x8000000L): data.sendDisabledMessageFontSize
        flag 28 (0x10000000L): data.inputForeground
        flag 29 (0x20000000L): data.sendDisabledMessage
        flag 30 (0x40000000L): data.messageActionCallback
        flag 31 (0x80000000L): data.font
        flag 32 (0x100000000L): data.mosView
        flag 33 (0x200000000L): data.sendDisabledMessageBackgroundColor
        flag 34 (0x400000000L): data.otherBackground
        flag 35 (0x800000000L): data.layerView
        flag 36 (0x1000000000L): data.retryBodyText
        flag 37 (0x2000000000L): data.inputBackground
        flag 38 (0x4000000000L): data.namedMessageActions
        flag 39 (0x8000000000L): data.uploadTypes
        flag 40 (0x10000000000L): data.sendMessageCallback
        flag 41 (0x20000000000L): data.htmlActive
        flag 42 (0x40000000000L): data.imageAdditionalHeadersJSON
        flag 43 (0x80000000000L): data.sendEnabled
        flag 44 (0x100000000000L): data.sendDisabledMessageFontColor
        flag 45 (0x200000000000L): data.retryConfirmationText
        flag 46 (0x400000000000L): data
        flag 47 (0x800000000000L): null
    flag mapping end*/
}
