/*
 * Each invocation launches updateDataInBackend in the activity's coroutine scope and returns
 * without waiting for it to finish.
 */
package de.syreren.views.layer.mapList

import de.syreren.NodeActivity

import kotlinx.coroutines.launch

class MapListLayerViewUpdateDataBackendService(private val activity: NodeActivity, private val view: MapListLayerView) :
    () -> Unit {
    override fun invoke() {
        activity.coroutineScope.launch {
            view.updateDataInBackend()
        }
    }
}
