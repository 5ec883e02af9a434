package de.syreren

import java.lang.ref.WeakReference

suspend inline fun Any.notifyDarkModeOnListener(callback: WeakReference<suspend () -> Boolean>) {
    // Skipped silently when the weak reference is cleared; return value unused.
    callback.get()?.invoke()
}
