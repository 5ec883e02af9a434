/*
 * Runs the referenced suspend listener unless it was already garbage-collected.
 */
package de.syreren.database

import java.lang.ref.WeakReference

private suspend fun notifyUpdateListener(reference: WeakReference<suspend () -> Unit>) {
    reference.get()?.let { it() }
}
