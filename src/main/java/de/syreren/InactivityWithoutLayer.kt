package de.syreren

import de.syreren.events.AFEventManager
import de.syreren.tasks.NodeTaskHandler

suspend fun fireInactivityWithoutLayer(inactivityEvent: String, activity: NodeActivity) {

    // Throws ClassCastException when rootView is not a NodeTaskHandler.
    AFEventManager.fireEvent(inactivityEvent, activity, activity.rootView as NodeTaskHandler, activity.mNode, null)
}
