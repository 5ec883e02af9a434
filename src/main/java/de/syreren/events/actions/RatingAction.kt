package de.syreren.events.actions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

/**
 * Registered under ActionType.rating; opens this app's page in the store so the user can rate it.
 */
class RatingAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.rating, RatingAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val packageName = context.ctx.packageName
        // The "market:" link opens the store app. FLAG_ACTIVITY_NEW_TASK lets the activity start
        // from a context that is not an activity.
        try {
            context.ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // Without a store app the page opens in the browser.
            context.ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
