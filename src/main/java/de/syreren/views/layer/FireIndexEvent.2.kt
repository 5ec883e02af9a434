package de.syreren.views.layer

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.utils.context.LayerContext

/**
 * Sends the event with the tracking value stringified, so null becomes the text "null".
 */
suspend fun fireIndexEvent(key:String,act: MosActivity, gv: GalleryLayerView, lc: LayerContext, tracking: Any?) {
    val activity = gv.lifecycleOwner.get()
    val afr=AFEventManager.fireEvent(key, act, activity, lc.mosView, null,act.mosViewInstance, JSON(mapOf("trackingKey" to tracking.toString())));
    val app= act.application as? Mos
    // Affected tables go to database listeners; app is null when the application is not a Mos.
    AFEventHandling.informDatabaseListeners(app,afr.affectedTables);
}
