package de.syreren

import java.lang.ref.WeakReference
import kotlinx.coroutines.withContext

/**
 * Listeners run outside the lock; only the resulting set is written under lockContext.
 */
suspend fun Mos.filterNamedFormListeners(listeners: Set<WeakReference<suspend () -> Boolean>>, name: String, field: String){
    // Keep only listeners that are still alive and ask to stay registered
    listeners.filter { listener ->
        listener.get()?.invoke() == true
    }.let { filtered ->
        withContext(lockContext) {
            // Cleared or false-returning listeners are dropped by replacing the stored set.
            applyNamedFormFilter(name, field, filtered)
        }
    }
}
