/*
 * Sends the user back to the app's starting screen. It looks up the start configuration through
 * StartActivity, turns it into a view and then an intent, and launches that intent before
 * finishing the current activity. If the context is not an Activity, the application is not Mos,
 * or no start configuration exists, it quietly does nothing.
 */
package de.syreren.events.actions

import android.app.Activity
import android.content.ActivityNotFoundException
import de.syreren.Mos
import de.syreren.StartActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackToRootAction : BaseAction() {

    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        val activity = context.ctx as? Activity ?: return
        val mosApp = context.ctx.applicationContext as? Mos ?: return
        val backend = mosApp.backendService
        val startConfig = StartActivity.getStartConfigInstance(activity, backend) ?: return
        val view = StartActivity.getStartConfigView(startConfig, activity, backend)
        // Every step up to here may run off the main thread; only launching the intent and
        // finishing are moved to Main.
        val appIntent = StartActivity.getViewIntent(view, activity, mosApp)
        withContext(Dispatchers.Main) {
            // The new activity is started before the current one finishes, so the task never has a
            // moment with nothing to show.
            activity.startActivity(appIntent)
            activity.finish()
        }
    }


    companion object {
		fun init() {
            // Registers a single shared instance under backToRoot; it keeps no per-call state.
            AFEventHandling.registerAction(ActionType.backToRoot, BackToRootAction())
        }
    }
}
