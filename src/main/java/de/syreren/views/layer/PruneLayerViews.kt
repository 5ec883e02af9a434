package de.syreren.views.layer

/**
 * Removes the layer views that have been garbage-collected and checks the state of the ones that remain.
 */
internal suspend fun pruneLayerViews(view: ContainerView) {
    // The list is replaced, not mutated; entries whose referent was collected are dropped, live
    // ones get checkState.
    view.valueListener = view.valueListener.filter {
        val ref = it.get()
        if (ref != null) {
            ref.checkState()
            true
        } else {
            false
        }
    }
}
