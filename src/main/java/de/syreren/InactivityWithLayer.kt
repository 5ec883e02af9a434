package de.syreren

import de.syreren.events.AFEventManager
import de.syreren.tasks.NodeTaskHandler
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView

/**
 * Both casts throw ClassCastException if rootView is not a NodeTaskHandler or layerView is not a
 * LayerView.
 */
suspend fun fireInactivityWithLayer(inactivityEvent: String, activity: NodeActivity, layerView: ContainerView) {

    AFEventManager.fireEvent(inactivityEvent, activity, activity.rootView as NodeTaskHandler,
            activity.mNode, null, null, layerView as LayerView)
}
