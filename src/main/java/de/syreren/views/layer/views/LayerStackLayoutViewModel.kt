/*
 * Observable state for a stack layout: its orientation, a spacing string, and the child list.
 */
package de.syreren.views.layer.views

import androidx.databinding.ObservableField

import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt
import de.syreren.utils.UnitSize
import de.syreren.views.layer.LayerView

class LayerStackLayoutViewModel : LayerViewBaseModel() {

    val orientation = ObservableDeltaInt()

    val spacing: ObservableField<String?> = ObservableField()

    val children = ObservableDeltaField<List<StackLayoutElement>>()

    /**
     * One child: its layer plus an optional width, height and layout weight.
     */
    data class StackLayoutElement(
        val view: LayerView,
        val width: UnitSize?,
        val height: UnitSize?,
        val weight: Int?
    )
}
