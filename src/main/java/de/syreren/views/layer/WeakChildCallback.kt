/*
 * Wraps a weakly held callback as a function that runs it while it is still reachable and
 * otherwise does nothing.
 */
package de.syreren.views.layer

import java.lang.ref.WeakReference

internal class WeakChildCallback(private val weakChild: WeakReference<() -> Unit>) : () -> Unit {
    override fun invoke() {
        weakChild.get()?.invoke()
    }
}

@Suppress("UNUSED")
fun weakChildCallback(weakChild: WeakReference<()->Unit>): ()->Unit {
    return {
        weakChild.get()?.let { it() }
    }
}
