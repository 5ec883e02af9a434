package de.syreren

import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

/**
 * internal function to resume an interrupted action by start
 *
 */
internal suspend fun handleResumeAction(context: EventContext) {
    // Resuming reuses the normal action path, so the context is handled as if the action had just
    // arrived.
    AFEventHandling.handleAction(context)
}
