/*
 * Callback for a finished view: it sets the view's onViewFinished to null and then launches action
 * handling for its event context on the activity's coroutine scope.
 */
package de.syreren.views

import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.launch

class AFViewOnUpdateCompleteViewFinished(
    private val view: AFView,
    private val context: EventContext
) : () -> Unit {

    override fun invoke() {
        launchHandleAction()
    }

    // Runs only once: clears the callback before handling the action
    private fun launchHandleAction() {
        view.onViewFinished = null
        view.mActivity.coroutineScope.launch {
            AFEventHandling.handleAction(context)
        }
    }
}
