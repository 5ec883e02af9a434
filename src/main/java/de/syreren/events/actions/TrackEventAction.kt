/*
 * Forwards an analytics event, built from the "action" and "label" strings of the event's JSON
 * parameter, to the application's trackEvent.
 */
package de.syreren.events.actions

import android.app.Activity
import android.content.ActivityNotFoundException
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class TrackEventAction : BaseAction() {

    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {

        val data = JSON(context.parameter)
        val actionName = data.getString("action")
        val labelName = data.getString("label")
        // Skips tracking when the context is not an Activity or when both action and label are
        // absent, so one of the two values passed on may still be null.
        if (context.ctx is Activity && (actionName != null || labelName != null)) {
            val application = (context.ctx as Activity).application as Mos
            application.trackEvent(actionName, labelName)
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.trackEvent, TrackEventAction())
        }
    }
}
