/*
 * Calls checkState on each layer still reachable through the view's weak childCountListener
 * references, then stores back only those references.
 */
package de.syreren.views.layer

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope

internal class PruneLayerRefsAgain(
    private val view: AutoPlayGalleryLayerView,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        val liveRefs = mutableListOf<WeakReference<LayerView>>()
        for (weak in view.childCountListener) {
            // Null means the layer was collected, so its reference is dropped.
            val item = weak.get()
            if (item != null) {
                item.checkState()
                liveRefs.add(weak)
            }
        }
        view.childCountListener = liveRefs
    }

}
