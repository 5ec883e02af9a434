package de.syreren.views.layer.form.picker

/** Stops the currently running video recording in [layer]. */
suspend fun stopVideoRecording(layer: VideoPickerLayer) =
        layer.stopRecording()
