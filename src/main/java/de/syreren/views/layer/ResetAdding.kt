package de.syreren.views.layer

import kotlinx.coroutines.CoroutineScope

internal class ResetAdding(
    private val view: AutoPlayGalleryLayerView,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Clears the flag that AddGalleryItemStart set to true.
        view.adding = false
    }
}
