/*
 * Points the tab bar and pager back at the current item without smooth scrolling.
 */
package de.syreren.views

suspend fun resumeCoroutine(tabView: TabView) {
    tabView.activeTabbar?.setActiveTab(tabView.currentItem)
    tabView.viewPager?.setCurrentItem(tabView.currentItem, false)
}
