package de.syreren.views.layer

import de.syreren.JSON

internal suspend fun GalleryLayerView.notifyQueryResult(list: List<JSON>) {
  // Suspends until onQueryResult finishes, so callers see the list applied afterwards.
  onQueryResult(list)
}
