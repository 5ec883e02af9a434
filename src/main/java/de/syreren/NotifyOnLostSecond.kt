/*
 * Invokes the still-referenced callback and discards its Boolean result.
 */
package de.syreren

import java.lang.ref.WeakReference

suspend fun notifyOnLostSecond(it: WeakReference<suspend () -> Boolean>) { it.get()?.invoke() }
