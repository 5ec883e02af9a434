/*
 * Resumes audio playback through PlaybackManager when the event runs in a BaseActivity, and init
 * registers one instance under ActionType.resumeAudio.
 */
package de.syreren.events.actions

import de.syreren.BaseActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.PlaybackManager
import de.syreren.utils.context.EventContext

class ResumeAudioAction : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        try {
            context.ctx.let {
                // Other context types are skipped silently, so outside a BaseActivity the action
                // does nothing.
                if (it is BaseActivity) {
                    PlaybackManager.resumeAudio(it)
                }
            }
        } catch (e: Exception) {
            // failures while resuming playback are ignored
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.resumeAudio, ResumeAudioAction())
        }
    }
}
