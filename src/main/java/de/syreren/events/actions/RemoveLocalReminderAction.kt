/*
 * Cancels a reminder scheduled with WorkManager, using the id from the parameter as the unique
 * work name, and init registers the action under removeLocalReminder.
 */
package de.syreren.events.actions

import androidx.work.WorkManager
import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class RemoveLocalReminderAction : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        // The parameter is parsed as JSON, and only its id field is read.
        val json = JSON(context.parameter)
        val id: String? = json.getString("id")
        val ctx = context.ctx
        // A missing or empty id ends the action without calling WorkManager.
        if (id != null && id.isNotEmpty()) {
            val workManager = WorkManager.getInstance(ctx)
            workManager.cancelUniqueWork(id)
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(
                ActionType.removeLocalReminder,
                RemoveLocalReminderAction()
            )
        }
    }
}
