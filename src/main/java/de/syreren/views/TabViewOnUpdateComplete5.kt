package de.syreren.views

import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

/**
 * Routes the action back through this view and its activity before handling it.
 */
internal suspend fun TabView.onUpdateComplete(ctxChangeNode: EventContext){

    ctxChangeNode.callback = this
    ctxChangeNode.ctx = mActivity
    AFEventHandling.handleAction(ctxChangeNode)
}
