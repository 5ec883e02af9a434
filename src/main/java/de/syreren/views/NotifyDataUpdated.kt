/*
 * Forwards to dataUpdated on the receiver and adds no behaviour of its own.
 */
package de.syreren.views

private suspend fun LayeredView.notifyDataUpdated() {
    dataUpdated()
}
