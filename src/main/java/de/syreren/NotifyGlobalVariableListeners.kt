/*
 * Calls, in list order and one at a time, every listener whose weakly held callback is still
 * reachable; cleared references are skipped but left in the list.
 */
package de.syreren

import java.lang.ref.WeakReference

suspend fun notifyGlobalVariableListeners(listeners: List<WeakReference<suspend () -> Boolean>>) {
    val iterator: Iterator<WeakReference<suspend () -> Boolean>> = listeners.iterator()
    while (iterator.hasNext()) {
        val l = iterator.next()
        val gc = l.get()
        if (gc !== null) {
            //weak reference still exists
            gc()
        }
    }
}
