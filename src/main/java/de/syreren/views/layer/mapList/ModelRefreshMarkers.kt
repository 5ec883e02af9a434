/*
 * Suspending wrapper that refilters the view's markers, passing false to filterMarkers.
 */
package de.syreren.views.layer.mapList

internal suspend fun refreshMarkers(view: MapListLayerView) = view.filterMarkers(false)
