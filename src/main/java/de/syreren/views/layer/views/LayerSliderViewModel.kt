/*
 * Holds observable state for a LayerSliderView: which of the single or range slider is visible,
 * the callback for user changes, the track colours and the slider configuration. The nested
 * classes give optional bounds, a step size and a min/max value pair.
 */
package de.syreren.views.layer.views

import android.view.View
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt

class LayerSliderViewModel : LayerViewBaseModel() {
    val sliderVisibility = ObservableDeltaInt(View.GONE)
    val sliderRangeVisibility = ObservableDeltaInt(View.GONE)
    val dataCallback = ObservableDeltaField<((min: Int, max: Int) -> Unit)?>()
    val filledColor = ObservableDeltaField<Int?>()
    val unfilledColor = ObservableDeltaField<Int?>()
    val config = ObservableDeltaField<SliderConfig?>()

    data class SliderConfig(
        val min: Float?,
        val max: Float?,
        val steps: Float?,
        val value: SliderValue?
    )

    data class SliderValue(
        val min: Float,
        val max: Float
    )
}
