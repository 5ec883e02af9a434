/*
 * Schedules a one-time local notification. The time from the parameter JSON becomes a delay from
 * now, and a WorkManager request for LocalNotificationService carries the title and text as input
 * data.
 */
package de.syreren.events.actions

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.FormatHelper
import de.syreren.utils.LocalNotificationService
import de.syreren.utils.context.EventContext
import java.util.concurrent.TimeUnit

/**
 * schedules a local notification
 */
class SetLocalReminderAction : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {

        val json = JSON(context.parameter)
        val title = json.getString("title")
        val text = json.getString("text")
        val time = json.getString("time")
        // Without an id, the current time in milliseconds becomes the work name, so such reminders
        // usually do not replace each other.
        val id = json.getString("id") ?: System.currentTimeMillis().toString()

        val ctx = context.ctx
        // A time and at least one of title or text are required.
        if(time == null || (title == null && text == null)){
            return
        }

        val workManager = WorkManager.getInstance(ctx)

        val target = FormatHelper.stringToDate(time).time
        val now = System.currentTimeMillis()

        // A time in the past gives a delay of 0 rather than a negative one. For example, a target
        // 5000 ms before now yields 0, not -5000.
        val timeDiff = (target - now).takeIf { it > 0 } ?: 0L

        val builder =  OneTimeWorkRequest.Builder(LocalNotificationService::class.java)
            .setInitialDelay(timeDiff, TimeUnit.MILLISECONDS)

        val data = Data.Builder().put("title", title).put("text", text).build()

        val request = builder.setInputData(data).build()

        // The id is the unique work name, so REPLACE cancels any pending reminder with the same
        // id.
        workManager.enqueueUniqueWork(id, ExistingWorkPolicy.REPLACE, request)


    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.setLocalReminder, SetLocalReminderAction())
        }
    }
}
