package de.syreren

import de.syreren.events.AFEventManager
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView

/**
 * The cast throws ClassCastException if layerView is not a LayerView.
 */
suspend fun fireInactivityWithLayer(inactivityEvent: String, activity: NodeActivity, layerView: ContainerView) {

    AFEventManager.fireEvent(inactivityEvent, activity, activity,
            null, null, null, layerView = layerView as LayerView)
}
