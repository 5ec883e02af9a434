/*
 * Bundles a layer, its JSON data, an insert view and sizing values under an id, with two mutable
 * slots for a later layer.
 */
package de.syreren.custom

import de.syreren.JSON
import de.syreren.layers.Layer
import de.syreren.views.layer.InsertLayerView
import kotlinx.coroutines.Deferred

/**
 * Equality and hashCode include both var fields, so assigning them changes how instances compare
 * and hash.
 */
data class GridData(
    val layer: Layer?,
    val data: JSON?,
    val insert: InsertLayerView?,
    val columnSpan: Int,
    val id: String,
    val height: String?,
    val aspectRatio: Double?,
    var finalLayerFuture: Deferred<Layer?>? = null,
    var finalLayer: Layer?= null,
)
