package de.syreren

/**
 * Stateless no-op callback, shared as a single object.
 */
object YouTubePlayerCallback: (Float, Boolean) -> Unit {
    override fun invoke(time: Float, playing: Boolean) {
        // Nothing to do when the video starts
    }
}
