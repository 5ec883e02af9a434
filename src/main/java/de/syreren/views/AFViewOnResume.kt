/*
 * Refreshes the view on resume by calling updateNode with both flags false.
 */
package de.syreren.views

suspend fun AFView.updateOnResume() {
    updateNode(
        false,
        false
    )
}
