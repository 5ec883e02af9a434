/*
 * Returns a coroutine block that waits one second, then hands the given event context to the
 * action handler.
 */
package de.syreren.views

import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal fun AFView.delayedEventAction(copy: EventContext): suspend CoroutineScope.() -> Unit = {
    delay(1000)
    AFEventHandling.handleAction(copy)
}
