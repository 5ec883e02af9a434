/*
 * Runs suspending listeners one after another in list order and ignores their Boolean results.
 */
package de.syreren.fragments

private suspend fun runPendingListeners(listeners: List<suspend () -> Boolean>) {
    for (listener in listeners) {
        listener()
    }
}
