package de.syreren.views.layer.form.picker

/**
 * Runs when the picker's overlay is tapped: the picker opens its own chooser or dialog.
 */
internal suspend fun initPickerClick(picker: PickerLayerView) = picker.pick()
