/*
 * Passes the index to the remove function while it is still reachable; otherwise does nothing.
 */
package de.syreren.views.layer

import java.lang.ref.WeakReference

class WeakRemoveHandler(private val weakRemove: WeakReference<(Int) -> Unit>) : (Int) -> Unit {
    override fun invoke(message: Int) {
        weakRemove.get()?.invoke(message)
    }
}
