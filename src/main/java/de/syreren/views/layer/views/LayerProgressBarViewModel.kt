/*
 * Holds the progress bar's colors, range and value, starting from the primary color, a 0
 * background, a range of 0 to 100 and a progress of 0.
 */
package de.syreren.views.layer.views

import android.content.Context
import de.syreren.R
import de.syreren.utils.ObservableDeltaDouble
import de.syreren.utils.ObservableDeltaInt

class LayerProgressBarViewModel(context: Context) : LayerViewBaseModel() {
    val foregroundColor = ObservableDeltaInt(context.getColor(R.color.primary))
    val backgroundColor = ObservableDeltaInt(0)
    val min = ObservableDeltaDouble(0.0)
    val max = ObservableDeltaDouble(100.0)
    val progress = ObservableDeltaDouble(0.0)
}
