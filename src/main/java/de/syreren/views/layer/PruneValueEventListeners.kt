package de.syreren.views.layer

/**
 * Keeps only the listeners that are still reachable and report true when invoked.
 */
internal suspend fun pruneValueEventListeners(view: ContainerView) {
    view.valueEventListener = view.valueEventListener.filter {
        // A collected listener and one returning false are both dropped.
        val ref = it.get()?.invoke()
        ref ?: false
    }
}
