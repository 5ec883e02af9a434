/*
 * Suspends until the picker layer view's pick call has finished.
 */
package de.syreren.views.layer

import de.syreren.views.layer.form.picker.PickerLayerView

class ImageUploadTask(private val picker: PickerLayerView) {
    suspend fun run() {
        picker.pick()
    }
}
