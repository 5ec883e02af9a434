/*
 * Opens the phone dialer prefilled with a number. The number comes from the action parameter,
 * which may be a raw number or a JSON object with a "number" field.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class CallAction : BaseAction() {
    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        var number = context.parameter ?: return
        // A parameter starting with "{" is read as JSON: {"number":"123"} gives tel:123, while a
        // plain "123" is used as is.
        if (number.startsWith("{"))
            number = JSON(number).getString("number") ?: return

        // ACTION_DIAL only fills in the dialer, so no call permission is needed and the user must
        // press call.
        val intent = Intent(
            Intent.ACTION_DIAL,
            Uri.parse("tel:$number")
        )
        context.ctx.startActivity(intent)
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.call, CallAction())
        }
    }
}
