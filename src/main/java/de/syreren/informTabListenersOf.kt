/*
 * Suspending wrapper that hands weakly held tab listeners to the activity's informTabListeners.
 */
package de.syreren

import java.lang.ref.WeakReference

suspend fun MosActivity.informTabListenersOf(listeners: List<WeakReference<suspend () -> Boolean>>) {
    this.informTabListeners(listeners)
}
