/*
 * Ends the loading state, and the overlayVisible check makes repeated calls do nothing until the
 * flag is set again.
 */
package de.syreren.views

import android.view.View

internal suspend fun AFView.hideLoading() {
    if (!overlayVisible) return
    overlayVisible = false
    hideDisableOverlay()
    innerMenuLeft?.hideLoading()
    innerMenuRight?.hideLoading()
    progress?.visibility = View.INVISIBLE
    finishRefresh()
}
