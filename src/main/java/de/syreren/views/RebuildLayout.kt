/*
 * Forwards to buildLayout on the receiver and adds no checks of its own.
 */
package de.syreren.views

private suspend fun LayeredView.rebuildLayout() {
    buildLayout()
}
