package de.syreren.views

import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

/**
 * Passes the context on unchanged, without setting callback or ctx.
 */
internal suspend fun TabView.onUpdateCompleteWithCopy(it:EventContext){
    AFEventHandling.handleAction(it)
}
