/*
 * Copies the "text" value of the JSON parameter to the system clipboard as plain text.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class CopyToClipboardAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.copyToClipboard, CopyToClipboardAction())
        }
    }

    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        // Without a "text" key nothing is copied.
        val text = JSON(context.parameter).getString("text") ?: return
        (context.ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.let { clipboard ->
            val clip = ClipData.newPlainText(text, text)
            // This replaces whatever clip was previously on the clipboard. If the service is not a
            // ClipboardManager, this step is skipped.
            clipboard.setPrimaryClip(clip)
        }

    }
}
