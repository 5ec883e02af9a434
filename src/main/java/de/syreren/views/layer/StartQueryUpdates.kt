/*
 * Starts query updates on the gallery view by calling beginUpdatingQuery.
 */
package de.syreren.views.layer

@Suppress("UNUSED")
suspend fun startQueryUpdates(gv: GalleryLayerView) {
    gv.beginUpdatingQuery();
}
