/*
 * Suspending wrapper that reapplies the view's filters through filterWithFilters.
 */
package de.syreren.views.layer.mapList

internal suspend fun refreshFilters(view: MapListLayerView) = view.filterWithFilters()
