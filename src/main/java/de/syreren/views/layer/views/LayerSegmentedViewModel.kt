/*
 * Holds observable fields that match the properties of LayerSegmentedView: styling, the selectable
 * values, the selected value and per-state backgrounds.
 */
package de.syreren.views.layer.views

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import de.syreren.enums.ScaleType
import de.syreren.layers.Value
import de.syreren.utils.ObservableDeltaField

class LayerSegmentedViewModel : LayerViewBaseModel() {
    /**
     * Colors are fallbacks; the view uses a color only when the drawable for the same state is
     * null.
     */
    data class ButtonConfig(val imageSelectedDrawable: Drawable?, val imageUnselectedDrawable: Drawable?, val imageSelectedColor: ColorDrawable?, val imageUnselectedColor: ColorDrawable?)

    val fontColorStates = ObservableDeltaField<ColorStateList?>()
    val font = ObservableDeltaField<String?>()
    val fontSize = ObservableDeltaField<String?>()
    val scaleType = ObservableDeltaField<ScaleType?>()

    val value = ObservableDeltaField<String?>()
    val buttonConfig = ObservableDeltaField<ButtonConfig?>()
    val values = ObservableDeltaField<List<Value>?>()
}
