/*
 * Switches the tab view to the tab at the given index.
 */
package de.syreren.views

suspend fun switchTabCoroutine(tabView: TabView, it: Int) {
    tabView.switchTab(it)
}
