package de.syreren.views.layer

/**
 * Clears the adding flag so a later setAddingWaiting reports no add in progress.
 */
internal fun GalleryLayerView.resetAdding() {
  adding = false
}
