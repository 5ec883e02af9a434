/*
 * Rebuilds the view's event listener list, dropping cleared weak references and any listener that
 * returns false when invoked.
 */
package de.syreren.views.layer

import java.lang.ref.WeakReference

@Suppress("UNUSED")
suspend fun pruneIndexEventListeners(gv: GalleryLayerView) {
    val newl = mutableListOf<WeakReference<suspend () -> Boolean>>();
    for (wl in gv.indexEventListener) {
        val l = wl.get()
        if (l != null) {
            // Each live listener runs once here, so pruning also fires it.
            if (l()) {
                newl.add(wl);
            }
        }
    }
    gv.indexEventListener = newl;
}
