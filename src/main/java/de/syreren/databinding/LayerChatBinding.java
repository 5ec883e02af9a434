/*
 * Declares the typed binding for the layer_chat layout. It holds direct references to six child
 * views, the current LayerChatViewModel, and static factories that either inflate the layout or
 * bind an already inflated view. Subclasses supply setData, which stores the model and schedules
 * the view update; getData only returns the stored value, so it is null until setData is called.
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.syreren.R;
import de.syreren.views.layer.views.LayerChatViewModel;

public abstract class LayerChatBinding extends ViewDataBinding {
    @NonNull
    public final TextView disabledText;
    @NonNull
    public final EditText input;
    @NonNull
    public final RecyclerView messageList;
    @NonNull
    public final FrameLayout pdfPopUp;
    @NonNull
    public final FloatingActionButton sendButton;
    @NonNull
    public final FloatingActionButton uploadButton;
    @Bindable
    protected LayerChatViewModel mData;

    /**
     * The subclass passes in the child views found in the inflated layout; the references are
     * final for the binding's lifetime.
     */
    protected LayerChatBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView disabledText, EditText input, RecyclerView messageList, FrameLayout pdfPopUp, FloatingActionButton sendButton, FloatingActionButton uploadButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.disabledText = disabledText;
        this.input = input;
        this.messageList = messageList;
        this.pdfPopUp = pdfPopUp;
        this.sendButton = sendButton;
        this.uploadButton = uploadButton;
    }

    public abstract void setData(@Nullable LayerChatViewModel Data);

    @Nullable
    public LayerChatViewModel getData() {
        return mData;
    }

    @NonNull
    public static LayerChatBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; with attachToRoot false, root only supplies layout
        // parameters and the view is not added to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayerChatBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the returned root view is not attached anywhere.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayerChatBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return ViewDataBinding.<LayerChatBinding>inflateInternal(inflater, R.layout.layer_chat, root, attachToRoot, bindingComponent);
    }

    @NonNull
    @Deprecated
    public static LayerChatBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return ViewDataBinding.<LayerChatBinding>inflateInternal(inflater, R.layout.layer_chat, null, false, bindingComponent);
    }

    @Nullable
    public static LayerChatBinding bind(View view) {
        // Binds a view already inflated from layer_chat, using the default component; the result
        // is marked nullable.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    @Deprecated
    public static LayerChatBinding bind(View view, Object bindingComponent) {
        return (LayerChatBinding)bind(bindingComponent, view, R.layout.layer_chat);
    }
}
