/*
 * Holds a text layer's state: text and font colour as LiveData, and delta-observable fields whose
 * types match the LayerTextView setters for font, size, alignment, scale type, padding, line
 * breaking, selectability and layout engine.
 */
package de.syreren.views.layer.views

import androidx.lifecycle.LiveData
import de.syreren.enums.LineBreakMode
import de.syreren.enums.ScaleType
import de.syreren.enums.TextAlign
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt
import de.syreren.views.layer.MosLayoutEngine

class LayerTextViewModel(
    val text: LiveData<CharSequence>,
    val fontColor: LiveData<Int>
) : LayerViewBaseModel(
) {
    val selectable = ObservableDeltaBoolean(false)
    val layoutEngine = ObservableDeltaField<MosLayoutEngine>()
    val font = ObservableDeltaField<String>()
    val fontSizeInfo = ObservableDeltaField<FontSizeInfo>()
    val textAlign = ObservableDeltaField<TextAlign>()
    val scaleType = ObservableDeltaField<ScaleType>()
    val padding = ObservableDeltaInt()
    val lineBreakInfo = ObservableDeltaField<LineBreakInfo?>()

    /**
     * The size stays a string and is passed to the system helper together with fontScalable.
     */
    data class FontSizeInfo(val fontScalable: Boolean, val fontSize: String)
    /**
     * The mode may be null. Both values go to StyleHelper.setLineBreakMode.
     */
    data class LineBreakInfo(val lineBreakMode: LineBreakMode?, val maxLines: Int)
}
