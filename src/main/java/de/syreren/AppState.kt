/*
 * Routes app-state reads and change listeners by component name to the matching helper; only
 * "audioPlayer" is known, so other components read as null and register nothing.
 */
package de.syreren

import de.syreren.utils.PlaybackManager

object AppState {

    private const val AUDIO_PLAYER = "audioPlayer"

    suspend fun getAppState(component: String, field: String): String? {
        return when (component) {
            AUDIO_PLAYER -> PlaybackManager.getState(field, true, { "true" }, { "false" })

            else -> null
        }
    }

    fun registerAppStateListener(
        component: String,
        field: String,
        listener: suspend () -> Boolean
    ) {
        when (component) {
            AUDIO_PLAYER -> PlaybackManager.registerListener(field, listener)
        }
    }

}
