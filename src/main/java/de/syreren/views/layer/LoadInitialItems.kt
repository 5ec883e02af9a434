/*
 * Asks the gallery view to add items through its addItems call.
 */
package de.syreren.views.layer

@Suppress("UNUSED")
suspend fun loadInitialItems(gv: GalleryLayerView) {
    gv.addItems();
}
