/*
 * Holds observable fields for a select box layer: styling, line-break settings, an arrow indicator
 * flag, a list of values with an index, and a callback that takes a string.
 */
package de.syreren.views.layer.views

import de.syreren.enums.LineBreakMode
import de.syreren.enums.ScaleType
import de.syreren.layers.Value
import de.syreren.utils.ObservableDeltaField

class LayerSelectBoxViewModel: LayerViewBaseModel() {
    /**
     * A plain mutable holder rather than an ObservableDeltaField, so userChanged is read and
     * written directly.
     */
    data class State(var userChanged: Boolean = false)
    data class LineBreakInfo(val lineBreakMode: LineBreakMode?, val maxLines: Int)

    val state = State()
    val dataCallback = ObservableDeltaField<((String) -> Unit)?>()
    val fontColor = ObservableDeltaField<Int?>()
    val font = ObservableDeltaField<String?>()
    val fontSize = ObservableDeltaField<String?>()
    val scaleType = ObservableDeltaField<ScaleType?>()
    val lineBreakInfo = ObservableDeltaField<LineBreakInfo?>()
    val arrowIndicator = ObservableDeltaField<Boolean?>()

    val values = ObservableDeltaField<List<Value>?>()
    val index = ObservableDeltaField<Int?>()
}
