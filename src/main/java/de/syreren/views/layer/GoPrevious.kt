/*
 * Moves the auto-play gallery back one step through goDelta.
 */
package de.syreren.views.layer

suspend fun AutoPlayGalleryLayerView.goPrevious() {
    this.goDelta(-1)
}
