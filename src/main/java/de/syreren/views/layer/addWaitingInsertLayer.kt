/*
 * Caches an insert layer by id, adds it to insertLayers and reports newWaiting.
 */
package de.syreren.views.layer

internal suspend fun addWaitingInsertLayer(
    view: GridLayerView,
    id: Int,
    insertLayerView: InsertLayerView
): Boolean {
    view.cachedInsertLayers += id to insertLayerView
    view.insertLayers += insertLayerView
    return insertLayerView.newWaiting
}
