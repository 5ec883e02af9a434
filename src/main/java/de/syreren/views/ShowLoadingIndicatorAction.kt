/*
 * Returns a coroutine block that shows the disable overlay and the progress spinner, tinting the
 * spinner with the style's color for the current orientation.
 */
package de.syreren.views

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.view.View
import de.syreren.Mos
import de.syreren.utils.SystemHelper
import kotlinx.coroutines.CoroutineScope

internal fun AFView.showLoadingIndicatorAction(): suspend CoroutineScope.() -> Unit = showLoadingIndicatorAction@{
    // The flag makes repeated calls do nothing until other code clears it.
    if (overlayVisible) return@showLoadingIndicatorAction
    overlayVisible = true
    showDisableOverlay()

    progress?.apply {
        val mos = mActivity.application as Mos
        (style.getContentLoadingSpinnerColor(mos.isLandscape()))?.let {
            // BlendModeColorFilter exists only from API 29 (Q), so older devices use the
            // PorterDuff overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                indeterminateDrawable?.colorFilter = BlendModeColorFilter(SystemHelper.parseColor(it, "#333333"), BlendMode.SRC_ATOP)
            } else {
                indeterminateDrawable?.setColorFilter(SystemHelper.parseColor(it, "#333333"), PorterDuff.Mode.SRC_ATOP)
            }
        }
        visibility = View.VISIBLE
    }
}
