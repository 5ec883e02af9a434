/*
 * Handles a page selection by syncing the tab bar, title and current item, and pausing every other
 * page. It refreshes, loads and resumes the new page only while the tab view is active, then hides
 * the keyboard and prunes the index listeners.
 */
package de.syreren.views

import android.content.Context
import android.view.inputmethod.InputMethodManager

suspend fun onPageSelectedCoroutine(tabView: TabView, index: Int) {

    tabView.activeTabbar?.setActiveTab(index)
    tabView.setTitle(index)
    // This is set before the loop so the pause check skips the newly selected page, not the
    // previous one.
    tabView.currentItem = index
    tabView.pages.forEachIndexed { i: Int, it: AFView ->
        if (i != tabView.currentItem) it.onPause()
    }
    val currentView = tabView.currentView
    if (tabView.active) {
        currentView?.let {
            it.updateNode()
            it.load()
            it.onResume()
        }
    }

    (tabView.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
        it.hideSoftInputFromWindow(tabView.windowToken, 0)
    }

    // Only listeners that are still alive and return true stay registered
    tabView.indexListeners =
        tabView.indexListeners.filter { it.get()?.invoke() == true }
}
