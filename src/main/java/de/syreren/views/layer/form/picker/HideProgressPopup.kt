/*
 * Counterpart to showProgressPopup: ends the activity's loading state, then calls
 * ExtendedPopUpWindow.close.
 */
package de.syreren.views.layer.form.picker

import de.syreren.MosActivity
import de.syreren.custom.ExtendedPopUpWindow

internal suspend fun hideProgressPopup(activity: MosActivity) {
    activity.hideLoading()
    ExtendedPopUpWindow.close()
}
