/*
 * Moves the gallery view back one layer by passing -1 to goDelta.
 */
package de.syreren.views.layer

@Suppress("UNUSED")
suspend fun goToPreviousLayer(gv: GalleryLayerView) {
    gv.goDelta(-1);
}
