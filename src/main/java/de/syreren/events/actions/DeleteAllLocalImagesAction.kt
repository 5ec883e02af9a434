/*
 * Tries to delete each entry directly inside the app's private images directory. init registers
 * the action under deleteAllLocalImages.
 */
package de.syreren.events.actions

import android.content.Context
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class DeleteAllLocalImagesAction : BaseAction() {

    companion object {
        fun init() {
            AFEventHandling.registerAction(
                ActionType.deleteAllLocalImages,
                DeleteAllLocalImagesAction()
            )
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val path = context.ctx.getDir("images", Context.MODE_PRIVATE) ?: return
        // If listFiles returns null, nothing happens. A non-empty subdirectory stays, because
        // File.delete fails on it.
        path.listFiles()?.forEach {
            try {
                it.delete()
            } catch (e: Exception) {
            }
        }
    }

}
