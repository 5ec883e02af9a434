/*
 * Forwards to the view's enablePosition, giving callers a plain top-level function.
 */
package de.syreren.views.layer.mapList

internal fun enablePositionOf(view: MapListLayerView) = view.enablePosition()
