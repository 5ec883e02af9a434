package de.syreren.views

/**
 * Returns currentView as it is after both updates.
 */
internal suspend fun TabView.switchTabCurrentView(withTab:Int, animated: Boolean): AFView? {

    activeTabbar?.let {
        it.setActiveTab(withTab)
    }
    viewPager?.let {
        it.setCurrentItem(withTab, animated)
    }

    return currentView
}
