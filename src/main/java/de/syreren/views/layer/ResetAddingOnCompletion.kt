/*
 * Clears the adding flag, so the next setAddingWaiting caller sees false.
 */
package de.syreren.views.layer

internal fun GalleryLayerView.resetAddingOnCompletion() {
  adding = false
}
