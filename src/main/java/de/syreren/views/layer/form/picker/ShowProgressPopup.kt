/*
 * Shows a horizontal progress bar in a popup centred over the drawer layout and stores the bar in
 * the shared reference so updateProgress can move it.
 */
package de.syreren.views.layer.form.picker

import android.view.Gravity
import android.widget.ProgressBar
import androidx.drawerlayout.widget.DrawerLayout
import de.syreren.MosActivity
import de.syreren.custom.ExtendedPopUpWindow
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun showProgressPopup(
    activity: MosActivity,
    drawerLayout: DrawerLayout,
    progressView: Ref.ObjectRef<ProgressBar>,
) {
    activity.showLoading()
    val width = 800
    val height = 200
    val focusable = false
    val popupWindow = ExtendedPopUpWindow(width, height, focusable)
    // Creating the view and showing the popup must run on the main thread.
    withContext(Dispatchers.Main) {
        val circularProgressDrawable = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        circularProgressDrawable.progress = 0
        // A maximum of 100 lets a percentage such as 42.6 show as 43 of 100.
        circularProgressDrawable.max = 100
        popupWindow.contentView = circularProgressDrawable
        popupWindow.showAtLocation(drawerLayout, Gravity.CENTER, 0, 0)
        progressView.element = circularProgressDrawable
    }
}
