/*
 * Calls the weakly held callback if present; its result is dropped.
 */
package de.syreren

import java.lang.ref.WeakReference

suspend fun notifyOnCapabilitiesChanged(it: WeakReference<suspend () -> Boolean>) { it.get()?.invoke() }
