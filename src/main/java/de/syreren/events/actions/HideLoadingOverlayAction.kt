/*
 * Registers an action for ActionType.hideLoadingOverlay that hides the loading overlay when the
 * event's context is a MosActivity, and does nothing for any other context.
 */
package de.syreren.events.actions

import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class HideLoadingOverlayAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(
                ActionType.hideLoadingOverlay,
                HideLoadingOverlayAction()
            )
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        (context.ctx as? MosActivity)?.hideLoading()
    }

}
