/*
 * Fires the named inactivity event via AFEventManager, passing the activity twice and the layer
 * view.
 */
package de.syreren

import de.syreren.events.AFEventManager
import de.syreren.views.layer.ContainerView

suspend fun fireInactivityWithLayer(inactivityEvent: String, activity: NodeActivity, layerView: ContainerView) {

    AFEventManager.fireEvent(inactivityEvent, activity, activity,
            null, null, null, layerView = layerView)
}
