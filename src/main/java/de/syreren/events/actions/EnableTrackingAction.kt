/*
 * Stores googleTrackingDisabled as the string false, tells the application to resume tracking, and
 * notifies settings listeners of that key. init registers the action under enableTracking.
 */
package de.syreren.events.actions

import android.app.Activity
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

class EnableTrackingAction : BaseAction() {

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.enableTracking, EnableTrackingAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        SystemHelper.putSharedPref(context.ctx, "googleTrackingDisabled", "false")
        // Tracking is re-enabled on the application directly only when ctx is an Activity.
        // Otherwise just the stored flag changes and listeners hear of it.
        if (context.ctx is Activity) {
            val application = (context.ctx as Activity).application as Mos
            application.disableTracking(false)
        }

        if (context.ctx.applicationContext is Mos) {
            (context.ctx.applicationContext as Mos).informSettingsListener(
                "googleTrackingDisabled"
            )
        }
    }

}
