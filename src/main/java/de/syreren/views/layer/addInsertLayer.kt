/*
 * Appends an insert layer view to the view's insertLayers collection.
 */
package de.syreren.views.layer

internal suspend fun addInsertLayer(view: GridLayerView, insertLayerView: InsertLayerView) {
    view.insertLayers += insertLayerView
}
