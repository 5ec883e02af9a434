/*
 * Registers an action that pauses audio through PlaybackManager. Any exception thrown by the pause
 * is caught and dropped, so the action never fails because of playback.
 */
package de.syreren.events.actions

import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.PlaybackManager
import de.syreren.utils.context.EventContext

class PauseAudioAction: BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.pauseAudio, PauseAudioAction())
        }
    }

    override suspend fun simplePerform(eventContext: EventContext) {
        try {
            PlaybackManager.pauseAudio()
        } catch (ex: Exception) {
            // playback errors are ignored
        }
    }
}
