/*
 * Reloads what an event belongs to. If the event's lifecycle owner is an AFView, that view starts
 * its own refresh and nothing else happens. Otherwise a NodeActivity is reloaded on the main
 * dispatcher. init registers one shared instance for reloadNode.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.BaseActivity
import de.syreren.NodeActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import de.syreren.views.AFView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReloadNodeAction : BaseAction() {
    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        // A context that is not a BaseActivity ends the action before the AFView check, so no view
        // refresh happens either.
        val activity = context.ctx as? BaseActivity ?: return
        val callback = context.lifecycleOwner
        if (callback is AFView) {
            callback.startRefresh()
            return
        }
        if (activity is NodeActivity) {
            // This suspends until reload has run on the main dispatcher. Activities that are not a
            // NodeActivity are left unchanged.
            withContext(Dispatchers.Main) {
                activity.reload()
            }
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.reloadNode, ReloadNodeAction())
        }
    }
}
