/*
 * Spinner model whose observable color starts at the primary color resolved through the given
 * context.
 */
package de.syreren.views.layer.views

import android.content.Context

import de.syreren.R
import de.syreren.utils.ObservableDeltaInt

class LayerSpinnerViewModel(context: Context) : LayerViewBaseModel() {
  val color = ObservableDeltaInt(context.getColor(R.color.primary))
}
