/*
 * Invokes a weakly held callback, doing nothing once it has been collected.
 */
package de.syreren.views.layer

import java.lang.ref.WeakReference

internal class WeakIndexCallback(private val weakIndex: WeakReference<() -> Unit>) : () -> Unit {
    override fun invoke() {
        weakIndex.get()?.invoke()
    }
}
