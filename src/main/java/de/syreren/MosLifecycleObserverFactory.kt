/*
 * Supplier that creates a new MosLifecycleObserver on each call.
 */
package de.syreren

import de.syreren.utils.MosLifecycleObserver

internal object MosLifecycleObserverFactory : () -> MosLifecycleObserver {
    override fun invoke(): MosLifecycleObserver {
        return MosLifecycleObserver()
    }
}
