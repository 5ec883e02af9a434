/*
 * Rebuilds the view's index listener list without cleared weak references, calling checkState on
 * each live view it keeps.
 */
package de.syreren.views.layer

import java.lang.ref.WeakReference

@Suppress("UNUSED")
suspend fun pruneIndexListeners(gv: GalleryLayerView) {
    val newl=mutableListOf<WeakReference<LayerView>>();
    for (wl in gv.indexListener) {
        val l=wl.get()
        if (l!=null) {
            l.checkState();
            newl.add(wl);
        }
    }
    gv.indexListener = newl;
}
