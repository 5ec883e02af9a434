/*
 * Suspends for next milliseconds, then invokes the manager's update runnable.
 */
package de.syreren.database

import kotlinx.coroutines.delay

private suspend fun delayedUpdateInGroup(manager: ListManager, next: Long) {
    delay(next)
    manager.updateRunnable().invoke()
}
