/*
 * Deletes one named file from the app's private images directory and skips names that resolve
 * outside it. init registers the action under deleteLocalImage.
 */
package de.syreren.events.actions

import android.content.Context
import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import java.io.File

class DeleteLocalImageAction : BaseAction() {

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.deleteLocalImage, DeleteLocalImageAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val name = JSON(context.parameter).getString("name") ?: return
        val path = context.ctx.getDir("images", Context.MODE_PRIVATE)
        try {
            val base = path.canonicalFile
            val file = File(base, name).canonicalFile
            // Canonical paths resolve .. and symbolic links, so a name like ../x lands outside
            // base and is skipped. Requiring the separator also rejects a sibling such as images2
            // and the directory itself.
            if (!file.path.startsWith(base.path + File.separator)) {
                return
            }
            file.delete()
        } catch (e: Exception) {
        }
    }

}
