/*
 * Sets a minimum size on content's first child, or returns early if there is none.
 */
package de.syreren.views

private fun LayeredView.applyMinimumSize(h: Int) {
    val contentChild = content?.getChildAt(0) ?: return
    contentChild.minimumHeight = h
    contentChild.minimumWidth = innerWidth
}
