/*
 * Stops audio through PlaybackManager when a stopAudio event fires; init maps that action type to
 * a fresh instance.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.PlaybackManager
import de.syreren.utils.context.EventContext

class StopAudioAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.stopAudio, StopAudioAction())
        }
    }

    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        PlaybackManager.stopAudio()
    }
}
