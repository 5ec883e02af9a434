/*
 * Fires a named event through the event manager with the tracking key as a JSON payload, then
 * hands the result's affected tables to the database listeners, in two variants: a gallery-view
 * extension and a top-level function given its view and layer context.
 */
package de.syreren.views.layer

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.utils.context.LayerContext

internal suspend fun AutoPlayGalleryLayerView.fireIndexEvent(name: String, activity: MosActivity, trackingKey: Any?) {
    val context = activity.applicationContext
    val owner = lifecycleOwner.get()
    val mosView = activity.mosView
    val mos =activity.getMosViewInstance()
    // A null trackingKey is sent as the string "null".
    val result = AFEventManager.fireEvent(
        name,
        context,
        owner,
        mosView,
        null,
        mos,
        JSON(mapOf("trackingKey" to trackingKey.toString()))
    )
    // The safe cast passes null when the application is not a Mos.
    AFEventHandling.informDatabaseListeners(activity.application as? Mos, result.affectedTables)
}

suspend fun fireIndexEvent(key:String,act: MosActivity, gv: GalleryLayerView, lc: LayerContext, tracking: Any?) {
    val activity = gv.lifecycleOwner.get()
    val afr=AFEventManager.fireEvent(key, act, activity, lc.mosView, null,act.getMosViewInstance(), JSON(mapOf("trackingKey" to tracking.toString())));
    val app= act.application as? Mos
    AFEventHandling.informDatabaseListeners(app,afr.affectedTables);
}
