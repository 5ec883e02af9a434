/*
 * Wraps a callback in a weak reference, so calling the wrapper runs it only while it has not been
 * collected.
 */
package de.syreren.views.layer

import java.lang.ref.WeakReference

internal class WeakInvoker(
    weakIndex: WeakReference<() -> Unit>,
) : () -> Unit {
    private val weakIndex: WeakReference<() -> Unit>

    init {
        this.weakIndex = weakIndex
    }

    override fun invoke() {
        invokeCallback()
    }

    fun invokeCallback() {
        val local = weakIndex.get()
        local?.invoke()
    }

}
