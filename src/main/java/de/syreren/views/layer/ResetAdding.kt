/*
 * Clears the view's adding flag, either as a suspend step on AutoPlayGalleryLayerView or directly
 * on a GalleryLayerView.
 */
package de.syreren.views.layer

import kotlinx.coroutines.CoroutineScope

internal class ResetAdding(
    private val view: AutoPlayGalleryLayerView,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        view.adding = false
    }
}

internal fun GalleryLayerView.resetAdding() {
  adding = false
}
