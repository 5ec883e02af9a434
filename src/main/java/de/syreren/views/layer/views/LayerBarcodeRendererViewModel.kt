/*
 * Holds the observable state of a barcode layer: the code as an EvaluableLiveDataString, the
 * format name as a string, and the colors supplied by the caller as LiveData. It also holds text,
 * font and font size settings, plus a textVisibility that starts at GONE.
 */
package de.syreren.views.layer.views

import android.view.View
import androidx.lifecycle.LiveData
import de.syreren.evaluable.EvaluableLiveDataString
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt

class LayerBarcodeRendererViewModel(backgroundColor: LiveData<Int?>, color: LiveData<Int?>) :
    LayerViewBaseModel() {
    val text = ObservableDeltaField<String>()
    val font: ObservableDeltaField<String> = ObservableDeltaField<String>()
    val fontSizeInfo: ObservableDeltaField<LayerTextViewModel.FontSizeInfo> =
        ObservableDeltaField<LayerTextViewModel.FontSizeInfo>()
    val backgroundColor: LiveData<Int?> = backgroundColor
    val color: LiveData<Int?> = color
    val textVisibility = ObservableDeltaInt(View.GONE)
    val code = EvaluableLiveDataString()
    val format = ObservableDeltaField<String>()
}
