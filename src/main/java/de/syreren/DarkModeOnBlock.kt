package de.syreren

import java.lang.ref.WeakReference

internal class DarkModeOnBlock(private val reference: WeakReference<suspend () -> Boolean>) {
    suspend fun run() {
        // The weak reference lets the callback be collected; then nothing runs.
        reference.get()?.invoke()
    }

}
