/*
 * Makes the given container visible and leaves the receiver itself untouched.
 */
package de.syreren.views

import android.view.View
import android.widget.FrameLayout

private suspend fun LayeredView.showYouTubeContainer(youTubeViewContainer: FrameLayout) {
    youTubeViewContainer.visibility = View.VISIBLE
}
