/*
 * Asks the activity to leave YouTube full-screen mode through youTubeExitFullScreen.
 */
package de.syreren

internal class YouTubeExitFullScreenBlock(private val activity: MosActivity) {
    suspend fun run() {
        activity.youTubeExitFullScreen()
    }
}
