/*
 * Runs each waiting suspend callback in turn, finishing one before the next starts.
 */
package de.syreren.views.layer

internal suspend fun runNavbarWaiters(waiting: Set<suspend () -> Unit>) {
    for (waiter in waiting) waiter()
}
