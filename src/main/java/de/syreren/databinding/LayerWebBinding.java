/*
 * Binds the views of the layer_web layout to fields and holds a LayerWebViewModel as the bindable
 * data: a disable overlay, message texts, a PDF viewer, two progress bars, a retry text and a web
 * view. The static inflate and bind factories all delegate to ViewDataBinding. They either inflate
 * R.layout.layer_web or attach to a view that is already inflated. Overloads without a component
 * pass DataBindingUtil's default component. setData is left to subclasses, and getData returns
 * mData, which stays null until it is assigned.
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.barteksc.pdfviewer.PDFView;

import de.syreren.R;
import de.syreren.custom.ExtendedWebView;
import de.syreren.views.layer.views.LayerWebViewModel;

public abstract class LayerWebBinding extends ViewDataBinding {
  @NonNull
  public final TextView disableOverlay;

  @NonNull
  public final TextView noViewer;

  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ProgressBar progressLinear;

  @NonNull
  public final TextView retryText;

  @NonNull
  public final TextView shownExternally;

  @NonNull
  public final ExtendedWebView webView;

  @Bindable
  protected LayerWebViewModel mData;

  protected LayerWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView disableOverlay, TextView noViewer, PDFView pdfView, ProgressBar progress,
      ProgressBar progressLinear, TextView retryText, TextView shownExternally,
      ExtendedWebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.disableOverlay = disableOverlay;
    this.noViewer = noViewer;
    this.pdfView = pdfView;
    this.progress = progress;
    this.progressLinear = progressLinear;
    this.retryText = retryText;
    this.shownExternally = shownExternally;
    this.webView = webView;
  }

  public abstract void setData(@Nullable LayerWebViewModel data);

  @Nullable
  public LayerWebViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing true for attachToRoot adds the inflated layout to root, so root must be non-null in
    // that case.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayerWebBinding>inflateInternal(inflater, R.layout.layer_web, root, attachToRoot, component);
  }

  @NonNull
  public static LayerWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the layout is inflated without being attached, so
    // the caller adds getRoot() to a parent itself.
    return ViewDataBinding.<LayerWebBinding>inflateInternal(inflater, R.layout.layer_web, null, false, component);
  }

  public static LayerWebBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayerWebBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to the inherited bind with this layout id; that call is typed as a general
    // binding, hence the cast to LayerWebBinding.
    return (LayerWebBinding)bind(component, view, R.layout.layer_web);
  }
}
