/*
 * Suspending wrapper that only delegates loading to getFromTable.
 */
package de.syreren.views.layer

suspend fun MapLayerView.loadFromTable() {
    getFromTable()
}
