/*
 * Re-selects the tab view's active tab by switching to it again.
 */
package de.syreren.views

suspend fun backPressedSwitchCoroutine(tabView: TabView) {
    tabView.switchTab(tabView.activeTab)
}
