/*
 * Abstract base binding for the layer_pdf layout. It exposes that layout's error text view and its
 * container frame, and holds a LayerPDFViewModel that subclasses store through setData. Static
 * inflate and bind methods create a binding or attach one to an existing view through
 * ViewDataBinding. Overloads without a component argument pass the default DataBindingComponent.
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.syreren.R;
import de.syreren.views.layer.views.LayerPDFViewModel;

public abstract class LayerPdfBinding extends ViewDataBinding {
  @NonNull
  public final TextView pdfError;

  @NonNull
  public final FrameLayout pdfViewContainer;

  /**
   * Read back by getData; subclasses assign it in setData.
   */
  @Bindable
  protected LayerPDFViewModel mData;

  /**
   * _localFieldCount is passed to the base class as the number of observable slots the subclass
   * registers.
   */
  protected LayerPdfBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView pdfError, FrameLayout pdfViewContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pdfError = pdfError;
    this.pdfViewContainer = pdfViewContainer;
  }

  public abstract void setData(@Nullable LayerPDFViewModel data);

  @Nullable
  public LayerPDFViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal inflates layer_pdf and returns its binding; the cast relies on that layout
    // yielding a LayerPdfBinding.
    return (LayerPdfBinding)ViewDataBinding.<LayerPdfBinding>inflateInternal(inflater, R.layout.layer_pdf, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static LayerPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return (LayerPdfBinding)ViewDataBinding.<LayerPdfBinding>inflateInternal(inflater, R.layout.layer_pdf, null, false, bindingComponent);
  }

  public static LayerPdfBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayerPdfBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Attaches a binding to an already inflated view, checked against layer_pdf.
    return (LayerPdfBinding)bind(bindingComponent, view, R.layout.layer_pdf);
  }
}
