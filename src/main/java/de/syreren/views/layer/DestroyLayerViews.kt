package de.syreren.views.layer

/**
 * Destroys all views of the layout.
 */
internal suspend fun destroyLayerViews(view: ContainerView) {
    // Views are destroyed before the lookup maps are cleared, leaving everything empty.
    view.layerViews.forEach { it.onDestroy() }
    view.layerToLayerView = mapOf()
    view.nameToView = mapOf()
    view.layerViews = emptyList()
}
