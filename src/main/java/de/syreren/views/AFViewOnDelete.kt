/*
 * Deleting the view only clears its contents through clearView.
 */
package de.syreren.views

internal suspend fun AFView.onDelete() {
    this.clearView()
}
