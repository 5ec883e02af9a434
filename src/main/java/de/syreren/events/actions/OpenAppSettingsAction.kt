/*
 * Opens the system app-details settings screen for this app's own package. The intent is built and
 * started directly, so a missing settings activity surfaces as ActivityNotFoundException.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class OpenAppSettingsAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.openAppSettings, OpenAppSettingsAction())
        }
    }

    @Throws(ActivityNotFoundException::class)
    suspend override fun simplePerform(context: EventContext) {
        val intent = Intent()
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The "package:" URI selects this app's details page.
        intent.setData(Uri.parse("package:" + context.ctx.getPackageName()))
        // This flag is needed when ctx is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The settings screen is kept out of the back stack and out of recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        context.ctx.startActivity(intent)
    }
}
