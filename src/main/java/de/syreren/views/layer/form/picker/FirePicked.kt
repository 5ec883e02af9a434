package de.syreren.views.layer.form.picker

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager

/**
 * Fires the picker's onPicked event with [eventData] as its parameter, then hands the tables the
 * event reported as affected on to the database listeners.
 */
internal suspend fun firePicked(
    event: String,
    activity: MosActivity,
    layerView: PickerLayerView,
    eventData: JSON?,
    mos: Mos
) {
    // The result of fireEvent reports the tables the event's actions touched.
    val result = AFEventManager.fireEvent(
        event,
        activity,
        layerView.lifecycleOwner.get(),
        layerView.mosView,
        null,
        activity.getMosViewInstance(),
        eventData,
        layerView
    )
    // Runs only after fireEvent has returned, with the tables from its result.
    AFEventHandling.informDatabaseListeners(mos, result.affectedTables)
}
