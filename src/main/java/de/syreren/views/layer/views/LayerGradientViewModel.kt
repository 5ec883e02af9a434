/*
 * Holds observable values for a gradient layer: a radius flag that starts false, a drawable and a
 * colour.
 */
package de.syreren.views.layer.views

import android.graphics.drawable.Drawable
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt

class LayerGradientViewModel : LayerViewBaseModel() {
    val hasRadius = ObservableDeltaBoolean(false)
    val drawable = ObservableDeltaField<Drawable>()
    val color = ObservableDeltaInt()
}
