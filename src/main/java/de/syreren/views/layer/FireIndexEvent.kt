package de.syreren.views.layer

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager

internal suspend fun AutoPlayGalleryLayerView.fireIndexEvent(name: String, activity: MosActivity, trackingKey: Any?) {
    val context = activity.applicationContext
    val owner = lifecycleOwner.get()
    val mosView = activity.mosView
    val mos =activity.mosViewInstance
    // A null trackingKey is sent as the string "null", not left out.
    val result = AFEventManager.fireEvent(
        name,
        context,
        owner,
        mosView,
        null,
        mos,
        JSON(mapOf("trackingKey" to trackingKey.toString()))
    )
    // The as? cast gives null for a non-Mos application instead of throwing.
    AFEventHandling.informDatabaseListeners(activity.application as? Mos, result.affectedTables)
}
