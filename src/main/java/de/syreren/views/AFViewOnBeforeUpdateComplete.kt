/*
 * Sets up the navigation bar first, then the layout, before an update completes.
 */
package de.syreren.views

internal suspend fun AFView.onBeforeUpdateComplete() {
    setupNavbar()
    setupLayout()
}
