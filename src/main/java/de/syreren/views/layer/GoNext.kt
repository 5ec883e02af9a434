/*
 * Advances the auto-play gallery one step through goDelta.
 */
package de.syreren.views.layer

suspend fun AutoPlayGalleryLayerView.goNext() {
    this.goDelta(1)
}
