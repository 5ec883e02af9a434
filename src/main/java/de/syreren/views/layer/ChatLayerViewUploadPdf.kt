/*
 * Forwards to the given picker's pick call and returns nothing itself.
 */
package de.syreren.views.layer

import de.syreren.views.layer.form.picker.PickerLayerView

internal suspend fun ChatLayerViewUploadPdf(picker: PickerLayerView) {
    picker.pick()
}
