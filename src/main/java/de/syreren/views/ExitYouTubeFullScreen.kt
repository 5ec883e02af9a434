package de.syreren.views

/**
 * Forwards to youTubeExitFullScreen on the receiver and adds nothing of its own.
 */
private suspend fun LayeredView.exitYouTubeFullScreen() {
    youTubeExitFullScreen()
}
