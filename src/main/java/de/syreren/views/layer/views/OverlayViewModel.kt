/*
 * Carries an overlay layer's display state on top of the base layer model: border geometry and
 * color, shadow elevation, whether it has actions, an optional click callback, touch feedback and
 * a background color, each in its own observable delta holder.
 */
package de.syreren.views.layer.views

import de.syreren.enums.TouchFeedback
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaFloat

class OverlayViewModel : LayerViewBaseModel() {
    val borderConfig = ObservableDeltaField<BorderConfig>()
    val shadowElevation = ObservableDeltaFloat()
    val hasActions = ObservableDeltaBoolean()
    val clickCallback = ObservableDeltaField<(() -> Unit)?>()
    val feedback = ObservableDeltaField<TouchFeedback>()
    val bestBackgroundColor = ObservableDeltaField<Int>()

    data class BorderConfig(
        val topLeftRadius: Float,
        val topRightRadius: Float,
        val bottomLeftRadius: Float,
        val bottomRightRadius: Float,
        val borderWidth: Float,
        val borderColor: Int
    )
}
