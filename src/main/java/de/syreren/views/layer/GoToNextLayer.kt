/*
 * Moves the gallery view forward one layer by passing +1 to goDelta.
 */
package de.syreren.views.layer

@Suppress("UNUSED")
suspend fun goToNextLayer(gv: GalleryLayerView) {
    gv.goDelta(+1);
}
