/*
 * Registers an action that plays the audio at the parameter's "url" through PlaybackManager,
 * looping it when "repeat" is true.
 */
package de.syreren.events.actions

import android.net.Uri
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.PlaybackManager
import de.syreren.utils.context.EventContext

class PlayAudioAction: BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.playAudio, PlayAudioAction())
        }
    }

    override suspend fun simplePerform(eventContext: EventContext) {
        val context = eventContext.ctx
        // Playback needs a MosActivity; with any other context the action does nothing.
        if (context is MosActivity) {
            // A malformed parameter and playback errors are all caught here and ignored.
            try {
                val json = JSON(eventContext.parameter)
                val url = json.getString("url") ?: return
                // A missing or false "repeat" plays the audio once.
                val loop = json.getBoolean("repeat") == true
                val uri = Uri.parse(url) ?: return
                PlaybackManager.playAudio(context, uri, loop)
            } catch (ex: Exception) {
                // playback errors are ignored
            }
        }
    }
}
