/*
 * Calls each still-reachable child-count event listener once and rebuilds the view's list from
 * those whose call returned true.
 */
package de.syreren.views.layer

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope

internal class PruneEventListeners(
    private val view: AutoPlayGalleryLayerView,
) : suspend (CoroutineScope) -> Unit {
    // Keeps only listeners that are still alive and return true when called.
    override suspend operator fun invoke(scope: CoroutineScope) {
        val list = mutableListOf<WeakReference<suspend () -> Boolean>>()
        for (h in view.childCountEventListener) {
            val f = h.get()
            if (f != null) {
                if (f()) {
                    list.add(h)
                }
            }
        }
        // Replaced with a new list rather than edited while it is being iterated.
        view.childCountEventListener = list
    }
}
