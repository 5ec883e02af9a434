/*
 * Passes a JSON result list to a view's onQueryResult, as a suspend step holding both or as an
 * extension on GalleryLayerView.
 */
package de.syreren.views.layer

import de.syreren.JSON
import kotlinx.coroutines.CoroutineScope

internal class NotifyQueryResult(
    private val view: AutoPlayGalleryLayerView,
    private val list: List<JSON>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        view.onQueryResult(list)
    }
}

internal suspend fun GalleryLayerView.notifyQueryResult(list: List<JSON>) {
  onQueryResult(list)
}
