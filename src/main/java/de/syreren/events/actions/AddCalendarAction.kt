/*
 * Reads an event description from the context's JSON parameter and opens the system calendar
 * editor prefilled with the title, the notes plus the URL, the location, and the start and end
 * times. Title and notes are translated first when they contain translations. If no usable start
 * date is given, nothing is launched. The init function registers the action under
 * ActionType.addCalendar.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.CalendarContract
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.database.TranslationStore
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.FormatHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import kotlin.math.max

class AddCalendarAction : BaseAction() {
    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        val parameter = context.parameter
        val data = JSON(parameter)
        var title = data.getString("title") ?: "Event"
        var notes = data.getString("notes") ?: ""
        val location = data.getString("location") ?: ""
        val url = data.getString("url") ?: ""
        // Strings are only replaced when this check matches and the application context is a Mos
        // with a translation store; otherwise the raw JSON strings are used.
        if (TranslationStore.containsTranslation(title) || TranslationStore.containsTranslation(
                notes
            )
        ) {
            val language = SystemHelper.getLanguage(context.ctx)
            (context.ctx.applicationContext as? Mos)?.backendService?.translationStore?.let { translationStore ->
                title = translationStore.replaceInString(title, language)
                notes = translationStore.replaceInString(notes, language)
            }
        }

        // A missing startDate yields 0, which the guard below turns into an early return.
        val startTime = if (data.getString("startDate") != null) FormatHelper.stringToDate(data.getString("startDate")!!).time else 0L
        // The end is clamped to at least the start, so start 1000 ms and end 500 ms give end 1000;
        // a missing end gives a zero-length event.
        val endTime = if (data.getString("endDate") != null) max(FormatHelper.stringToDate(data.getString("endDate")!!).time, startTime) else startTime
        // Returning here means no intent is built for a missing date or one at or before the
        // epoch.
        if (startTime <= 0) return

        val eventIntent = Intent(Intent.ACTION_EDIT)
        eventIntent.type = "vnd.android.cursor.item/event"
        eventIntent.putExtra(CalendarContract.Events.TITLE, title)
        // The URL goes on its own line after the notes, so notes "Bring ID" and url "u" give
        // "Bring ID\nu".
        eventIntent.putExtra(CalendarContract.Events.DESCRIPTION, notes + if (url.isNotEmpty()) "\n$url" else "")
        eventIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
        eventIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
        eventIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)

        // Declared to throw ActivityNotFoundException when no app handles the calendar edit
        // intent.
        context.ctx.startActivity(eventIntent)
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.addCalendar, AddCalendarAction())
        }
    }
}
