/*
 * Suspend step that sets the view's itemsAdded flag; the scope argument is ignored.
 */
package de.syreren.views.layer

import kotlinx.coroutines.CoroutineScope

internal class MarkItemsAdded(
    private val view: AutoPlayGalleryLayerView,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        view.itemsAdded = true
    }
}
