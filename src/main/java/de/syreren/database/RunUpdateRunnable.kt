/*
 * Invokes the manager's update runnable at once, with no delay first.
 */
package de.syreren.database

private suspend fun runUpdateRunnable(manager: ListManager) {
    manager.updateRunnable().invoke()
}
