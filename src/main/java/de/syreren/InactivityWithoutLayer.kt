/*
 * Fires the named inactivity event via AFEventManager without a layer view.
 */
package de.syreren

import de.syreren.events.AFEventManager

suspend fun fireInactivityWithoutLayer(inactivityEvent: String, activity: NodeActivity) {

    AFEventManager.fireEvent(inactivityEvent, activity, activity, null, null, null)
}
