/*
 * Waits next milliseconds, then runs the manager's update runnable once.
 */
package de.syreren.database

import kotlinx.coroutines.delay

internal suspend fun delayedUpdate(manager: ListManager, next: Long) {
    delay(next)
    manager.updateRunnable().invoke()
}
