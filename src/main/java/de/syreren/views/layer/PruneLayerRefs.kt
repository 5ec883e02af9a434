/*
 * Suspend step over the view's weak LayerView references: each reachable layer has checkState
 * called, then the list is replaced by the survivors in their original order.
 */
package de.syreren.views.layer

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope

internal class PruneLayerRefs(
    private val view: AutoPlayGalleryLayerView,
) : suspend (CoroutineScope) -> Unit {
    // Drops cleared references and refreshes the state of the remaining layers.
    override suspend operator fun invoke(scope: CoroutineScope) {
        val liveRefs = mutableListOf<WeakReference<LayerView>>()
        for (weak in view.childCountListener) {
            val item = weak.get()
            if (item != null) {
                item.checkState()
                liveRefs.add(weak)
            }
        }
        // Assigned after the loop, not edited during it.
        view.childCountListener = liveRefs
    }
}
