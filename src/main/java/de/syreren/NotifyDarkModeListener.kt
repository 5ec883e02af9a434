/*
 * Invokes the weakly held callback unless it was collected, discarding its Boolean result.
 */
package de.syreren

import java.lang.ref.WeakReference

suspend inline fun Any.notifyDarkModeListener(callback: WeakReference<suspend () -> Boolean>) {
    callback.get()?.invoke()
}
