/*
 * Stores a grid configuration under the given index in configurations.
 */
package de.syreren.views.layer

internal suspend fun putGridConfiguration(
    view: GridLayerView,
    index: Int,
    configuration: GridLayerView.GridConfiguration
) {
    view.configurations.put(index, configuration)
}
