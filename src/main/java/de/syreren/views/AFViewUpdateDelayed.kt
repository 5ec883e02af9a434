/*
 * Runs updateNode with both of its boolean flags set to false.
 */
package de.syreren.views

internal suspend fun AFView.updateDelayed() {
    this.updateNode(false, false)
}
