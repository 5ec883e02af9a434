/*
 * Invokes each still-referenced listener once; cleared references are skipped, results ignored.
 */
package de.syreren

import java.lang.ref.WeakReference

suspend fun removeGlobalVariableListeners(globalVariableListeners: List<WeakReference<suspend () -> Boolean>>) {
    globalVariableListeners.forEach { mutableListener ->
        mutableListener.get()?.invoke()
    }
}
