/*
 * Updates the tab view's title to the one for the given index.
 */
package de.syreren.views

suspend fun backPressedTitleCoroutine(tabView: TabView, it: Int) {
    tabView.setTitle(it)
}
