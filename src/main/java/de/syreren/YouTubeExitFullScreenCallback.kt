package de.syreren

/**
 * Stateless no-op callback, shared as a single object.
 */
object YouTubeExitFullScreenCallback: (Float, Boolean) -> Unit {
    override fun invoke(time: Float, playing: Boolean) {
        // Nothing to do when leaving full screen
    }
}
