package de.syreren.views

/**
 * Only the title changes here; the visible page stays as it is.
 */
internal suspend fun TabView.showNode(withTab:Int){

    setTitle(withTab)
}
